/*
 * Scans a QR code with the camera to bind a device, once the camera permission is in place.
 * onCreate sets up the toolbar and a delayed link to manual code entry, hides the scanner, then
 * checks the permission. The scanner is shown and started only after the permission is granted,
 * whether directly, through the system prompt, or on return from the app settings screen (request
 * code 101). A decoded URL opens in a web view. Any other content is queried as a device code and
 * leads to the scan result screen. onStart and onStop pair camera start and stop. onDestroy
 * releases the view and clears the pending delayed task.
 */
package com.kk.trackerkt.ui.device.bind

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import app.device.probe.SpanBuilder
import app.device.probe.resetStatusBarColor
import app.device.probe.setFullScreenLayout
import app.device.probe.setLightStatusBar
import app.log.debug
import app.log.warn
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.kk.framework.core.permission.PermissionChecker
import com.kk.framework.core.permission.PermissionRequest
import com.kk.framework.core.ui.view.ToolbarView
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.activity.WebViewActivity
import com.kk.trackerkt.ui.common.base.BaseActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.device.status.DisplayFormatter as FormatUtils
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel

class DeviceBindScanActivity : BaseActivity(), QRCodeView.Delegate {

    /**
     * Holds the request built in requestCameraPermission. It is replaced each time a new runtime
     * request is made.
     */
    private var permissionRequest: PermissionRequest? = null

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, DeviceManagerViewModel::class.java) }

    /**
     * Tied to the main looper. Its only task is the 10-second reveal of the manual entry link, and
     * onDestroy clears it so that task cannot run after the activity is gone.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val cameraPermission: String = Manifest.permission.CAMERA

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_bind_scan)
        resetStatusBarColor(this)
        setFullScreenLayout(this)
        setLightStatusBar(this, 0)
        setupViews()
        // The scanner stays GONE until startScanner makes it visible.
        hideScanner()
        checkCameraPermission()
    }

    private fun hideScanner() {
        val qrCodeView = findViewById<ZXingView>(R.id.zxingview)
        qrCodeView.visibility = View.GONE
    }

    private fun setupViews() {
        val qrCodeView = findViewById<ZXingView>(R.id.zxingview)
        qrCodeView.setDelegate(this)

        findViewById<ToolbarView>(R.id.toolbar_view).run {
            setTitle(R.string.device_bind_scan_title)
            setTitleColor(Color.WHITE)
            setNavigationIcon(R.drawable.ripple_round_white)
            setOnNavigationClickListener {
                finish()
            }
        }

        // The notice and the link text are given to the builder one after the other. The clickable
        // span opens manual code entry.
        val notice = getString(R.string.device_binding_input_code_notice)
        val btnText = getString(R.string.device_binding_input_code_click_text)
        // 文本的样式
        val builder = SpanBuilder().run {
            setText(notice)
            setText(btnText)
            setDefaultLinkStyle(true)

            // 添加点击事件
            setClickableSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    DeviceBindInputCodeActivity.start(this@DeviceBindScanActivity)
                }
            })
            build()
        }
        // LinkMovementMethod is what lets the ClickableSpan receive taps. The transparent
        // highlight removes the colored background drawn while the link is pressed.
        findViewById<AppCompatTextView>(R.id.input_code_tv).run {
            text = builder
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
        }
        //提示10秒后显示
        mainHandler.postDelayed({
            findViewById<AppCompatTextView>(R.id.input_code_tv).visibility = View.VISIBLE
        }, 10_000)
    }

    /**
     * Re-runs the permission check. After a denial, the confirm dialog comes back and its cancel
     * finishes the screen.
     */
    private fun refreshPermission() {
        checkCameraPermission()
    }

    /**
     * Makes the view visible and opens the camera before recognition and the scan box are started.
     */
    private fun startScanner() {
        val qrCodeView = findViewById<ZXingView>(R.id.zxingview)
        qrCodeView.visibility = View.VISIBLE
        qrCodeView.startCamera()
        qrCodeView.startSpotAndShowRect()
    }

    private fun requestCameraPermission() {
        // When the permission is permanently denied, the system prompt can no longer appear, so
        // the user is sent to this app's details settings. The outcome is handled under request
        // code 101 in onActivityResult. If the permission is already granted, neither branch runs.
        if (PermissionChecker.isPermanentlyDenied(this, cameraPermission)) {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.parse("package:$packageName")
            intent.data = uri
            startActivityForResult(intent, 101)
        } else if (!PermissionChecker.isGranted(this, cameraPermission)) {
            // A grant starts scanning. A denial, including a permanent one, goes back through the
            // confirm dialog.
            permissionRequest = PermissionRequest.createRequest(this).apply {
                withPermissions(cameraPermission)
                setCallback(object : PermissionRequest.PermissionCallback {
                    override fun onGranted(permissionsGranted: List<String>) {
                        startScanner()
                    }

                    override fun onDenied(
                        permissionsDenied: List<String>,
                        permissionsDeniedForever: List<String>
                    ) {
                        refreshPermission()
                    }
                })
            }
            permissionRequest?.request()
        }
    }

    private fun checkCameraPermission() {
        // Without the permission, a two-button dialog appears: cancel closes this screen and OK
        // goes on to request the permission. With the permission already granted, scanning starts
        // at once.
        if (!PermissionChecker.isGranted(this, cameraPermission)) {
            DialogHelper.showDualConfirmDialog(this.supportFragmentManager,
                cancelCallback = {
                    finish()
                },
                okCallback = {
                    requestCameraPermission()
                }
            )
        } else {
            startScanner()
        }
    }

    /**
     * Only logged. The screen stays open, and no retry is made here.
     */
    override fun onScanQRCodeOpenCameraError() {
        warn("onScanQRCodeOpenCameraError: Open camera failed")
    }

    override fun onScanQRCodeSuccess(qrCodeResult: String) {
        debug("qrCodeResult: %s", qrCodeResult)
        // Content that FormatUtils.isValidUrl accepts is opened as a web page rather than treated
        // as a device code.
        if (FormatUtils.isValidUrl(qrCodeResult)) {
            WebViewActivity.start(this, qrCodeResult)
        } else {
            // Any other content is taken as a device code. Success opens the result screen with
            // its data, and failure opens it with null data.
            viewModel.queryBindState(qrCodeResult).observe(this, Observer { result ->
                if (result.isSuccess) {
                    DeviceBindScanResultActivity.start(this, qrCodeResult, result.data)
                } else if (result.isFailure) {
                    DeviceBindScanResultActivity.start(this, qrCodeResult, null)
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 101 is the settings screen started in requestCameraPermission. The grant is
        // checked again because the settings screen reports nothing about it.
        if (requestCode == 101) {
            if (PermissionChecker.isGranted(this, cameraPermission)) {
                startScanner()
            } else {
                refreshPermission()
            }
        }
    }

    override fun onDestroy() {
        val qrCodeView = findViewById<ZXingView>(R.id.zxingview)
        // The scanner view is destroyed before super.onDestroy, and the handler queue is emptied
        // afterwards.
        qrCodeView.onDestroy()
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        // Starts the camera and spotting each time the activity becomes visible, pairing with
        // stopCamera in onStop.
        super.onStart()
        val qrCodeView = findViewById<ZXingView>(R.id.zxingview)
        qrCodeView.startCamera()
        qrCodeView.startSpotAndShowRect()
    }

    override fun onStop() {
        val qrCodeView = findViewById<ZXingView>(R.id.zxingview)
        qrCodeView.stopCamera()
        super.onStop()
    }


    /**
     * Brightness changes reported by the scanner are ignored.
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DeviceBindScanActivity::class.java))
        }
    }

}
