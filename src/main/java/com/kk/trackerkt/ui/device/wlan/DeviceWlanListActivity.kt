/*
 * Shows a device's connected WLAN and its saved home WLAN list, and lets the user add, connect to
 * or remove entries. Each action asks DeviceWifiViewModel for a LiveData result and observes it
 * against this activity. Status is shown through ResultFeedback, and on success loadWlanList runs
 * again so renderWlanList redraws the screen from fresh data. The device id comes from the
 * launching intent. The toolbar's right button opens the add screen and is disabled while a
 * connect request is pending.
 */
package com.kk.trackerkt.ui.device.wlan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.model.WifiEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.AppConstants
import com.kk.trackerkt.ui.device.wlan.adapter.DeviceWlanListAdapter
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceWifiViewModel
import kotlinx.android.synthetic.main.activity_device_wlan_list.*

class DeviceWlanListActivity : BaseToolbarActivity() {

    private val viewModel: DeviceWifiViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceWifiViewModel::class.java)
    }
    private val adapter: DeviceWlanListAdapter by lazy(LazyThreadSafetyMode.NONE) { DeviceWlanListAdapter() }

    // Falls back to 0 when the activity was started without the extra that start() puts under the
    // same key.
    private val deviceId: Long by lazy(LazyThreadSafetyMode.NONE) { intent?.getLongExtra("KEY_DEVICE_ID", 0L) ?: 0L }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_wlan_list)

        setupNavigation()
        setupRecyclerView()

        // The first load keeps the content hidden until renderWlanList makes root_view visible.
        loadWlanList()
    }

    private fun setupNavigation() {
        toolbarView.setOnRightButtonClickListener {
            // The limit is checked against the adapter's current item count, so it reflects the
            // list as last rendered.
            if (adapter.itemCount >= AppConstants.count5) {
                // 已达上限
                ToastHelper.showToastResource(R.string.feedback_device_wlan_list_count_limit)
            } else {
                // 新增
                DeviceWlanAddActivity.start(this, deviceId)
            }
        }
    }

    private fun setupRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this@DeviceWlanListActivity)
        recycler_view.adapter = adapter

        // Both listeners capture the activity's deviceId and ignore the position argument.
        adapter.connectListener = { wifi, _ -> connectEntry(deviceId, wifi) }
        // The delete runs only after the user confirms in the removal dialog.
        adapter.removeListener = { wifi, _ -> DialogHelper.showRemoveNoticeDialog(supportFragmentManager) { observeDeleteEntry(deviceId, wifi) } }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any launched screen that returns RESULT_OK triggers a reload, whatever the request code
        // was.
        if (resultCode == Activity.RESULT_OK) {
            loadWlanList()
        }
    }

    private fun connectEntry(deviceId: Long, wifi: DeviceWifiEntity) {
        val connectingMessage = getString(R.string.device_wlan_list_connecting)
        // 反馈时禁用右上角按钮
        toolbarView.setRightButtonEnabled(false)
        viewModel.connectToWifi(deviceId, wifi).observe(this, Observer { result ->
            ResultFeedback.showStatusText(result, contentContainer, connectingMessage)
            // Timeouts get their own toast; other errors use the generic result toast.
            if (result.isError) {
                // 失败
                if (result.isTimeout) {
                    ToastHelper.showToastResource(R.string.feedback_wlan_list_connect_timeout)
                } else {
                    ResultFeedback.showResultToast(result)
                }
            }
            if (result.isSuccess) {
                // 继续加载 WLAN 列表
                loadWlanList()
            }
            // Intermediate states leave the button disabled; only a final success or error
            // re-enables it.
            if (result.isSuccess || result.isError) {
                // 重置右上角按钮
                toolbarView.setRightButtonEnabled(true)
            }
        })
    }

    private fun observeDeleteEntry(deviceId: Long, wifi: DeviceWifiEntity) {
        viewModel.removeFromHomeWifiAndNoReturn(deviceId, wifi).observe(this, Observer { result ->
            ResultFeedback.showResultStatus(result, contentContainer)
            if (result.isSuccess) {
                // 删除成功，继续加载
                loadWlanList()
            }
        })
    }

    private fun loadWlanList() {
        viewModel.queryDeviceConnectedWifiAndHomeWifiList(deviceId).observe(this, Observer { result ->
            ResultFeedback.showResult(result, contentContainer) { loadWlanList() }
            if (result.isSuccess) {
                // 加载得到数据
                renderWlanList(result.data.first, result.data.second)
            }
        })
    }

    private fun renderWlanList(connectedWifi: WifiEntity?, wifiList: List<DeviceWifiEntity>) {
        root_view.visibility = View.VISIBLE
        // The repository answers an empty entity (no BSSID) when the device has joined none.
        if (connectedWifi == null || connectedWifi.bssid.isEmpty()) {
            // 未连接 WLAN
            connected_network_tv.setLeftText(R.string.wlan_connected_network_none)
            // Passing null clears any name left from a previous render.
            connected_network_tv.setRightText(null)
        } else {
            // 已连接 WLAN
            connected_network_tv.setLeftText(R.string.wlan_connected_network)
            connected_network_tv.setRightText(connectedWifi.wifiName)
        }
        if (wifiList.isEmpty()) {
            // WLAN 列表为空
            home_wifi_group.visibility = View.INVISIBLE
        } else {
            // WLAN 列表有数据
            home_wifi_group.visibility = View.VISIBLE
            // The adapter is refreshed only for a non-empty list; an empty list just hides the
            // group.
            adapter.updateWifiList(wifiList, connectedWifi)
        }
        // 显示工具栏右上角按钮
        toolbarView.setRightButtonIcon(R.mipmap.ic_add_white)
    }

    companion object {

        /**
         * The device id is stored under the key that the deviceId property reads back.
         */
        fun start(activity: Activity, deviceId: Long) {
            val intent = Intent(activity, DeviceWlanListActivity::class.java).apply {
                putExtra("KEY_DEVICE_ID", deviceId)
            }
            activity.startActivity(intent)
        }
    }
}
