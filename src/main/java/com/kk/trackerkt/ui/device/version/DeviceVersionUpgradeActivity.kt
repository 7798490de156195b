/*
 * Shows the latest version and its upgrade text for one device version, passed as an Intent extra,
 * and starts the upgrade when the confirm button is tapped. The entity is read lazily from the
 * Intent the first time showVersionInfo reads it. Confirming sends its deviceId, latestVersion and
 * latestVersionUrl to DeviceControlViewModel.upgradeDeviceVersion. The placeholder and toolbar
 * title then follow the loading, success and failure states of that request.
 */
package com.kk.trackerkt.ui.device.version

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import app.view.setDebounceClickListener
import com.kk.trackerkt.R
import com.kk.trackerkt.R.id as ViewIds
import com.kk.trackerkt.data.model.DeviceVersionEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceControlViewModel

class DeviceVersionUpgradeActivity : BaseToolbarActivity() {
    companion object Launcher {
        /**
         * The same key is used by start to write the entity and by the entity property to read it
         * back as a Parcelable.
         */
        private const val KEY_ENTITY = "KEY_ENTITY"

        fun start(activity: Activity, entity: DeviceVersionEntity) {
            val intent = Intent(activity, DeviceVersionUpgradeActivity::class.java)
            intent.putExtra(KEY_ENTITY, entity)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_version_upgrade)

        showVersionInfo()
        setupNavigation()
    }

    // UI component setup

    private fun setupNavigation() {
        findViewById<AppCompatButton>(ViewIds.confirm_btn).setDebounceClickListener {
            // Each tap calls observeUpgrade, which starts a new request with its own observer. The
            // debounce only limits how fast taps arrive.
            observeUpgrade(entity!!.deviceId, entity!!.latestVersion, entity!!.latestVersionUrl)
        }
    }

    // ViewModel

    private val viewModel: DeviceControlViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceControlViewModel::class.java)
    }

    /**
     * Lazy, so the Intent is read once, on first access in showVersionInfo.
     */
    private val entity: DeviceVersionEntity? by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getParcelableExtra<DeviceVersionEntity>(KEY_ENTITY) as DeviceVersionEntity
    }

    private fun observeUpgrade(deviceId: Long, version: String, url: String) {
        // Each state replaces the placeholder and toolbar title. Only a failure also shows a toast.
        viewModel.upgradeDeviceVersion(deviceId, version, url).observe(this, Observer {
            // The three checks are separate ifs, so each emitted state is tested against all
            // three. A state matches whichever of them return true.
            if (it.isLoading()) {
                PlaceholderManager.show(contentContainer, 6)
                toolbarView.setTitle(R.string.placeholder_upgrading_title)
            }
            if (it.isSuccess()) {
                PlaceholderManager.show(contentContainer, 7)
                toolbarView.setTitle(R.string.placeholder_upgrade_success_title)
            }
            if (it.isFailure()) {
                PlaceholderManager.show(contentContainer, 8)
                toolbarView.setTitle(R.string.placeholder_upgrade_failed_title)
                ResultFeedback.showResultToast(it)
            }
        })
    }

    // Display logic

    private fun showVersionInfo() {
        // The null branch shows placeholder 1 and leaves the text views unbound. Otherwise the
        // placeholder is hidden and the version and upgrade text are filled in.
        if (entity == null) {
            PlaceholderManager.show(contentContainer, 1)
        } else {
            PlaceholderManager.hide(contentContainer)

            // Bind version
            findViewById<AppCompatTextView>(ViewIds.version_tv).text = entity?.latestVersion

            // Bind upgrade
            findViewById<AppCompatTextView>(ViewIds.upgrade_tv).text = entity?.latestVersionContent
        }
    }
}
