/*
 * Lets the user register the phone's currently connected Wi-Fi network with a device whose id
 * comes from the launching intent. On resume it reads the connected network once, queries the
 * device's saved home Wi-Fi list, and matches entries by BSSID to build an editable draft in
 * editingWifiEntity. The public/private toggles and the password field change that draft and then
 * refresh the add button, which compares the draft with the saved match. Pressing add sends the
 * draft through the view model. editingWifiEntity is assigned only in the success branch of the
 * list observer.
 */
package com.kk.trackerkt.ui.device.wlan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import app.observable.view.textChanges
import app.rx.disposable.ProxyDisposableObserver
import app.view.setDebounceClickListener
import app.device.probe.KeyboardUtils
import app.device.probe.LocationUtils
import androidx.core.content.ContextCompat
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.model.WifiEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.AppConstants
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.device.status.WifiUtils
import com.kk.trackerkt.viewmodel.DeviceWifiViewModel
import kotlinx.android.synthetic.main.activity_wlan_add.*

class DeviceWlanAddActivity : BaseToolbarActivity() {
    companion object {
        /**
         * Uses request code 0, so the caller gets RESULT_OK in its activity-result callback once
         * the connection request succeeds.
         */
        fun start(activity: Activity, deviceId: Long) {
            val intent = Intent(activity, DeviceWlanAddActivity::class.java)
            intent.putExtra("KEY_DEVICE_ID", deviceId)
            activity.startActivityForResult(intent, 0)
        }
    }

    // Cached connected network; while it is non-null, loadConnectedNetwork returns at once, so the
    // list is not queried again on later resumes.
    private var connectedWifi: WifiEntity? = null
    // Draft that is shown and edited on screen and sent by connectWifi; updateAddButton compares
    // it with wifiEntity to choose the button state.
    private lateinit var editingWifiEntity: DeviceWifiEntity
    // Saved entry whose BSSID matches the connected network, or null when the device has none.
    private var wifiEntity: DeviceWifiEntity? = null

    private val viewModel: DeviceWifiViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceWifiViewModel::class.java)
    }

    private val deviceId: Long by lazy(LazyThreadSafetyMode.NONE) {
        // A missing extra gives 0.
        intent?.getLongExtra("KEY_DEVICE_ID", 0L) ?: 0L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wlan_add)
        setupNavigation()
        // Only shows a dialog that leads to location settings when permission is missing or
        // location is off; it does not block the screen.
        checkPermissions()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from location settings retries reading the connected
        // network.
        loadConnectedNetwork()
    }

    private fun checkPermissions() {
        val hasLocationPermission = LocationUtils.hasLocationPermission(this)
        val isLocationEnabled = LocationUtils.isLocationEnabled(this)
        if (!hasLocationPermission || !isLocationEnabled) {
            DialogHelper.showNoticeDialogQ(supportFragmentManager) {
                LocationUtils.openLocationSettings(this, 0)
            }
        }
    }

    /**
     * 加载已连接的Wifi网络
     */
    private fun loadConnectedNetwork() {
        if (connectedWifi != null) return
        // A null result leaves the cache null, so the next resume tries again; a result with an
        // empty BSSID or name stays cached and the early return skips it later.
        connectedWifi = WifiUtils.getConnectedWifi(this)
        // Local copy allows smart casts below, since the property is a mutable var.
        val connectedWifi = this.connectedWifi
        if (connectedWifi == null || connectedWifi.bssid.isEmpty() || connectedWifi.wifiName.isEmpty()) {
            connected_network_tv.setLeftText(R.string.network_not_connected)
            connected_network_tv.setRightText(null)
            return
        }
        connected_network_tv.setLeftText(R.string.network_connected)
        connected_network_tv.setRightText(connectedWifi.wifiName)

        // 如果已经连接网络,则加载WIFI列表
        loadWifiListFor(connectedWifi)
    }

    // Keeps the connected network so the retry action in onChanged can query again for the same
    // network.
    private class ConnectionObserver(private val activity: DeviceWlanAddActivity,
                                     private val connectedWifi: WifiEntity) : Observer<CResult<List<DeviceWifiEntity>>> {

        override fun onChanged(t: CResult<List<DeviceWifiEntity>>) {
            // The lambda is the retry action; it calls loadWifiListFor, which starts a new query
            // with a new observer.
            ResultFeedback.showResult(t, activity.contentContainer) {
                activity.loadWifiListFor(connectedWifi)
            }

            if (t.isSuccess) {
                // Only the first entry with the same BSSID counts; names are not compared.
                val deviceWifiEntity = t.data.firstOrNull { it.bssid == connectedWifi.bssid }

                // 未找到
                if (deviceWifiEntity == null) {
                    // With no saved match, the draft can never equal wifiEntity, so the button
                    // always reads add.
                    activity.wifiEntity = null

                    // 更新到编辑
                    activity.editingWifiEntity = DeviceWifiEntity(
                            bssid = connectedWifi.bssid,
                            name = connectedWifi.wifiName,
                            nickName = connectedWifi.wifiName)

                    // 默认公开
                    activity.updatePasswordSection(false, null)

                    // 设置按钮状态
                    activity.updateAddButton()
                } else {
                    activity.wifiEntity = deviceWifiEntity

                    // 更新到编辑
                    activity.editingWifiEntity = deviceWifiEntity.copy(
                            nickName = connectedWifi.wifiName,
                            name = connectedWifi.wifiName)

                    activity.updatePasswordSection(
                            deviceWifiEntity.isNeedPassword,
                            deviceWifiEntity.unencryptedPassword)

                    // 设置按钮状态
                    activity.updateAddButton()
                }
            }
        }
    }

    private fun loadWifiListFor(connectedWifi: WifiEntity) {
        // 加载已经设置的
        viewModel.queryHomeWifiList(deviceId).observe(this@DeviceWlanAddActivity,
                ConnectionObserver(this@DeviceWlanAddActivity, connectedWifi))
    }

    private fun setupNavigation() {
        wlan_type_public_tv.setDebounceClickListener {
            // Acts only when the private mode is showing; it clears the password and switches the
            // draft to public.
            if (wifi_password_group.visibility == View.VISIBLE) {

                // 更新
                editingWifiEntity.setNeedPassword(false)
                editingWifiEntity.unencryptedPassword = null

                // 更新可见性
                updatePasswordSection(false, null)

                // 设置按钮状态
                updateAddButton()
            }
        }

        wlan_type_private_tv.setDebounceClickListener {
            // Acts only when the public mode is showing; the draft needs a password that starts
            // empty, so the button stays disabled until one is typed.
            if (wifi_password_group.visibility == View.INVISIBLE) {
                // 自动需要密码
                editingWifiEntity.setNeedPassword(true)
                editingWifiEntity.unencryptedPassword = null

                // 更新可见性
                updatePasswordSection(true, null)

                // 设置按钮状态
                updateAddButton()
            }
        }

        wlan_password_et.textChanges().subscribe(object : ProxyDisposableObserver<CharSequence>() {
            override fun onNext(t: CharSequence) {
                // Text changes made while the field is hidden are ignored, so they never reach the
                // draft.
                if (wifi_password_group.visibility == View.VISIBLE) {
                    editingWifiEntity.unencryptedPassword = t.toString()

                    // 设置按钮状态
                    updateAddButton()
                }
            }
        })

        add_btn.setDebounceClickListener {
            KeyboardUtils.hideKeyboard(this)
            connectWifi()
        }
    }

    // auotNeedPassword picks which toggle gets the filled circle and whether the password field
    // shows. Visibility is set before setText, so the text emitted by setText is copied into the
    // draft.
    private fun updatePasswordSection(auotNeedPassword: Boolean, password: String?) {
        wifi_content_group.visibility = View.VISIBLE
        if (auotNeedPassword) {
            wlan_type_public_tv.setDrawableEnd(
                    ContextCompat.getDrawable(this@DeviceWlanAddActivity, R.drawable.trans_circle_bg_stroke))

            wlan_type_private_tv.setDrawableEnd(
                    ContextCompat.getDrawable(this@DeviceWlanAddActivity, R.drawable.green_solid_circle_hollow))

            wifi_password_group.visibility = View.VISIBLE

            wlan_password_et.setText(password)

            if (password.isNullOrEmpty()) {
                // 展示键盘
                wlan_password_et.postDelayed({
                    wlan_password_et.requestFocus()
                    KeyboardUtils.showKeyboard(wlan_password_et)
                }, 100)
            }
        } else {
            wlan_type_public_tv.setDrawableEnd(
                    ContextCompat.getDrawable(this@DeviceWlanAddActivity, R.drawable.green_solid_circle_hollow))

            wlan_type_private_tv.setDrawableEnd(
                    ContextCompat.getDrawable(this@DeviceWlanAddActivity, R.drawable.trans_circle_bg_stroke))

            wifi_password_group.visibility = View.INVISIBLE

            KeyboardUtils.hideKeyboard(this@DeviceWlanAddActivity)
        }
    }

    private fun updateAddButton() {
        add_btn.visibility = View.VISIBLE
        // Equality of the draft and the saved entry means nothing has changed, so the button is
        // disabled and shows connected.
        if (wifiEntity == editingWifiEntity) {
            // 按钮灰色
            add_btn.isEnabled = false
            add_btn.setText(R.string.connected)
        } else {
            if (editingWifiEntity.isNeedPassword) {
                val password = editingWifiEntity.unencryptedPassword
                val length = password?.length ?: 0

                // 密码长度需达到最小长度
                add_btn.isEnabled = length >= AppConstants.minPasswordLength
            } else {
                add_btn.isEnabled = true
            }
            add_btn.setText(R.string.add)
        }
    }

    private fun connectWifi() {
        val connectingText = getString(R.string.device_wlan_list_connecting)
        // Each click observes a new request's LiveData, and every emission updates the feedback
        // text.
        viewModel.connectToWifiAndSaveWifi(deviceId, editingWifiEntity)
                .observe(this@DeviceWlanAddActivity, Observer { result ->
                    ResultFeedback.showResultText(result, contentContainer, connectingText)

                    // The screen closes with RESULT_OK as soon as the request reports success; the
                    // toast says it continues in the background.
                    if (result.isSuccess) {
                        ToastHelper.showToastResource(R.string.operation_be_background)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
    }

}
