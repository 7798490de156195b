/*
 * Shows a tracked device's detail screen, with battery, network, safe-area, light-switch,
 * sport-stat and emergency-mode widgets, plus links to sub-screens. Rendering needs both a created
 * view and an entity from setEntity, and these can come in either order. Both onViewCreated and
 * setEntity call renderEntity, which returns until both flags are true, so whichever arrives
 * second draws the screen. Sport stats, light toggling and emergency mode each go through a
 * view-model call whose result is observed on the view lifecycle. Emergency mode keeps its state
 * in fields shared by the click handler, the query callbacks and a one-second countdown timer.
 */
package com.kk.trackerkt.ui.device.detail

import android.os.CountDownTimer as AccurateCountDownTimer
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.log.debug
import app.device.probe.DateUtils2
import app.view.setDebounceClickListener
import com.kk.framework.core.ui.view.EnhancedTextView
import com.kk.framework.core.ui.view.ImageTextView
import com.kk.trackerkt.R
import com.kk.trackerkt.AppConfig
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.model.DeviceSportEntity
import com.kk.trackerkt.ui.common.base.BaseFragment
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.device.area.DeviceAreaListActivity
import com.kk.trackerkt.ui.device.charge.DeviceChargePlanChooseActivity
import com.kk.trackerkt.ui.device.consume.DeviceConsumeActivity
import com.kk.trackerkt.ui.device.distance.DeviceDistanceActivity
import com.kk.trackerkt.ui.device.duration.DeviceDurationActivity
import com.kk.trackerkt.ui.device.setting.DeviceSettingActivity
import com.kk.trackerkt.ui.device.step.DeviceStepActivity
import com.kk.trackerkt.ui.device.track.DeviceTrackActivity
import com.kk.trackerkt.ui.device.wearer.DeviceWearerActivity
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.extensions.setUrl
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import com.kk.trackerkt.viewmodel.DeviceControlViewModel
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

class DeviceDetailFragment : BaseFragment() {
    private lateinit var entity: DeviceEntity

    /**
     * The view models are created lazily with no synchronisation, so they must only be touched
     * from the main thread, which is where every caller in this class runs.
     */
    private val controlViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, DeviceControlViewModel::class.java) }
    private val departmentViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, DeviceProfileViewModel::class.java) }

    companion object {
        fun newInstance(): DeviceDetailFragment = DeviceDetailFragment()
    }

    override fun getLayoutResId(): Int = R.layout.device_home_layout

    /**
     * Listeners and placeholder sport text are set before viewCreated2 is raised, so renderEntity,
     * if an entity is already present, draws on top of views that are already wired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        resetSportViews()
        viewCreated2 = true
        renderEntity()
    }

    /**
     * Each handler reads the entity field when it is clicked, not when it is registered, so a
     * later setEntity is picked up without registering the handlers again.
     */
    private fun setupClickListeners() {
        requireView().findViewById<CircleImageView>(R.id.profile_icon_iv).setDebounceClickListener {
            activity?.let { DeviceWearerActivity.start(it, entity) }
        }

        requireView().findViewById<View>(R.id.sport_consume_clickable_view).setDebounceClickListener {
            activity?.let { DeviceConsumeActivity.start(it, entity.deviceNo, entity.activeTime) }
        }

        requireView().findViewById<View>(R.id.sport_duration_clickable_view).setDebounceClickListener {
            activity?.let { DeviceDurationActivity.start(it, entity.deviceNo, entity.activeTime) }
        }

        requireView().findViewById<View>(R.id.sport_distance_clickable_view).setDebounceClickListener {
            activity?.let { DeviceDistanceActivity.start(it, entity.deviceNo, entity.activeTime) }
        }

        requireView().findViewById<View>(R.id.sport_step_clickable_view).setDebounceClickListener {
            activity?.let { DeviceStepActivity.start(it, entity.deviceNo, entity.activeTime) }
        }

        requireView().findViewById<EnhancedTextView>(R.id.area_tv).setDebounceClickListener {
            activity?.let { DeviceAreaListActivity.start(it, entity) }
        }

        requireView().findViewById<ImageTextView>(R.id.track_tv).setDebounceClickListener {
            activity?.let { DeviceTrackActivity.start(it, entity.deviceNo, entity.activeTime) }
        }

        // The branch depends on the current emergency state. If emergency mode is known and time
        // remains, only a tip is shown. If it is known but the remaining time is 0, a notice
        // dialog runs cancelEmergencyMode on confirm. If it is not yet known, the remaining time
        // is queried first, with a click replayed afterwards.
        requireView().findViewById<EnhancedTextView>(R.id.emergency_mode_tv).setDebounceClickListener {
            if (emergencyMode) {
                if (remainingMillis > 0L) {
                    ToastHelper.showToastResource(R.string.device_emergency_mode_opened_tips)
                } else {
                    DialogHelper.showNoticeDialogL(childFragmentManager) { cancelEmergencyMode() }
                }
            } else {
                requestEmergencyMode(true)
            }
        }

        requireView().findViewById<ImageTextView>(R.id.setting_tv).setDebounceClickListener {
            activity?.let { DeviceSettingActivity.from(it, entity) }
        }
    }

    /**
     * Sport fields start with -1 and are filled only once loadDeviceProfile's query succeeds.
     */
    private fun resetSportViews() {
        requireView().findViewById<AppCompatTextView>(R.id.sport_consume_tv).text = buildConsumeText(-1)
        requireView().findViewById<AppCompatTextView>(R.id.sport_duration_tv).text = buildDurationText(-1)
        requireView().findViewById<AppCompatTextView>(R.id.sport_distance_tv).text = buildDistanceText(-1)
    }

    /**
     * Both guards log the same message and return, so this can be called freely before either the
     * view or the entity is ready.
     */
    private fun renderEntity() {
        val ctx = context ?: run { debug("context is null, or view is null, or entity is null"); return }
        if (!viewCreated2 || !entityReady) { debug("context is null, or view is null, or entity is null"); return }

        // Devices in arrears get only the arrears panel and a charge button; none of the normal
        // widgets, queries or switches below are updated in that case.
        if (entity.isArrears) {
            requireView().findViewById<ConstraintLayout>(R.id.normal_container).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.arrears_container).visibility = View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.charge_btn).setDebounceClickListener {
                activity?.let { DeviceChargePlanChooseActivity.launch(it, entity.deviceId) }
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.normal_container).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.arrears_container).visibility = View.INVISIBLE

            // A new sport-data query with the current timestamp starts every time a non-arrears
            // entity is rendered.
            loadDeviceProfile()

            if (entity.isGuardianship) {
                requireView().findViewById<AppCompatImageView>(R.id.guardianship_iv).visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.guardianship_iv).visibility = View.GONE
            }

            val wearerEntity = entity.wearerEntity
            requireView().findViewById<CircleImageView>(R.id.profile_icon_iv).setUrl(wearerEntity?.wearerIcon)
            requireView().findViewById<AppCompatTextView>(R.id.device_no_tv).text =
                ctx.getString(R.string.device_number, entity.deviceNo)

            // 电量图标与颜色
            if (entity.isDormant) {
                requireView().findViewById<AppCompatImageView>(R.id.power_iv).setImageResource(R.mipmap.ic_power_charging)
                requireView().findViewById<AppCompatTextView>(R.id.power_tv).setTextColor(ctx.getColor(R.color.power_charging))
            } else if (DisplayFormatter.isLowPower(entity.devicePower)) {
                requireView().findViewById<AppCompatImageView>(R.id.power_iv).setImageResource(R.mipmap.ic_power_low)
                requireView().findViewById<AppCompatTextView>(R.id.power_tv).setTextColor(ctx.getColor(R.color.power_low))
            } else if (DisplayFormatter.isMiddlePower(entity.devicePower)) {
                requireView().findViewById<AppCompatImageView>(R.id.power_iv).setImageResource(R.mipmap.ic_power_middle)
                requireView().findViewById<AppCompatTextView>(R.id.power_tv).setTextColor(ctx.getColor(R.color.power_normal))
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.power_iv).setImageResource(R.mipmap.ic_power_full)
                requireView().findViewById<AppCompatTextView>(R.id.power_tv).setTextColor(ctx.getColor(R.color.power_normal))
            }

            // Locale.US keeps the digits ASCII whatever the device locale is, so a power of 80
            // renders as "80%"; a dormant device that is not yet full shows the charging label
            // instead.
            if (entity.isDormant && !entity.isBatteryFull) {
                requireView().findViewById<AppCompatTextView>(R.id.power_tv).setText(R.string.device_power_charging)
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.power_tv).text =
                    String.format(Locale.US, "%s%%", entity.devicePower)
            }

            requireView().findViewById<AppCompatImageView>(R.id.network_iv).setImageResource(
                DisplayFormatter.networkIconRes(entity)
            )

            // The warning icon needs both a configured safe area and a beyond-zone flag; being
            // outside with no safe area shows nothing.
            if (entity.hasSafeArea && entity.isBeyondSafetyZone) {
                requireView().findViewById<AppCompatImageView>(R.id.area_iv).visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.area_iv).visibility = View.GONE
            }

            if (entity.isEnabled) {
                requireView().findViewById<AppCompatImageView>(R.id.state_iv).visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.state_iv).visibility = View.GONE
            }

            requireView().findViewById<EnhancedTextView>(R.id.area_tv).setRightText(formatAreas(entity.openedSafeAreaList))

            // Goes through updateLightSwitch so that setting the state from the entity does not
            // send a light command back to the device.
            updateLightSwitch(entity.isLightOn)

            // Only guardianship devices show emergency mode. If its state is not yet known, the
            // remaining time is fetched silently, with sos false, so the countdown can resume
            // without replaying a click.
            requireView().findViewById<EnhancedTextView>(R.id.emergency_mode_tv).let { v ->
                if (entity.isGuardianship) {
                    v.visibility = View.VISIBLE
                    if (!emergencyMode) requestEmergencyMode(false)
                } else {
                    v.visibility = View.GONE
                }
            }

            // Setting visibility is changed only when the config allows it; otherwise the view
            // keeps whatever visibility the layout gave it.
            if (AppConfig.isSettingVisible()) {
                requireView().findViewById<ImageTextView>(R.id.setting_tv).let { v ->
                    if (entity.isGuardianship) {
                        v.visibility = View.VISIBLE
                    } else {
                        v.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun loadDeviceProfile() {
        val currentTime = System.currentTimeMillis()
        // Observed on viewLifecycleOwner, so results that arrive after the view is destroyed are
        // not delivered here.
        departmentViewModel.queryDeviceSportData(entity.deviceNo, currentTime).observe(viewLifecycleOwner) {
            ResultFeedback.showResultStatus(it, requireView().findViewById<FrameLayout>(R.id.loading_container))
            if (it.isSuccess) {
                showSportStats(it.data)
            }
        }
    }

    /**
     * Consume and distance are widened to Long for the formatters, while duration is passed as it
     * is.
     */
    private fun showSportStats(sport: DeviceSportEntity) {
        if (!entityReady) return

        requireView().findViewById<AppCompatTextView>(R.id.sport_consume_tv).text =
            buildConsumeText(sport.consume.toLong())

        requireView().findViewById<AppCompatTextView>(R.id.sport_duration_tv).text =
            buildDurationText(sport.duration)

        requireView().findViewById<AppCompatTextView>(R.id.sport_distance_tv).text =
            buildDistanceText(sport.distance.toLong())
    }

    /**
     * The listener is detached before isChecked is assigned because a programmatic change would
     * otherwise fire it and send a command to the device.
     */
    private fun updateLightSwitch(isChecked: Boolean) {
        // 先置空，后赋值，避免事件通知
        requireView().findViewById<SwitchCompat>(R.id.light_switch).setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchCompat>(R.id.light_switch).isChecked = isChecked
        // On a failed request the switch is rolled back through this same method, which again
        // detaches the listener. For example, turning the switch on gives result true and
        // lastChecked false; an error sets it back to off without sending a second command.
        requireView().findViewById<SwitchCompat>(R.id.light_switch).setOnCheckedChangeListener { _, result ->
            val lastChecked = !result
            controlViewModel.setLightStatus(entity.deviceId, result).observe(viewLifecycleOwner) {
                ResultFeedback.showResultOverlay(it, requireView().findViewById<FrameLayout>(R.id.loading_container))
                if (it.isError) updateLightSwitch(lastChecked)
            }
        }
    }

    // 记录紧急模式剩余倒计时
    private var remainingMillis: Long = 0L
    /**
     * Kept so onDestroyView can cancel the timer and stop ticks from reaching a destroyed view.
     */
    private var countDownTimer: AccurateCountDownTimer? = null
    private var viewCreated2 = false
    private var entityReady = false
    /**
     * Becomes true after the first successful remaining-time query and is never reset here, so
     * later renders skip the silent query.
     */
    private var emergencyMode = false
    /**
     * Keeps a second remaining-time query from starting while one is in flight, for example from a
     * render and a click at the same moment.
     */
    private var loading = false

    /**
     * When sos is true, a successful query replays the emergency click. emergencyMode is then
     * true, so the replay shows the tip if time remains, or the notice dialog if the remaining
     * time is 0.
     */
    private fun requestEmergencyMode(sos: Boolean) {
        if (loading) return
        loading = true

        controlViewModel.queryEmergencyModeRemainingTime(entity.deviceId).observe(viewLifecycleOwner) {
            ResultFeedback.showResultStatus(it, requireView().findViewById<FrameLayout>(R.id.loading_container))
            if (it.isSuccess) {
                emergencyMode = true
                startEmergencyCountdown(it.data)
                if (sos) requireView().findViewById<EnhancedTextView>(R.id.emergency_mode_tv).callOnClick()
            }
            // Intermediate states, such as a loading emission, leave the flag set; only a final
            // success or error releases it.
            if (it.isSuccess || it.isError) {
                loading = false
            }
        }
    }

    /**
     * On success, a toast is shown and a countdown starts from the remaining time the call
     * returns.
     */
    private fun cancelEmergencyMode() {
        controlViewModel.turnOnEmergencyMode(entity.deviceId).observe(viewLifecycleOwner) {
            ResultFeedback.showResultStatus(it, requireView().findViewById<FrameLayout>(R.id.loading_container))
            if (it.isSuccess) {
                ToastHelper.showToastResource(R.string.device_emergency_mode_opened_tips)
                startEmergencyCountdown(it.data)
            }
        }
    }

    /**
     * A remaining time of 0 or less just clears the label. A positive value starts a timer with a
     * 1000 ms interval, which writes the remaining time as mm:ss into the label. For example,
     * 90000 ms first shows "01:30".
     */
    private fun startEmergencyCountdown(remaining: Long) {
        this.remainingMillis = remaining
        if (remaining > 0L) {
            this.countDownTimer = object :
                    AccurateCountDownTimer(
                            remaining,
                            1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    this@DeviceDetailFragment.remainingMillis = millisUntilFinished
                    requireView().findViewById<EnhancedTextView>(R.id.emergency_mode_tv).setRightText(DateUtils2.formatMillis(millisUntilFinished, "mm:ss"))
                }

                override fun onFinish() {
                    this@DeviceDetailFragment.remainingMillis = 0L
                    requireView().findViewById<EnhancedTextView>(R.id.emergency_mode_tv).setRightText("")
                }
            }
            this.countDownTimer?.start()
        } else {
            requireView().findViewById<EnhancedTextView>(R.id.emergency_mode_tv).setRightText("")
        }
    }

    /**
     * Each area name is wrapped in brackets and joined with no separator. For example, areas
     * "Home" and "School" give "[Home][School]", while a null or empty list gives an empty string.
     */
    private fun formatAreas(areas: List<DeviceAreaEntity>?): String {
        return buildString {
            areas?.forEach { area ->
                append("[").append(area.name).append("]")
            }
        }
    }

    /**
     * The flag is raised before the assignment, and the render happens right away; if the view
     * does not exist yet, onViewCreated renders later.
     */
    fun setEntity(entity: DeviceEntity) {
        this.entityReady = true
        this.entity = entity
        renderEntity()
    }

    /**
     * Clearing viewCreated2 first makes any later setEntity skip rendering until a new view is
     * created. Cancelling the timer stops onTick and onFinish from calling requireView on a view
     * that is gone.
     */
    override fun onDestroyView() {
        viewCreated2 = false
        super.onDestroyView()
        countDownTimer?.cancel()
    }

    /**
     * Without a context an empty builder is returned, so callers never need a null check. The
     * three builders differ only in value text size and in which DisplayFormatter method they
     * call.
     */
    private fun buildConsumeText(value: Long): SpannableStringBuilder {
        val ctx = context ?: return SpannableStringBuilder()
        val highlightColor = ctx.getColor(R.color.orange)
        val iconColor = ctx.getColor(R.color.grey)
        val countSize = ctx.resources.getDimensionPixelSize(R.dimen.text_size_devhome_small_22sp)
        val unitSize = ctx.resources.getDimensionPixelSize(R.dimen.text_size_devhome_tiny_12sp)
        val iconSize = ctx.resources.getDimensionPixelSize(R.dimen.dp_16)
        return DisplayFormatter.formatCalories(value, countSize, unitSize, highlightColor, iconColor, iconSize)
    }

    /**
     * Uses the same colours and icon size as the consume text, with a smaller value size for
     * distance.
     */
    private fun buildDistanceText(value: Long): SpannableStringBuilder {
        val ctx = context ?: return SpannableStringBuilder()
        val highlightColor = ctx.getColor(R.color.orange)
        val iconColor = ctx.getColor(R.color.grey)
        val countSize = ctx.resources.getDimensionPixelSize(R.dimen.text_size_devhome_small_20sp)
        val unitSize = ctx.resources.getDimensionPixelSize(R.dimen.text_size_devhome_tiny_12sp)
        val iconSize = ctx.resources.getDimensionPixelSize(R.dimen.dp_16)
        return DisplayFormatter.formatDistance(value, countSize, unitSize, highlightColor, iconColor, iconSize)
    }

    /**
     * Uses the same colours and icon size as the other builders, with the largest value size of
     * the three for duration.
     */
    private fun buildDurationText(value: Long): SpannableStringBuilder {
        val ctx = context ?: return SpannableStringBuilder()
        val highlightColor = ctx.getColor(R.color.orange)
        val iconColor = ctx.getColor(R.color.grey)
        val countSize = ctx.resources.getDimensionPixelSize(R.dimen.text_size_devhome_small_24sp)
        val unitSize = ctx.resources.getDimensionPixelSize(R.dimen.text_size_devhome_tiny_12sp)
        val iconSize = ctx.resources.getDimensionPixelSize(R.dimen.dp_16)
        return DisplayFormatter.formatDuration(value, countSize, unitSize, highlightColor, iconColor, iconSize)
    }


}
