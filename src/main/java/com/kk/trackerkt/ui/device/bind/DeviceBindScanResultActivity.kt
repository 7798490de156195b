/*
 * Shows the device found by a scanned QR code and lets the user either bind it or leave. The QR
 * string and bind-state entity arrive as intent extras through Launcher.start. onCreate must run
 * showDeviceInfo before setupNavigation, because showDeviceInfo sets proceedEnabled and
 * useAccountFlow, and the confirm handler reads those flags. A confirmed bind goes through one of
 * two DeviceManagerViewModel calls. ResultFeedback shows each result, and on success the next
 * screen opens.
 */
package com.kk.trackerkt.ui.device.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceBindStateEntity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import app.log.warn
import app.view.setDebounceClickListener

/**
 * 扫码结果
 */
class DeviceBindScanResultActivity : BaseToolbarActivity() {
    /**
     * Set by showDeviceInfo. It is true only in the two branches that offer binding; while it is
     * false, confirm just closes the screen.
     */
    private var proceedEnabled: Boolean = false
    /**
     * True only when the device already has a user name and is neither bound to this account nor
     * full. On confirm it selects bindDevice over bindWithAccount.
     */
    private var useAccountFlow = false
    private val viewModel: DeviceManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceManagerViewModel::class.java)
    }

    private val qrCode: String by lazy(LazyThreadSafetyMode.NONE) {
        // A missing extra gives an empty string, which is still passed on to the view model.
        intent?.getStringExtra(KEY_QR_CODE) ?: ""
    }

    private val stateEntity by lazy(LazyThreadSafetyMode.NONE) {
        // Null when the launcher was given a null entity. In that case showDeviceInfo shows only a
        // placeholder and setupNavigation attaches no click handler.
        intent?.getParcelableExtra<DeviceBindStateEntity>(KEY_STATE_ENTITY)
    }

    /**
     * 显示设备信息
     */
    private fun showDeviceInfo() {
        val info = stateEntity
        if (info == null) {
            // With no entity, the content area shows a placeholder whose action finishes the
            // screen. No labels or flags are set.
            PlaceholderManager.show(contentContainer, 5) { finish() }
            return
        }
        val ctx = this
        ctx.findViewById<TextView>(R.id.device_name_tv).setText(info.productName)
        ctx.findViewById<TextView>(R.id.device_id_tv).setText(info.deviceNo)
        ctx.findViewById<TextView>(R.id.device_account_tv).setText(info.userName)

        // Branch order decides the case, so an entity that is both bound to this account and full
        // takes this first branch. Example: currentAccountBind=false, isBindFull=false,
        // hasUserName=true gives the bind-other title, shows the owner row and sets both flags to
        // true.
        if (info.currentAccountBind) {
            ctx.findViewById<Group>(R.id.device_account_container).visibility = View.GONE
            ctx.findViewById<AppCompatTextView>(R.id.title_tv).setText(R.string.dbs_device_been_bind)
            ctx.findViewById<AppCompatButton>(R.id.confirm_btn).setText(R.string.dbs_i_know)
            proceedEnabled = false
        } else if (info.isBindFull) {
            ctx.findViewById<Group>(R.id.device_account_container).visibility = View.VISIBLE
            ctx.findViewById<AppCompatTextView>(R.id.title_tv).setText(R.string.dbs_device_bind_full)
            ctx.findViewById<AppCompatButton>(R.id.confirm_btn).setText(R.string.dbs_i_know)
            proceedEnabled = false
        } else if (info.hasUserName) {
            ctx.findViewById<Group>(R.id.device_account_container).visibility = View.VISIBLE
            ctx.findViewById<AppCompatTextView>(R.id.title_tv).setText(R.string.dbs_device_bind_other)
            ctx.findViewById<AppCompatButton>(R.id.confirm_btn).setText(R.string.dbs_confirm_bind)
            proceedEnabled = true
            useAccountFlow = true
        } else {
            // Unbound device: the owner row is hidden, and useAccountFlow stays false, so confirm
            // calls bindWithAccount.
            ctx.findViewById<Group>(R.id.device_account_container).visibility = View.GONE
            ctx.findViewById<AppCompatTextView>(R.id.title_tv).setText(R.string.dbs_title_not_bind)
            ctx.findViewById<AppCompatButton>(R.id.confirm_btn).setText(R.string.dbs_bind_device)
            proceedEnabled = true
        }
    }

    /**
     * 设置上下页跳转
     */
    private fun setupNavigation() {
        // Mirrors the early return in showDeviceInfo. Because no handler exists without an entity,
        // bindWithAccount may dereference stateEntity with !!.
        if (stateEntity == null) return
        findViewById<AppCompatButton>(R.id.confirm_btn).setDebounceClickListener {
            if (proceedEnabled) {
                if (useAccountFlow) {
                    bindDevice(qrCode)
                } else {
                    bindWithAccount(qrCode)
                }
            } else {
                finish()
            }
        }
    }

    private fun bindDevice(qrCode: String) {
        // Each click starts a new request and attaches a new observer tied to this activity's
        // lifecycle.
        viewModel.applyForDeviceBind(qrCode).observe(this, Observer { result ->
            ResultFeedback.showResultStatus(result, contentContainer)
            // The toast and navigation run only for results whose isSuccess is true. Every result
            // is first passed to ResultFeedback.
            if (result.isSuccess) {
                ToastHelper.showToastResource(R.string.dbs_bind_success)
                TrackerActivity.start(this)
            }
        })
    }

    private fun bindWithAccount(qrCode: String) {
        viewModel.bindNewDevice(qrCode).observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            if (it.isSuccess) {
                // data is used without a null check, so a successful result has to carry a bind
                // entity.
                val bindEntity = it.data
                // 是否是首次添加设备
                val isFirstBind = bindEntity.isFirstBind
                // Only a master bind of a device whose scan entity has devNew continues to the
                // wearer-name page, which receives isFirstBind as its showGuide flag. Any other
                // success goes to DeviceBindResultActivity.
                if (bindEntity.isMaster && stateEntity!!.devNew) {
                    val deviceId = bindEntity.deviceId
                    DeviceBindWearerNameActivity.launch(this, deviceId, isFirstBind)
                } else {
                    warn("something go wrong, what happen??")
                    DeviceBindResultActivity.start(this, isFirstBind)
                }
            }
        })
    }


    override fun onBackRequested() {
        // Back opens TrackerActivity instead of returning to the previous screen.
        TrackerActivity.start(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_device_bind_scan_result)
        setContentBackground(getColor(R.color.page_bg_white))
        showDeviceInfo()
        setupNavigation()
    }


    companion object Launcher {
        private const val KEY_QR_CODE = "KEY_QR_CODE"
        private const val KEY_STATE_ENTITY = "KEY_STATE_ENTITY"

        /**
         * entity may be null, in which case the screen shows only the placeholder.
         */
        fun start(activity: Activity, qrCode: String, entity: DeviceBindStateEntity?) {
            Intent(activity, DeviceBindScanResultActivity::class.java).apply {
                putExtra(KEY_QR_CODE, qrCode)
                putExtra(KEY_STATE_ENTITY, entity)
            }.let {
                activity.startActivity(it)
            }
        }
    }
}
