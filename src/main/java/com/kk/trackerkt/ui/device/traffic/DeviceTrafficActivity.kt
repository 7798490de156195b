/*
 * Shows mobile-data usage for the account's devices: it loads the device list, binds the first
 * device, and lets the user switch devices through an avatar row in the toolbar and, when there
 * are three or more devices, a drop-down popup. Binding a device fills the header with the
 * wearer's picture and name, restarts the current-month traffic query for the header totals, and
 * passes the device number and active time to the daily and monthly pager fragments. selectedMac
 * and devices are shared by the popup, the avatar row and bindDevice. onCreate must restore or
 * create both fragments before setupViewPager, because the pager reads them with !!.
 */
package com.kk.trackerkt.ui.device.traffic

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import app.device.probe.DateUtils2
import app.device.probe.HexUtils
import app.log.debug
import app.ui.popup.RecyclerPopup

import com.kk.framework.core.ui.adapter.SimpleFragmentPagerAdapter
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.model.DeviceTrafficEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.device.traffic.adapter.DeviceTrafficPopupAdapter
import com.kk.trackerkt.ui.device.traffic.view.DeviceTrafficAvatarArrayView
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import com.kk.trackerkt.ui.extensions.setUrl
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel

import kotlinx.android.synthetic.main.activity_device_traffic.*

class DeviceTrafficActivity : BaseToolbarActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DeviceTrafficActivity::class.java))
        }
    }

    private val deviceManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceManagerViewModel::class.java)
    }

    private val deviceProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceProfileViewModel::class.java)
    }

    private val popupAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DeviceTrafficPopupAdapter()
    }

    private var monthFragment: DeviceTrafficFragment? = null
    private var yearFragment: DeviceTrafficFragment? = null

    // Holds the deviceNo of the bound device and stays empty until the first device is bound; the
    // popup leaves this device out and the avatar row uses it to mark the selection.
    private var selectedMac: String = ""
    private var devices: List<DeviceEntity> = emptyList()

    private var popupWindow: RecyclerPopup? = null
    private var avatarArrayView: DeviceTrafficAvatarArrayView? = null
    // Kept so that binding another device can detach the previous query first; otherwise a late
    // result for the old device could overwrite the header.
    private var trafficLiveData: LiveData<CResult<List<DeviceTrafficEntity>>>? = null

    // The retry lambda passed to ResultFeedback calls this method again, which starts a new query
    // with its own observer. Only a successful result reaches showDevices.
    private fun observeDevices() {
        deviceManagerViewModel.queryDeviceList()
                .observe(this, Observer {
                    ResultFeedback.showResult(it, contentContainer) {
                        observeDevices()
                    }
                    when {
                        it.isSuccess() -> {
                            showDevices(it.data)
                        }
                    }
                })
    }

    private fun observeTraffic(mac: String, firstOnlineTime: Long) {
        if (trafficLiveData != null) {
            trafficLiveData!!.removeObservers(this)
            trafficLiveData = null
        }

        // Uses the later of now and the device's first online time. The same value is passed as
        // both time arguments, and later to updateDeviceViews to decide which entry counts as
        // today.
        val time: Long = System.currentTimeMillis().let { if (it >= firstOnlineTime) it else firstOnlineTime }
        // If the view model returns null, nothing is observed and the header stays blank, as
        // cleared by bindDevice.
        trafficLiveData = deviceProfileViewModel.queryDeviceTrafficListByMonth(mac, time, time)
                ?.also {
                    it.observe(this, Observer {
                        ResultFeedback.showResultToast(it)
                        when {
                            it.isSuccess() -> {
                                updateDeviceViews(time, it.data)
                            }
                        }
                    })
                }
    }

    private fun showDevices(devices: List<DeviceEntity>) {
        this.devices = devices

        // An empty list shows a placeholder over the content; otherwise the first device is bound
        // and the avatar row is built or refreshed.
        if (devices.isEmpty()) {
            PlaceholderManager.show(contentContainer, 2)
        } else {
            PlaceholderManager.hide(contentContainer)

            bindDevice(devices[0])

            updateAvatarArray()

            // With one or two devices the drop-down button is hidden, so the popup cannot be
            // opened.
            if (devices.size >= 3) {
                toolbarView.setRightButtonIcon(R.mipmap.ic_gallery_drop_down_arrow)
            } else {
                toolbarView.hideRightButton()
            }
        }
    }

    // Fragments saved by onSaveInstanceState are reused; any that are missing are created fresh.
    // Either way, both fragments get the content container.
    private fun restoreFragments(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            supportFragmentManager.run {
                monthFragment = getFragment(savedInstanceState, "KEY_MONTH_FRAGMENT") as DeviceTrafficFragment?
                yearFragment = getFragment(savedInstanceState, "KEY_YEAR_FRAGMENT") as DeviceTrafficFragment?
            }
        }
        if (monthFragment == null) {
            debug("create monthFragment")
            monthFragment = DeviceTrafficFragment.createDaily()
        } else {
            debug("get monthFragment from cache, reuse it")
        }

        if (yearFragment == null) {
            debug("create yearFragment")
            yearFragment = DeviceTrafficFragment.createMonthly()
        } else {
            debug("get yearFragment from cache, reuse it")
        }

        monthFragment?.setContentContainer(contentContainer)
        yearFragment?.setContentContainer(contentContainer)
    }

    private fun setupViewPager() {
        val titles = ArrayList<String>()
        // The title order must match the fragment order below: daily fragment under the month tab,
        // monthly fragment under the year tab.
        for (resId in intArrayOf(R.string.by_month, R.string.by_year)) {
            titles.add(getString(resId))
        }

        val fragments = ArrayList<DeviceTrafficFragment>().apply {
            add(monthFragment!!)
            add(yearFragment!!)
        }

        val adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments, titles)

        view_pager.run {
            wrapContentEnabled = true
            scrollable = true
            smoothScrollEnabled = true
            setAdapter(adapter)
        }

        tab_layout.setupWithViewPager(view_pager)
    }

    private fun showPopup() {
        // The popup and its click callback are created once. A pick binds the device, closes the
        // popup and refreshes the avatar row.
        if (popupWindow == null) {
            popupAdapter.itemClickCallback = {
                bindDevice(it)
                popupWindow?.dismiss()
                updateAvatarArray()
            }

            popupWindow = RecyclerPopup(this).also {
                it.setAdapter(popupAdapter)
            }
        }

        // The list is rebuilt on every opening so it reflects the current device list and
        // selection.
        popupAdapter.setDataExcludingDevice(devices, selectedMac)

        // Anchored to the toolbar's right button and shifted 3 dp to the left, converted to
        // pixels.
        popupWindow?.showAligned(toolbarView.rightButtonContainer
                , 4
                , 2
                , HexUtils.dpToPx(this, 3f) * -1, 0)
        popupWindow?.update()
    }

    private fun updateAvatarArray() {
        // Inflated into the toolbar on the first call only. A tap binds the tapped device and
        // re-renders the row so the new selection shows.
        if (avatarArrayView == null) {
            avatarArrayView =
                    toolbarView.inflateRightAdditionalView<DeviceTrafficAvatarArrayView>(R.layout.layout_device_traffic_avatar_array)

            avatarArrayView?.onItemSelectedListener = {
                bindDevice(it)

                avatarArrayView?.setEntities(devices, selectedMac)
            }
        }
        avatarArrayView?.setEntities(devices, selectedMac)
    }

    private fun bindDevice(device: DeviceEntity) {
        this.selectedMac = device.deviceNo

        image_iv.setUrl(device.wearerEntity?.wearerIcon)
        name_tv.text = device.wearerEntity?.wearerName
        // Clears the previous device's totals until the new query returns.
        month_tv.text = ""
        today_tv.text = ""

        observeTraffic(selectedMac, device.activeTime)

        // Both fragments receive the same device, so the tabs stay in step with the header.
        monthFragment?.setDevice(selectedMac, device.activeTime)
        yearFragment?.setDevice(selectedMac, device.activeTime)
    }

    // firstOnlineTime here receives the clamped time from observeTraffic, not the raw active time.
    // The total sums operatorTraffic over every entry, and today takes the entry whose date falls
    // on the same calendar day. For example, entries of 10, 20 and 30 on the 1st, 2nd and 3rd,
    // with a time on the 3rd, give a total of 60 and today 30. If several entries share that day,
    // the last one wins.
    private fun updateDeviceViews(firstOnlineTime: Long, traffics: List<DeviceTrafficEntity>?) {
        val current = DateUtils2.formatMillis(firstOnlineTime, "yyyy-MM-dd")
        var total = 0L
        var today = 0L
        for (trafficEntity in traffics!!) {
            val used = trafficEntity.operatorTraffic
            val time = trafficEntity.date
            total += used

            if (current == DateUtils2.formatMillis(time, "yyyy-MM-dd")) {
                today = used
            }
        }

        val totalText = DisplayFormatter.formatSize(total)
        val todayText = DisplayFormatter.formatSize(today)

        month_tv.text = totalText
        today_tv.text = todayText
    }

    private fun setupNavigation() {
        toolbarView.setOnRightButtonClickListener {
            showPopup()
        }
    }

    // setContentView must come before restoreFragments, because the fragments receive
    // contentContainer. Devices are observed last, once the pager and toolbar are ready.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_traffic)

        restoreFragments(savedInstanceState)
        setupViewPager()
        setupNavigation()

        observeDevices()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only fragments attached to this FragmentManager can be stored with putFragment, so
        // fragments that were never added are skipped and are recreated on restore.
        monthFragment?.let {
            if (it.isAdded) {
                debug("save monthFragment")
                supportFragmentManager.putFragment(outState, "KEY_MONTH_FRAGMENT", it)
            }
        }

        yearFragment?.let {
            if (it.isAdded) {
                debug("save yearFragment")
                supportFragmentManager.putFragment(outState, "KEY_YEAR_FRAGMENT", it)
            }
        }
    }

}
