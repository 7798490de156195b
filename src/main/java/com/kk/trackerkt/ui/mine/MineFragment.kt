/*
 * Builds the "mine" tab from a stub layout. Once the stub is inflated it pads the profile header
 * by the status bar height, shows or hides entries based on AppConfig.isContactEnabled, and
 * attaches one debounced listener to nine entries. Each onResume re-runs the profile query and the
 * bind-apply query, and every emission from EventViewModel's fetchEventI runs the bind-apply query
 * again. A failed profile query offers a retry. A successful one reveals the content area and
 * fills in the avatar and name. The contact row opens a choice sheet that either dials or copies
 * the service phone.
 */
package com.kk.trackerkt.ui.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.listener.DebounceClickListener
import com.kk.framework.core.ui.view.EnhancedTextView
import com.kk.framework.core.ui.view.ImageTextView
import com.kk.trackerkt.AppConfig
import com.kk.trackerkt.data.model.UserEntity
import com.kk.trackerkt.ui.common.base.BaseFragment
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.AppConstants
import com.kk.trackerkt.ui.device.manage.DeviceManageActivity
import com.kk.trackerkt.ui.device.traffic.DeviceTrafficActivity
import com.kk.trackerkt.ui.device.version.DeviceVersionActivity
import com.kk.trackerkt.ui.mine.about.AboutActivity
import com.kk.trackerkt.ui.mine.accountsecurity.AccountSecurityActivity
import com.kk.trackerkt.ui.mine.chargehistory.ChargeHistoryActivity
import com.kk.trackerkt.ui.mine.guide.GuideActivity
import com.kk.trackerkt.ui.mine.personal.PersonalActivity
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.extensions.setUrl
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import com.kk.trackerkt.viewmodel.EventViewModel
import com.kk.trackerkt.viewmodel.UserProfileViewModel
import de.hdodenhof.circleimageview.CircleImageView
import app.device.probe.copyToClipboard
import app.device.probe.getStatusBarHeight

class MineFragment : BaseFragment() {
    companion object {
        fun newInstance(): MineFragment {
            return MineFragment().apply {
                // newInstance is where setLazyCreated(true) is applied, so creating the fragment
                // with its constructor alone skips it.
                setLazyCreated(true)
            }
        }
    }

    private val eventViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, EventViewModel::class.java)
    }

    private val userProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, UserProfileViewModel::class.java)
    }

    private val deviceManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceManagerViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_mine
    }

    override fun onStubInflated(view: View, savedInstanceState: Bundle?) {
        super.onStubInflated(view, savedInstanceState)
        // The top padding equals the status bar height, which keeps the header content below the
        // status bar.
        requireView().findViewById<FrameLayout>(R.id.profile_container).setPadding(0, getStatusBarHeight(view.context), 0, 0)
        applyAccountVisibility()
        bindClickListeners(view)
    }

    private fun applyAccountVisibility() {
        // With contact enabled, the traffic, charge-history and firmware entries are hidden, and
        // the spacer view and contact row are shown with the service phone as right text.
        // Otherwise only the contact row is hidden, and the other entries keep their layout
        // visibility.
        if (AppConfig.isContactEnabled()) {
            requireView().findViewById<ImageTextView>(R.id.traffic_statistics_tv).visibility = View.GONE
            requireView().findViewById<ImageTextView>(R.id.charge_history_tv).visibility = View.GONE
            requireView().findViewById<ImageTextView>(R.id.firmware_upgrade_tv).visibility = View.GONE
            requireView().findViewById<View>(R.id.guide_tv_margin_top_dummy_view).visibility = View.VISIBLE
            requireView().findViewById<EnhancedTextView>(R.id.contact_number_tv).visibility = View.VISIBLE
            requireView().findViewById<EnhancedTextView>(R.id.contact_number_tv).setRightText(AppConstants.servicePhone)
        } else {
            requireView().findViewById<EnhancedTextView>(R.id.contact_number_tv).visibility = View.GONE
        }
    }

    private fun callContactNumber(context: Context) {
        // In the sheet callback, isConfirm true opens the dialer with the number filled in
        // (ACTION_DIAL does not place the call) and false copies the number. The contact flag is
        // checked again here, so nothing happens if it is off.
        DialogHelper.showDeleteChoiceSheet(context) { isConfirm ->
            if (AppConfig.isContactEnabled()) {
                val servicePhone = AppConstants.servicePhone
                if (isConfirm) {
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$servicePhone")).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                } else {
                    copyToClipboard(context, servicePhone)
                    ToastHelper.showToastResource(R.string.copied_to_clipboard)
                }
            }
        }
    }

    private fun showUserProfile(profile: UserEntity) {
        // The content area is made visible only once a profile query succeeds.
        requireView().findViewById<LinearLayout>(R.id.content_container).visibility = View.VISIBLE
        requireView().findViewById<CircleImageView>(R.id.user_icon_iv).setUrl(profile.userIcon)
        requireView().findViewById<AppCompatTextView>(R.id.user_name_tv).text = profile.userName
    }

    private fun observeBindApplyState() {
        // Every call observes a new query. This comes from onResume and from each event, so the
        // indicator is refreshed repeatedly: it is visible when any bind applies exist and gone
        // when the list is empty.
        deviceManagerViewModel.queryBindApplies().observe(viewLifecycleOwner) { result ->
            ResultFeedback.showResultToast(result)
            if (result.isSuccess) {
                if (result.data.isEmpty()) {
                    requireView().findViewById<View>(R.id.have_bind_apply_icon).visibility = View.GONE
                } else {
                    requireView().findViewById<View>(R.id.have_bind_apply_icon).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun observeUserProfile() {
        userProfileViewModel.queryUserProfile().observe(viewLifecycleOwner) { result ->
            ResultFeedback.showResult(result, requireView().findViewById<FrameLayout>(R.id.root_container)) {
                // A retry observes a fresh profile query.
                observeUserProfile()
            }
            if (result.isSuccess) {
                showUserProfile(result.data)
            }
        }
    }

    /**
     * One listener instance serves every entry and chooses the action by view id. Clicks are
     * skipped when the fragment has no activity.
     */
    private val clickListener = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            activity?.let { activity ->
                when (v.id) {
                    R.id.user_icon_iv -> {
                        PersonalActivity.launch(activity)

                    }
                    R.id.account_security_tv -> {
                        AccountSecurityActivity.start(activity)
                    }
                    R.id.traffic_statistics_tv -> {
                        DeviceTrafficActivity.start(activity)
                    }
                    R.id.charge_history_tv -> {
                        ChargeHistoryActivity.start(activity)
                    }
                    R.id.firmware_upgrade_tv -> {
                        DeviceVersionActivity.start(activity)
                    }
                    R.id.device_manager_tv -> {
                        DeviceManageActivity.start(activity)
                    }
                    R.id.guide_tv -> {
                        GuideActivity.start(activity)
                    }
                    R.id.contact_number_tv -> {
                        callContactNumber(activity)
                    }
                    R.id.about_tv -> {
                        AboutActivity.start(activity)
                    }
                }
            }
        }
    }

    private fun bindClickListeners(view: View) {
        // Every id here must exist in the inflated view, because setOnClickListener is called on
        // each lookup without a null check.
        intArrayOf(
            R.id.user_icon_iv, R.id.device_manager_tv, R.id.account_security_tv,
            R.id.traffic_statistics_tv, R.id.charge_history_tv, R.id.firmware_upgrade_tv, R.id.guide_tv,
            R.id.contact_number_tv, R.id.about_tv
        ).forEach { id ->
            view.findViewById<View>(id).setOnClickListener(clickListener)
        }
        // The emitted value is ignored, and any event simply re-runs the bind-apply query.
        eventViewModel.fetchEventI().observe(viewLifecycleOwner) {
            observeBindApplyState()
        }
    }

    override fun onResume() {
        super.onResume()
        // Both queries run again on every resume, so returning to this tab reloads the profile and
        // the indicator.
        observeUserProfile()
        observeBindApplyState()
    }
}
