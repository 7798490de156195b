/*
 * Serves device binding, transfer and listing requests for the logged-in account by combining a
 * remote command API with a local device table. An observer registered at construction tracks the
 * logged-in account id, swaps the observed per-account device list and re-arms a first-load flag.
 * queryDeviceList reads that flag and the observed list to choose between the local table and the
 * server. Server lists that arrive successfully are stamped with the account id and written to the
 * table, and transfer, owner unbind and refresh also post a device-list-changed event.
 * tryRefreshDeviceList coalesces concurrent refreshes into one shared job guarded by a lock.
 */
package com.kk.trackerkt.device.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.log.withTag
import com.kk.trackerkt.data.database.dao.AccountDao
import com.kk.trackerkt.data.database.dao.DeviceDao
import com.kk.trackerkt.data.model.DeviceBindEntity
import com.kk.trackerkt.data.model.DeviceBindStateEntity
import com.kk.trackerkt.data.model.DeviceBindUserEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.result.ActionSource
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.DetailRepository
import com.kk.trackerkt.data.server.api.DeviceCommandApi
import com.kk.trackerkt.data.util.TokenProvider
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import javax.inject.Inject

class DeviceManagerRepository @Inject constructor(
    private val eventRepository: ActionSource,
    private val accountDao: AccountDao,
    private val deviceDao: DeviceDao,
    private val deviceManagerApi: DeviceCommandApi,
) : DetailRepository {

    companion object {
        /**
         * Shared with DeviceListLogger so both write under one tag.
         */
        internal val LOG_TAG: String = "Data-${DeviceManagerRepository::class.java.simpleName}"
    }

    /**
     * Id of the logged-in account, 0 while none is; written by the account observer and read by
     * suspend calls that may run on other threads.
     */
    @Volatile
    private var accountId: Long = 0
    /**
     * Database list for the current account, observed by DeviceListLogger; its latest value
     * decides whether queryDeviceList may skip the server.
     */
    private var deviceListSource: LiveData<List<DeviceEntity>>? = null
    /**
     * Shared in-flight refresh, or null; read and written only inside synchronized(lock).
     */
    private var refreshJob: Deferred<CResult<Unit>>? = null
    @Volatile
    private var firstLoad: Boolean = true
    private val lock = Any()

    init {
        // Registered forever with no removal, so it stays active as long as the repository does.
        accountDao.getLoggedInAccountIdLive().observeForever(object : Observer<Long?> {
            private val deviceListObserver = DeviceListLogger
            override fun onChanged(value: Long?) {
                // Logout clears the id and detaches the logger so no earlier account's list stays
                // observed.
                if (value == null) {
                    withTag(LOG_TAG).debug("accountId is null, maybe user is logout")
                    accountId = 0
                    deviceListSource?.also {
                        withTag(LOG_TAG).debug("Previous DBSource is exist, remove observer from previous DBSource")
                        it.removeObserver(deviceListObserver)
                    }
                    deviceListSource = null
                    return
                }
                // Repeated emissions of the same id keep the current source and leave firstLoad
                // untouched.
                if (accountId == value) {
                    withTag(LOG_TAG).debug("accountId is not changed, do nothing")
                    return
                }
                firstLoad = true
                withTag(LOG_TAG).debug("accountId is changed, reload DeviceEntity by new accountId(%d)", value)
                accountId = value
                // Detach from the old account's list before observing the new one, so only one
                // source feeds the logger.
                deviceListSource?.also {
                    withTag(LOG_TAG).debug("Previous DBSource is exist, remove observer from previous DBSource")
                    it.removeObserver(deviceListObserver)
                }
                deviceListSource = null
                deviceListSource = deviceDao.getDeviceListLive(value).also {
                    it.observeForever(deviceListObserver)
                }
            }
        })
    }

    override suspend fun handleBindDeviceApply(userId: Long, deviceId: Long, subscribed: Boolean): CResult<Unit> {
        return deviceManagerApi.handleBindDeviceApply(userId, deviceId, subscribed)
    }

    override suspend fun queryDeviceBindState(code: String): CResult<DeviceBindStateEntity> {
        return deviceManagerApi.queryDeviceBindState(code)
    }

    override suspend fun queryDeviceList(): CResult<List<DeviceEntity>> {
        // The cache path needs a successful server load plus at least one device in the observed
        // list. Right after login firstLoad is true and the server is queried; a later call with
        // three cached devices reads the table instead, while an empty table goes back to the
        // server.
        if (!firstLoad && deviceListSource?.value?.isNotEmpty() == true) {
            return CResult.success(deviceDao.getDeviceList(accountId))
                .mapIfSuccess(EmptyDeviceListProvider)
        }
        if (firstLoad) {
            withTag(LOG_TAG).debug("Request device list from server after login")
        } else {
            withTag(LOG_TAG).debug("The cache of device list is empty, request it from server")
        }
        // Snapshot, so the fetched entities are stamped and stored under the account current when
        // the call began, even if it changes mid-request.
        val accountId = this.accountId
        return deviceManagerApi.queryDeviceList()
            .suspendMapIfSuccess {
                // Cleared only on success, so a failed first load retries the server next time.
                firstLoad = false
                it.forEach { entity -> entity.accountId = accountId }
                // Replaces the account's stored list with the fetched one.
                deviceDao.insertOrUpdateDeviceListAfterDelete(accountId, it)
                it
            }
    }

    override suspend fun applyBindDevice(code: String): CResult<Unit> {
        return deviceManagerApi.applyBindDevice(code)
    }

    override suspend fun transferDeviceTo(deviceId: Long, sharingTokenId: Long, targetAccountId: Long): CResult<Unit> {
        // Read before the request so the local update targets the account that issued the
        // transfer.
        val currentTime = TokenProvider.instance.accountId
        return deviceManagerApi.transferDeviceTo(deviceId, sharingTokenId, targetAccountId)
            .suspendMapIfSuccess {
                // Only after the server accepts is the local row marked as no longer under this
                // account's guardianship and listeners notified.
                deviceDao.updateGuardianship(currentTime, deviceId, false)
                eventRepository.getDeviceListChangedEvent().post(null)
            }
    }

    override suspend fun unbindOwnerDevice(deviceId: Long): CResult<Unit> {
        val currentTime = TokenProvider.instance.accountId
        return deviceManagerApi.unbindOwnerDevice(deviceId)
            .suspendMapIfSuccess {
                // Removes the local row only once the server confirms the unbind.
                deviceDao.deleteDevice(currentTime, deviceId)
                eventRepository.getDeviceListChangedEvent().post(null)
            }
    }

    override suspend fun unbindAssistDevice(deviceId: Long, sharingTokenId: Long, settings: Long): CResult<Unit> {
        return deviceManagerApi.unbindAssistDevice(deviceId, sharingTokenId, settings)
    }

    override suspend fun bindDevice(code: String): CResult<DeviceBindEntity> {
        return deviceManagerApi.bindDevice(code)
            .suspendMapIfSuccess {
                withTag(LOG_TAG).debug("tryRefreshDeviceList() after bind device success")
                // Awaits the refresh but ignores its result, so a failed refresh does not turn a
                // successful bind into a failure.
                tryRefreshDeviceList()
                it
            }
    }

    override suspend fun queryDeviceAssistUserList(deviceId: Long): CResult<List<DeviceBindUserEntity>> {
        val accountId = this.accountId
        return deviceManagerApi.queryDeviceBindUserList(deviceId)
            .suspendMapIfSuccess {
                // Drops the current account's own entry, leaving the other users bound to the
                // device.
                val list = it.filter { entity -> entity.accountId != accountId }
                // When no local wearer row exists, the list is returned without deviceId and
                // wearerName filled in.
                deviceDao.getWearer(accountId, deviceId)?.also { wearer ->
                    list.forEach { entity ->
                        entity.deviceId = deviceId
                        entity.wearerName = wearer.wearerName
                    }
                }
                list
            }
    }

    override suspend fun queryDeviceAssistUserList(deviceIds: LongArray): CResult<List<DeviceBindUserEntity>> {
        val result: MutableList<DeviceBindUserEntity> = mutableListOf()
        // Queries run one after another; the first failure returns at once and discards what was
        // gathered, while an empty array yields success with an empty list.
        deviceIds.forEach {
            val r = queryDeviceAssistUserList(it)
            if (!r.isSuccess) {
                return CResult.failedFrom(r)
            }
            result.addAll(r.data)
        }
        return CResult.success(result)
    }

    override suspend fun queryDevice(deviceId: Long): CResult<DeviceEntity?> {
        // Goes through queryDeviceList, so it may hit the server; the data is null when no device
        // has that id.
        return queryDeviceList().mapData {
            it.find { deviceEntity -> deviceEntity.deviceId == deviceId }
        }
    }

    // Concurrent callers share one in-flight refresh.
    override suspend fun tryRefreshDeviceList(): CResult<Unit> {
        val job: Deferred<CResult<Unit>>
        synchronized(lock) {
            if (refreshJob == null) {
                withTag(LOG_TAG).debug("tryRefreshDeviceList, starting")
                refreshJob = GlobalScope.async(Dispatchers.IO) {
                    // Read when the job starts running, not when the refresh was requested.
                    val accountId = this@DeviceManagerRepository.accountId
                    deviceManagerApi.queryDeviceList()
                        .suspendMapIfSuccess {
                            it.forEach { entity -> entity.accountId = accountId }
                            deviceDao.insertOrUpdateDeviceListAfterDelete(accountId, it)
                            eventRepository.getDeviceListChangedEvent().post(null)
                        }
                        .withEmptyData()
                }
                // Clears the slot on success, failure or cancellation, so the next call starts a
                // new refresh.
                // Held locally, because the handler runs at once and nulls the field if the job has
                // already completed.
                job = refreshJob!!
                job.invokeOnCompletion {
                    synchronized(lock) {
                        withTag(LOG_TAG).debug("tryRefreshDeviceList, completed")
                        refreshJob = null
                    }
                }
            } else {
                withTag(LOG_TAG).debug("tryRefreshDeviceList, waiting for result")
                job = refreshJob!!
            }
        }
        // The starter and all waiters await the same Deferred and receive the same result; since
        // the job runs in GlobalScope, a cancelled caller does not cancel the shared refresh.
        return job.await()
    }
}
