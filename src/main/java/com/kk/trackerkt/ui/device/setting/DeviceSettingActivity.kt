/*
 * Shows one device's settings screen: remaining service time, the connected WLAN, the
 * upload-interval mode, and entries for charging, WLAN lists, reset, shutdown and reboot. The
 * companion launcher puts the editable flag, device id and firmware version into the intent, and
 * the lazy properties read them back. Editable screens load the setting together with the
 * remaining time, plus the WLAN name; read-only screens load only the remaining time. Every result
 * goes through updateUi, which caches the setting in device and the time in activeTime. Each edit
 * copies device, is shown at once through saveDeviceAction, and is rolled back if the save reports
 * an error.
 */
package com.kk.trackerkt.ui.device.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import app.device.probe.DateUtils2
import app.view.setDebounceClickListener
import app.log.debug

import com.kk.trackerkt.R
import com.kk.trackerkt.AppConfig
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.model.DeviceSettingEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DateTimePickerHelper
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.device.charge.DeviceChargePlanChooseActivity
import com.kk.trackerkt.ui.device.wlan.DeviceWlanListActivity
import com.kk.trackerkt.ui.device.wlan.DeviceWlanListActivity2
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceControlViewModel
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import com.kk.trackerkt.viewmodel.DeviceWifiViewModel
import com.kk.trackerkt.viewmodel.EventViewModel

import kotlinx.android.synthetic.main.activity_device_setting.*

import java.util.Calendar
import java.util.concurrent.TimeUnit

class DeviceSettingActivity : BaseToolbarActivity() {

  companion object {
    /**
     * Editability comes from isGuardianship; the three extra keys must match the ones the lazy
     * properties below read.
     */
    fun from(activity: Activity, entity: DeviceEntity) {
      val editable = entity.isGuardianship
      val intent = Intent(activity, DeviceSettingActivity::class.java)
      intent.putExtra("KEY_EDITABLE", editable)
      intent.putExtra("KEY_DEVICE_ID", entity.deviceId)
      intent.putExtra("KEY_DEVICE_VERSION", entity.deviceVersion)
      activity.startActivity(intent)
    }
  }

  private val eventViewModel: EventViewModel
    by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, EventViewModel::class.java) }
  private val profileViewModel: DeviceProfileViewModel
    by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, DeviceProfileViewModel::class.java) }
  private val controlViewModel: DeviceControlViewModel
    by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, DeviceControlViewModel::class.java) }
  private val wifiViewModel: DeviceWifiViewModel
    by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, DeviceWifiViewModel::class.java) }

  /**
   * Read on first access only; a missing extra gives false, so the screen opens read-only.
   */
  private val editable by lazy(LazyThreadSafetyMode.NONE) {
    intent?.getBooleanExtra("KEY_EDITABLE", false) ?: false
  }
  /**
   * A missing extra gives 0L, which is then sent as the id to every query.
   */
  private val deviceId by lazy(LazyThreadSafetyMode.NONE) {
    intent?.getLongExtra("KEY_DEVICE_ID", 0L) ?: 0L
  }
  private val deviceVersion by lazy(LazyThreadSafetyMode.NONE) {
    intent?.getStringExtra("KEY_DEVICE_VERSION") ?: ""
  }

  /**
   * Last setting shown. updateUi sets it only on an editable screen with a non-null setting; the
   * click handlers and pickUploadTime use it with !!, so they need a successful load first.
   */
  private var device: DeviceSettingEntity? = null
  /**
   * Remaining time in milliseconds, kept so saveDeviceAction can redraw the screen without
   * fetching the time again.
   */
  private var activeTime: Long = 0L

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_device_setting)
    initViews()
    setupNavigation()

    // Only editable screens fetch the WLAN name and the full setting; read-only ones never fill
    // device.
    if (editable) {
      observeWifiNameResult()
      observeDeviceAndTimeResult()
    } else {
      observeDeviceTimeResult()
    }
  }

  private fun observeResetResult() {
    profileViewModel.clearDeviceData(deviceId).observe(this) { result ->
      ResultFeedback.showResultStatus(result, contentContainer)

      // After a successful clear, both the setting and the time are fetched again so the screen
      // shows the reset values.
      if (result.isSuccess) {
        ToastHelper.showToastResource(R.string.device_reset_success)
        observeDeviceAndTimeResult()
      }
    }
  }

  private fun observeWifiNameResult() {
    wifiViewModel.queryDeviceConnectedWifi(deviceId).observe(this) { result ->
      ResultFeedback.showResultToast(result)
      if (result.isSuccess) {
        val wifi = result.data
        // An empty bssid counts as not connected, so the disconnected text is shown instead of the
        // name.
        if (wifi.bssid.isEmpty()) {
          wlan_name_tv.setText(R.string.desc_wlan_disconnected)
        } else {
          wlan_name_tv.text = wifi.wifiName
        }
      }
    }
  }

  private fun observeDeviceTimeResult() {
    profileViewModel.queryDeviceRemainingTime(deviceId).observe(this) { result ->
      ResultFeedback.showResult(result, contentContainer, action = {
        observeDeviceTimeResult()
      })
      if (result.isSuccess) {
        // Passes the cached setting, so an editable screen keeps its property panel; on a
        // read-only screen device stays null and the panel stays hidden.
        updateUi(device, result.data)
      }
    }
  }

  private fun observeDeviceAndTimeResult() {
    profileViewModel.queryDeviceSettingAndRemainingTime(deviceId).observe(this) { result ->
      ResultFeedback.showResult(result, contentContainer, action = {
        observeDeviceAndTimeResult()
      })
      if (result.isSuccess) {
        // On success both halves of the pair are asserted non-null.
        val setting = result.data.first!!
        val remainingTime = result.data.second!!
        updateUi(setting, remainingTime)
      }
    }
  }

  private fun observeControlResult() {
    controlViewModel.rebootDevice(deviceId).observe(this) { result ->
      ResultFeedback.showResultOverlay(result, contentContainer)
    }
  }

  private fun observeControlResult2() {
    controlViewModel.shutDownDevice(deviceId).observe(this) { result ->
      ResultFeedback.showResultOverlay(result, contentContainer)
    }
  }

  private fun initViews() {
    // Simple mode hides the payment, WLAN and remote control sections, so their click handlers
    // cannot be reached.
    if (AppConfig.isSimpleMode()) {
      pay_total_container.visibility = View.GONE
      wlan_total_container.visibility = View.GONE
      remote_control_container.visibility = View.GONE
    }

    firmware_version_tv.setRightText(deviceVersion)
  }

  private fun pickUploadTime() {
    // The picker opens at the standard interval plus one minute; a 300000 ms interval gives an
    // initial value of 360000 ms.
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = device!!.standardInterval
    calendar.add(Calendar.MINUTE, 1)
    val now = calendar.timeInMillis
    DateTimePickerHelper.showTimeOfDayPicker(this, now) { date ->
      val uploadSpan = DateUtils2.timeOfDayMillis(date)
      debug("uploadSpan: %d", uploadSpan)
      // a custom span must be longer than the standard one
      if (uploadSpan <= device!!.standardInterval) {
        DialogHelper.showIntervalTooShortDialog(this, supportFragmentManager)
      } else {
        // A copy is edited so the cached device stays as it was until saveDeviceAction runs.
        val setting = device!!.copy()
        setting.setCustomUploadSpan(uploadSpan)
        saveDeviceAction(setting)
      }
    }
  }

  private fun updateUi(setting: DeviceSettingEntity?, remainingTime: Long) {
    root_view.visibility = View.VISIBLE

    activeTime = remainingTime
    // Days are truncated: 36 hours gives 1 day, and anything under 24 hours shows the zero-days
    // text.
    val days = TimeUnit.MILLISECONDS.toDays(remainingTime)
    if (days < 1) {
      active_time_tv.setText(R.string.device_remaining_time_0_days)
    } else {
      active_time_tv.text = getString(R.string.device_remaining_time_n_days, days)
    }

    // With a read-only screen or a null setting, the panel is hidden and device keeps its old
    // value.
    if (editable && setting != null) {
      property_container.visibility = View.VISIBLE
      // The cache is also replaced by the optimistic redraw in saveDeviceAction, which is why that
      // method takes its rollback copy beforehand.
      device = setting

      power_mode_standard_desc.text = getString(
        R.string.desc_upload_span_standard,
        DateUtils2.formatDuration(this, setting.standardInterval)
      )
      if (setting.isUploadSpanStandard()) {
        power_mode_standard_checkbox.setImageResource(R.drawable.ic_radio_checked_24dp)
        power_mode_custom_checkbox.setImageResource(R.drawable.ic_radio_empty_24dp)

        power_mode_custom_desc.setText(R.string.desc_upload_span_custom_empty)
      } else {
        power_mode_standard_checkbox.setImageResource(R.drawable.ic_radio_empty_24dp)
        power_mode_custom_checkbox.setImageResource(R.drawable.ic_radio_checked_24dp)

        power_mode_custom_desc.text = getString(
          R.string.desc_upload_span_custom,
          DateUtils2.formatDuration(this, setting.getUploadSpan())
        )
      }
      // The sleep and SMS rows are hidden for every editable setting.
      power_mode_sleep_container_divider.visibility = View.GONE
      power_mode_sleep_container.visibility = View.GONE
      message_mode_sms_container.visibility = View.GONE
    } else {
      property_container.visibility = View.GONE
    }
  }

  private fun setupNavigation() {
    if (editable) {
      // A WLAN change event re-queries only the WLAN name, and only on editable screens.
      eventViewModel.wlanChangedEvent().observe(this) {
        observeWifiNameResult()
      }
    }
    // A remaining-time change fetches the time alone and redraws with the cached setting.
    eventViewModel.remainingTimeChangedEvent().observe(this) {
      observeDeviceTimeResult()
    }

    pay_charge_container.setDebounceClickListener {
      DeviceChargePlanChooseActivity.launch(this@DeviceSettingActivity, deviceId)
    }
    wlan_container.setDebounceClickListener {
      // The list screen is chosen by the device's isWifiConnectSupport flag.
      if (device!!.isWifiConnectSupport) {
        DeviceWlanListActivity.start(this@DeviceSettingActivity, deviceId)
      } else {
        DeviceWlanListActivity2.start(this@DeviceSettingActivity, deviceId)
      }
    }
    power_mode_standard_container.setDebounceClickListener {
      val setting = device!!.copy()
      setting.resetUploadSpan()
      saveDeviceAction(setting)
    }
    power_mode_custom_container.setDebounceClickListener { pickUploadTime() }
    power_mode_sleep_switch_container.setDebounceClickListener {
      // The new state is the opposite of what the switch currently shows.
      val enable = !power_mode_sleep_switch.isChecked
      val setting = device!!.copy(isAutoSleepEnabled = enable)
      saveDeviceAction(setting)
    }
    message_mode_sms_switch_container.setDebounceClickListener {
      val enable = !message_mode_sms_switch.isChecked
      val setting = device!!.copy()
      setting.setSmsNotify(enable)
      saveDeviceAction(setting)
    }
    reset_container.setDebounceClickListener {
      // The reset request is sent only after the dialog is confirmed; shutdown and reboot below
      // follow the same pattern.
      DialogHelper.showResetConfirmDialog(supportFragmentManager) {
        observeResetResult()
      }
    }
    shut_down_container.setDebounceClickListener {
      DialogHelper.showAttentionDialog(supportFragmentManager) {
        observeControlResult2()
      }
    }
    reboot_container.setDebounceClickListener {
      DialogHelper.showRebootConfirmDialog(supportFragmentManager) {
        observeControlResult()
      }
    }
  }

  // Shows the new setting at once and restores the previous one if saving fails.
  private fun saveDeviceAction(setting: DeviceSettingEntity) {
    val old = device
    // The copy must be taken before updateUi, because updateUi replaces device with the new
    // setting and the error branch needs the old values.
    val copy = old!!.copy()

    updateUi(setting, activeTime)
    profileViewModel.updateDeviceSetting(deviceId, setting).observe(this) { result ->
      ResultFeedback.showResultStatus(result, contentContainer)

      if (result.isSuccess) {
        device = setting
      } else if (result.isError) {
        updateUi(copy, activeTime)
      }
    }
  }
}
