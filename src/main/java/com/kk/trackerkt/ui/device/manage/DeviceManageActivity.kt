/*
 * Shows three sections for device management: pending bind requests, devices the user owns, and
 * accounts bound as assistants. It drives the dialogs and view-model calls that accept or refuse
 * requests, transfer devices, clear data and unbind. Each server call returns a LiveData that is
 * observed with this activity as lifecycle owner, and its result is shown through ResultFeedback
 * or a toast. applyList and ownerList are replaced only by reloadAll. The transfer and clear flows
 * first reload one device's users into assistList and re-render. renderLists is the single place
 * that pushes the lists into the adapters.
 */
package com.kk.trackerkt.ui.device.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tracker.R
import app.log.warn
import com.kk.trackerkt.data.model.DeviceBindUserEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.model.MessageApplyBindEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.device.manage.adapter.DeviceManageApplyAdapter
import com.kk.trackerkt.ui.device.manage.adapter.DeviceManageAssistAdapter
import com.kk.trackerkt.ui.device.manage.adapter.DeviceManageOwnerAdapter
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import com.kk.trackerkt.viewmodel.EventViewModel
import kotlinx.android.synthetic.main.cli_activity_device_manager.*
import kotlin.LazyThreadSafetyMode

class DeviceManageActivity : BaseToolbarActivity() {

    companion object {
        /**
         * Launches the screen with a plain intent that carries no extras, so everything shown is
         * fetched after onCreate.
         */
        fun start(activity: Activity) =
            activity.startActivity(
                Intent(activity, DeviceManageActivity::class.java)
            )
    }

    // ── ViewModel ──────────────────────────────────────────────
    private val deviceManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Each view model is created on first use without synchronization. This holds because
        // every access happens on the main thread, from lifecycle callbacks and LiveData
        // observers.
        getViewModel(this, DeviceManagerViewModel::class.java)
    }
    private val deviceProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceProfileViewModel::class.java)
    }
    private val eventViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, EventViewModel::class.java)
    }

    // ── RecyclerView Adapters ──────────────────────────────────
    private val ownerAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // Takes the activity, unlike the other two adapters; its transfer and unbind callbacks are
        // set in setupNavigation.
        DeviceManageOwnerAdapter(this)
    }
    private val assistAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DeviceManageAssistAdapter()
    }
    private val applyAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DeviceManageApplyAdapter()
    }

    /**
     * renderLists clears this set and then fills it, so no stale ids carry over between renders;
     * the result is handed to ownerAdapter.
     */
    private val selectedUserIds = HashSet<Long>()
    /**
     * These fields hold the latest data for each section. reloadAll replaces them with fresh
     * copies, while the transfer, clear and unbind flows edit assistList in place and re-render.
     */
    private var applyList = arrayListOf<MessageApplyBindEntity>()
    private var ownerList = arrayListOf<DeviceEntity>()
    private var assistList = arrayListOf<DeviceBindUserEntity>()

    private fun setupNavigation() {
        // Both events reload all three lists; the only other triggers for reloadAll are its own
        // retry action and a successful accept or refuse.
        eventViewModel.deviceChangedEvent().observe(this) { reloadAll() }
        eventViewModel.bindChangedEvent().observe(this) { reloadAll() }

        applyAdapter.agreeCallback = { entity, /*index*/ _ ->
            handleApply(true, entity)
        }
        applyAdapter.refuseCallback = { entity, /*index*/ _ ->
            handleApply(false, entity)
        }
        // Owner rows offer two actions. Transfer goes through a user refresh and a picker, while
        // unbind takes the wearer flow in onWearerClick.
        ownerAdapter.transferCallback = { entity, /*index*/ _ ->
            refreshUsersAndChooseTarget(entity)
        }
        ownerAdapter.unbindCallback = { entity, /*index*/ _ ->
            onWearerClick(entity)
        }
        // Assistant rows open a confirmation dialog that ends in unbindDevice for that single
        // account.
        assistAdapter.unbindCallback = { entity, /*index*/ _ ->
            showWearerActions(entity)
        }
    }

    /**
     * Runs first in onCreate, so each section has its own vertical layout manager and adapter
     * before any data arrives.
     */
    private fun initRecyclerViews() {
        findViewById<RecyclerView>(R.id.apply_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@DeviceManageActivity)
            adapter = applyAdapter
        }
        findViewById<RecyclerView>(R.id.owner_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@DeviceManageActivity)
            adapter = ownerAdapter
        }
        findViewById<RecyclerView>(R.id.assist_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@DeviceManageActivity)
            adapter = assistAdapter
        }
    }

    // ── Observers ──────────────────────────────────────────────
    private fun observeRefresh() {
        // The result only drives feedback here and never fills the lists. The retry action calls
        // this method again, which calls tryRefreshDeviceList anew and adds a new observer.
        deviceManagerViewModel.tryRefreshDeviceList().observe(this) { result ->
            ResultFeedback.showResult(result, contentContainer) {
                observeRefresh()
            }
        }
    }

    // ── Data operations ────────────────────────────────────────
    private fun reloadAll() {
        // Fetches a Triple of requests, owned devices and assistant users. Each part is copied
        // into a new ArrayList, so the later removeIf and addAll edits on assistList leave the
        // result's own lists untouched.
        deviceManagerViewModel.loadAll()
            .observe(this) { result ->
                ResultFeedback.showResult(result, contentContainer) {
                    reloadAll()
                }
                // On failure the three lists keep their previous contents.
                if (result.isSuccess) {
                    applyList = ArrayList(result.data.first)
                    ownerList = ArrayList(result.data.second)
                    assistList = ArrayList(result.data.third)
                    renderLists(applyList, ownerList, assistList)
                }
            }
    }

    private fun handleApply(agree: Boolean, entity: MessageApplyBindEntity) {
        // Accepting and refusing share one call, told apart by agree. A success reloads all three
        // lists from the server rather than editing them locally.
        deviceManagerViewModel.handleApply(entity.requestId, agree)
            .observe(this) { result ->
                ResultFeedback.showResultStatus(result, contentContainer)
                if (result.isSuccess) reloadAll()
            }
    }

    // ── Transfer ───────────────────────────────────────────────
    private fun refreshUsersAndChooseTarget(device: DeviceEntity) {
        // Only guardianship devices can be transferred; any other device just logs a warning and
        // no dialog is shown.
        if (device.isGuardianship) {
            val deviceId = device.deviceId
            deviceManagerViewModel.loadUsers(deviceId)
                .observe(this) { result ->
                    ResultFeedback.showResultToast(result)
                    if (result.isSuccess) {
                        // Replaces this device's assistant entries with the fresh ones, then sorts
                        // them newest bindTime first. Example: assistList [A on device 1, B on
                        // device 2] and a reply [C, D] for device 1 leaves B, C and D ordered by
                        // bindTime, with A gone.
                        assistList.removeIf { it.deviceId == deviceId }
                        assistList.addAll(result.data)
                        assistList.sortByDescending { it.bindTime }
                        renderLists(applyList, ownerList, assistList)
                        // The picker reads assistList, so it runs after the merge above to list
                        // the refreshed users.
                        chooseTransferTarget(device)
                    }
                }
        } else warn("entity has no guardianship, must be something wrong")
    }

    private fun chooseTransferTarget(device: DeviceEntity) {
        val deviceId = device.deviceId
        val accountList = assistList.filter { it.deviceId == deviceId }
        // With no bound users there is nobody to transfer to, so only a warning is logged.
        if (accountList.isEmpty()) {
            warn("accountList is empty, must be something wrong")
        } else {
            DialogHelper.showTransferDeviceDialog(supportFragmentManager, accountList) { user ->
                confirmTransfer(device, user)
            }
        }
    }

    private fun confirmTransfer(device: DeviceEntity, user: DeviceBindUserEntity) {
        // Asks for a second confirmation that shows the chosen account's name; only its confirm
        // action sends the transfer.
        DialogHelper.showNamedDeviceDialog(this, supportFragmentManager, user.accountName) {
            applyTransfer(device, user)
        }
    }

    private fun applyTransfer(device: DeviceEntity, user: DeviceBindUserEntity) {
        val deviceId = device.deviceId
        val accountId = user.accountId
        deviceManagerViewModel.transferDevice(deviceId, accountId)
            .observe(this) { result ->
                ResultFeedback.showResultStatus(result, contentContainer)
                // Success only shows a toast; the lists are neither changed nor reloaded here.
                if (result.isSuccess) ToastHelper.showToastResource(R.string.transfer_request_sent)
            }
    }

    // ── Unbind ─────────────────────────────────────────────────
    private fun unbindDevice(deviceId: Long, accountId: Long) {
        // On success only the matching device and account pair is removed locally and the lists
        // are re-rendered, with no reload from the server.
        deviceManagerViewModel.unbindDevice(deviceId, accountId)
            .observe(this) { result ->
                ResultFeedback.showResultStatus(result, contentContainer)
                if (result.isSuccess) {
                    ToastHelper.showToastResource(R.string.unbind_successfully)
                    assistList.removeIf { it.accountId == accountId && it.deviceId == deviceId }
                    renderLists(applyList, ownerList, assistList)
                }
            }
    }

    private fun unbindUser(device: DeviceEntity, user: DeviceBindUserEntity?) {
        val deviceId = device.deviceId
        // A null user unbinds every user of the device. Both branches return a LiveData, so the
        // if-else expression is observed once.
        if (null == user) {
            deviceManagerViewModel.unbindAllUsers(deviceId)
        } else {
            deviceManagerViewModel.unbindUser(deviceId, user.accountId)
        }.observe(this) { result ->
            ResultFeedback.showResultStatus(result, contentContainer)
            // Neither branch edits the local lists.
            if (result.isSuccess) ToastHelper.showToastResource(R.string.unbind_user_successfully)
        }
    }

    // ── Clear data ─────────────────────────────────────────────
    private fun handleClearData(clear: Boolean, device: DeviceEntity) {
        // With clear set, the data is cleared first and the unbind step follows only on success,
        // so a failed clear stops the chain. Without it, clearing is skipped.
        if (clear) {
            deviceProfileViewModel.clearDeviceData(device.deviceId)
                .observe(this) { result ->
                    ResultFeedback.showResultStatus(result, contentContainer)
                    if (result.isSuccess) {
                        chooseUserToUnbind(device)
                    }
                }
        } else chooseUserToUnbind(device)
    }

    private fun chooseUserToUnbind(device: DeviceEntity) {
        val deviceId = device.deviceId
        // With no bound users the device is unbound from all users at once. Otherwise the user
        // picks one account in the same dialog used for transfers.
        val accountList = assistList.filter { it.deviceId == deviceId }
        if (accountList.isEmpty()) {
            unbindUser(device, null)
        } else {
            DialogHelper.showTransferDeviceDialog(supportFragmentManager, accountList) { user ->
                unbindUser(device, user)
            }
        }
    }

    private fun confirmClearData(device: DeviceEntity) {
        if (device.isGuardianship) {
            val deviceId = device.deviceId
            val accountList = assistList.filter { it.deviceId == deviceId }
            // content1 is used when no users are bound to the device, content2 otherwise; a
            // non-guardianship device gets no dialog.
            val contentId = if (accountList.isEmpty()) {
                R.string.clear_data_dialog_content1
            } else R.string.clear_data_dialog_content2
            DialogHelper.showClearDataDialog(supportFragmentManager, contentId) { clear ->
                handleClearData(clear, device)
            }
        }
    }

    private fun refreshUsersAndConfirmClear(device: DeviceEntity) {
        if (device.isGuardianship) {
            val deviceId = device.deviceId
            // Same refresh and merge as refreshUsersAndChooseTarget, but failures show in the
            // content container instead of a toast. A non-guardianship device is ignored without
            // logging.
            deviceManagerViewModel.loadUsers(deviceId)
                .observe(this) { result ->
                    ResultFeedback.showResultStatus(result, contentContainer)
                    if (result.isSuccess) {
                        assistList.removeIf { it.deviceId == deviceId }
                        assistList.addAll(result.data)
                        assistList.sortByDescending { it.bindTime }
                        renderLists(applyList, ownerList, assistList)
                        confirmClearData(device)
                    }
                }
        }
    }

    // ── Dialog helpers (event wiring) ──────────────────────────
    private fun onWearerClick(device: DeviceEntity) {
        // A non-guardianship device confirms against the wearer's name, which is null when
        // wearerEntity is absent, and then unbinds all users. A guardianship device goes through
        // the refresh and clear-data flow.
        if (!device.isGuardianship) {
            val wearerName = device.wearerEntity?.wearerName
            DialogHelper.showWearerDescDialog(this, supportFragmentManager, wearerName) {
                unbindUser(device, null)
            }
        } else refreshUsersAndConfirmClear(device)
    }

    private fun showWearerActions(user: DeviceBindUserEntity) {
        // Confirming unbinds only this entry's account from its device.
        DialogHelper.showWearerDeviceDialog(
            this, supportFragmentManager,
            user.accountName,
            user.wearerName
        ) { unbindDevice(user.deviceId, user.accountId) }
    }

    // ── UI rendering ───────────────────────────────────────────
    private fun renderLists(
        apply: List<MessageApplyBindEntity>,
        owner: List<DeviceEntity>,
        assist: List<DeviceBindUserEntity>,
    ) {
        // When all three lists are empty the placeholder is shown, and the section views are left
        // as they were.
        if (apply.isEmpty() && owner.isEmpty() && assist.isEmpty()) {
            PlaceholderManager.show(contentContainer, 2)
        } else {
            PlaceholderManager.hide(contentContainer)
            root_view.isVisible = true

            selectedUserIds.clear()
            // Collects the deviceId of each assistant entry; repeated ids collapse because this is
            // a set.
            assist.forEach { selectedUserIds.add(it.deviceId) }

            // Each section hides its title and list when empty. The adapter is not cleared, so it
            // keeps its old rows while hidden.
            if (apply.isEmpty()) {
                apply_title_tv.isVisible = false
                apply_recycler_view.isVisible = false
            } else {
                apply_title_tv.isVisible = true
                apply_recycler_view.isVisible = true
                // toMutableList gives the adapter its own copy, so later in-place edits to the
                // lists reach the screen only through another renderLists call.
                applyAdapter.setNewData(apply.toMutableList())
            }

            if (owner.isEmpty()) {
                owner_title_tv.isVisible = false
                owner_recycler_view.isVisible = false
            } else {
                owner_title_tv.isVisible = true
                owner_recycler_view.isVisible = true
                ownerAdapter.updateDevices(owner, selectedUserIds)
            }

            if (assist.isEmpty()) {
                assist_title_tv.isVisible = false
                assist_recycler_view.isVisible = false
            } else {
                assist_title_tv.isVisible = true
                assist_recycler_view.isVisible = true
                assistAdapter.setNewData(assist.toMutableList())
            }
        }
    }

    // ── Lifecycle ──────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        // Views and adapters are set up and the callbacks wired before the first refresh is
        // observed.
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.cli_activity_device_manager)
        initRecyclerViews()
        setupNavigation()
        observeRefresh()
    }
}
