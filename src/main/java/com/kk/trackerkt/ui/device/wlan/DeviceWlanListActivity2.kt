/*
 * Shows a device's home Wi-Fi list next to the phone's currently connected Wi-Fi, and lets the
 * user add that Wi-Fi to the list or remove entries. The query, add and remove calls each go
 * through DeviceWifiViewModel and return observable results. Every successful result is passed to
 * bindWifiList, which reads the connected Wi-Fi, copies its name onto the matching entry, stores
 * the list and redraws the views. onResume binds again whenever no connected Wi-Fi was found,
 * reusing the last stored list.
 */
package com.kk.trackerkt.ui.device.wlan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.device.probe.LocationUtils
import app.view.setDebounceClickListener
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.model.WifiEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.AppConstants
import com.kk.trackerkt.ui.device.wlan.adapter.DeviceWlanListAdapter2
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.device.status.WifiUtils
import com.kk.trackerkt.viewmodel.DeviceWifiViewModel
import kotlinx.android.synthetic.main.activity_device_wlan_list_2.*

/**
 * 设备绑定的WLAN列表
 */
class DeviceWlanListActivity2 : BaseToolbarActivity() {

    // Puts the device id under "KEY_DEVICE_ID", the same key that deviceId reads back.
    companion object Launcher {
        fun start(activity: Activity, deviceId: Long) {
            val intent = Intent(activity, DeviceWlanListActivity2::class.java)
            intent.putExtra("KEY_DEVICE_ID", deviceId)
            activity.startActivity(intent)
        }
    }

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceWifiViewModel::class.java)
    }

    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        DeviceWlanListAdapter2()
    }

    // 获取当前设备id
    private val deviceId by lazy(LazyThreadSafetyMode.NONE) {
        // Falls back to 0 when there is no intent or no extra.
        intent?.getLongExtra("KEY_DEVICE_ID", 0L) ?: 0L
    }

    // 家庭WiFi列表
    private var homeWifiList: List<DeviceWifiEntity> = emptyList()

    // 当前连接的Wi-Fi
    private var currentWifi: WifiEntity? = null

    // 刷新当前Wi-Fi数据
    private fun ensureCurrentWifi() {
        // Runs only when the last bind found no connected Wi-Fi, so returning to the screen checks
        // the connection again. This can happen after the location settings opened by
        // checkLocationPermission.
        if (currentWifi == null) {
            bindWifiList(homeWifiList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_wlan_list_2)

        setupRecyclerView()
        setupNavigation()

        // The first onResume comes before this query answers, so it binds the empty homeWifiList
        // and shows the root view first.
        doQueryHomeWifiList()
        checkLocationPermission()
    }

    override fun onResume() {
        super.onResume()
        // On first start currentWifi is still null, so this always binds once here.
        ensureCurrentWifi()
    }

    private fun setupRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
    }

    // 检查定位权限
    private fun checkLocationPermission() {
        val requestPermission = !LocationUtils.hasLocationPermission(this)
        val locationDisabled = !LocationUtils.isLocationEnabled(this)
        // 请求定位权限
        if (requestPermission || locationDisabled) {
            // The dialog opens the system location settings with request code 0.
            DialogHelper.showLocationNoticeDialog(supportFragmentManager) {
                LocationUtils.openLocationSettings(this@DeviceWlanListActivity2, 0)
            }
        }
    }

    // 绑定Wi-Fi列表
    private fun bindWifiList(list: List<DeviceWifiEntity>) {
        // 获取当前连接的Wi-Fi
        currentWifi = WifiUtils.getConnectedWifi(this)
        // When the connected BSSID matches a saved entry, that entry's name is overwritten in
        // place with the connected wifiName.
        currentWifi?.apply {
            // 更新名称
            list.find { wifi ->
                currentWifi?.bssid == wifi.bssid
            }?.apply {
                name = wifiName
            }
        }
        // Stored so ensureCurrentWifi can bind again without a new query.
        homeWifiList = list
        // 更新标签
        updateViews(list)
    }

    // 更新标签,刷新列表
    private fun updateViews(list: List<DeviceWifiEntity>) {
        // Kept visible from the first bind onward, whatever the result.
        root_view.visibility = View.VISIBLE
        // 更新 Wi-Fi 状态
        if (currentWifi?.bssid?.isNotEmpty() == true && currentWifi?.wifiName?.isNotEmpty() == true) {
            // Reached only when both the BSSID and the name are non-empty; a blank value counts as
            // not connected.
            connected_network_group.visibility = View.VISIBLE
            no_connected_network_group.visibility = View.GONE
            connected_network_name_tv.text = currentWifi?.wifiName
            // 未添加则显示可点击,否则显示不可点击
            val addWifiExisted = list.find { it.bssid == currentWifi?.bssid }
            // The add button is enabled only when the connected BSSID is not yet in the list.
            if (addWifiExisted == null) {
                add_to_home_wifi_tv.isEnabled = true
                add_to_home_wifi_tv.setText(R.string.button_add_to_home)
            } else {
                add_to_home_wifi_tv.isEnabled = false
                add_to_home_wifi_tv.setText(R.string.added)
            }
        } else {
            // 没有Wi-Fi (关闭或未连接)
            connected_network_group.visibility = View.GONE
            no_connected_network_group.visibility = View.VISIBLE
        }
        // 更新数据
        if (list.isEmpty()) {
            home_wifi_group.visibility = View.GONE
        } else {
            home_wifi_group.visibility = View.VISIBLE
            // The adapter receives a mutable copy of the list.
            adapter.setNewData(list.toMutableList())
        }
    }

    // 绑定点击事件
    private fun setupNavigation() {
        // Uses a debounced listener, so rapid taps do not open several dialogs.
        add_to_home_wifi_tv.setDebounceClickListener {
            // 添加最多判断
            if (adapter.itemCount >= AppConstants.count5) {
                ToastHelper.showToastResource(R.string.notice_max_home_wifi_count)
            } else {
                // 显示确认提示
                DialogHelper.showNoticeDialog(supportFragmentManager) {
                    // Sends the currently connected Wi-Fi to the view model only after the user
                    // confirms.
                    addHomeWifi(deviceId, currentWifi!!)
                }
            }
        }

        // 移除按钮监听
        adapter.removeListener = { wifi, _ ->
            // 显示确认提示
            DialogHelper.showRemoveNoticeDialog(supportFragmentManager) {
                observeDeleteWifi(deviceId, wifi)
            }
        }
    }

    // 从设备的家庭Wi-Fi列表中移除Wi-Fi
    private fun observeDeleteWifi(deviceId: Long, wifi: DeviceWifiEntity) {
        // Each call observes a new result. A success binds the list returned by the server.
        viewModel.removeFromHomeWifi(deviceId, wifi).observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            if (it.isSuccess) {
                bindWifiList(it.data)
            }
        })
    }

    // 添加Wi-Fi, 添加到设备的Wi-Fi列表中
    private fun addHomeWifi(deviceId: Long, wifi: WifiEntity) {
        viewModel.addToHomeWifi(deviceId, wifi).observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            if (it.isSuccess) {
                bindWifiList(it.data)
            }
        })
    }

    // 查询设备的家庭Wi-Fi列表
    private fun doQueryHomeWifiList() {
        viewModel.queryHomeWifiList(deviceId).observe(this, Observer {
            // Unlike add and remove, this passes itself as the retry action, so a failed query can
            // be run again.
            ResultFeedback.showResult(it, contentContainer, ::doQueryHomeWifiList)
            if (it.isSuccess) {
                bindWifiList(it.data)
            }
        })
    }
}
