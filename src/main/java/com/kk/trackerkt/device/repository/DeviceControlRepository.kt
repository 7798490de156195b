/*
 * Sends device control requests to the server API and, for firmware upgrades, waits for the
 * device's pushed feedback. Most methods pass straight through to DeviceApi.
 * queryDeviceVersionList adds the wearer icon and name from DeviceDao to each returned entry.
 * upgradeDeviceVersion registers an UpgradeResultListener with PushSDKWrapper before it sends the
 * command, so a fast reply is not missed. It then suspends until the listener, a failed send or a
 * 30-second timeout ends the wait, and each of these paths unregisters the processor.
 */
package com.kk.trackerkt.device.repository

import app.log.withTag
import com.kk.trackerkt.R
import com.kk.trackerkt.data.database.dao.DeviceDao
import com.kk.trackerkt.data.model.DeviceVersionEntity
import com.kk.trackerkt.data.push.PushSDKWrapper
import com.kk.trackerkt.message.FeedBackMessage
import com.kk.trackerkt.data.push.processor.MessageProcessor
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.ItemRepository
import com.kk.trackerkt.data.server.api.DeviceApi
import com.kk.trackerkt.data.server.api.FileUploadApi
import com.kk.trackerkt.data.util.TokenProvider
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import javax.inject.Inject

class DeviceControlRepository @Inject constructor(
    private val deviceDao: DeviceDao,
    private val deviceControlApi: DeviceApi,
    private val commandApi: FileUploadApi
) : ItemRepository {
    companion object {
        private val TAG = "Data-" + DeviceControlRepository::class.java.simpleName
    }

    override suspend fun setLightStatus(id: Long, enabled: Boolean): CResult<Unit> {
        return deviceControlApi.setLightStatus(id, enabled)
    }

    override suspend fun rebootDevice(id: Long): CResult<Unit> {
        return deviceControlApi.rebootDevice(id)
    }

    override suspend fun turnOnEmergencyMode(id: Long): CResult<Long> {
        return deviceControlApi.turnOnEmergencyMode(id)
    }

    override suspend fun queryDeviceVersionList(): CResult<List<DeviceVersionEntity>> {
        // TokenProvider.accountId is read once and passed as the first key of every DAO lookup
        // below.
        val expiredTime = TokenProvider.accountId
        // Entries are changed in place only when the call succeeds. A null list becomes an empty
        // one, and devices with no local wearer keep their server values.
        return deviceControlApi.queryDeviceVersionList().suspendMapIfSuccess {
            for (device in it.orEmpty()) {
                deviceDao.getWearer(expiredTime, device.deviceId)
                    ?.let { wearer ->
                        device.wearerIcon = wearer.wearerIcon
                        device.wearerName = wearer.wearerName
                    }
            }
            it.orEmpty()
        }
    }

    override suspend fun queryEmergencyModeRemainingTime(id: Long): CResult<Long> {
        return deviceControlApi.queryEmergencyModeRemainingTime(id)
    }

    override suspend fun shutDownDevice(id: Long): CResult<Unit> {
        return deviceControlApi.shutDownDevice(id)
    }

    override suspend fun upgradeDeviceVersion(id: Long, name: String, hash: String): CResult<Unit> {
        val expiredTime = TokenProvider.accountId
        // The processor is lateinit because it is built inside the suspending block, but the
        // timeout branch must also unregister it. It is assigned before anything suspends, so it
        // is set when the timeout fires.
        lateinit var processor: MessageProcessor
        // Resumed either by the pushed upgrade result or by a failed command send; null on timeout.
        return withTimeoutOrNull(30000) {
            suspendCancellableCoroutine<CResult<Unit>> {
                processor = UpgradeResultListener(it, expiredTime, id)
                PushSDKWrapper.registerProcessor(processor)
                withTag(TAG).debug("waiting for upgrade firmware result, deviceId = %d", id)
                // The send runs in its own coroutine after registration. On success it only logs,
                // because the real result arrives later through onProcess.
                GlobalScope.launch(Dispatchers.IO) {
                    val sendResult = commandApi.sendFirmwareUpgradeCommand(id, name, hash)
                    if (sendResult.isSuccess) {
                        withTag(TAG).debug("send upgrade firmware command success, deviceId = %d", id)
                    } else {
                        withTag(TAG).debug("send upgrade firmware command failed, deviceId = %d", id)
                        PushSDKWrapper.unregisterProcessor(processor)
                        it.resume(CResult.toFailure(sendResult))
                    }
                }
            }
        }
            ?: run {
                withTag(TAG).debug("wait for upgrade firmware result timeout, deviceId = %d", id)
                PushSDKWrapper.unregisterProcessor(processor)
                CResult.libError(R.string.device_cmd_timeout)
            }
    }

    /**
     * Ends the upgrade wait when a pushed FeedBackMessage's device number maps to the awaited
     * device id for the same account key.
     */
    private inner class UpgradeResultListener(private val continuation: Continuation<CResult<Unit>>,
                                              private val expiredTime: Long,
                                              private val deviceId: Long) : MessageProcessor() {
        override fun onProcess(message: FeedBackMessage) {
            // The DAO lookup runs on the IO dispatcher. Messages for other devices or unknown
            // numbers are ignored, and the listener stays registered for later messages.
            GlobalScope.launch(Dispatchers.IO) {
                val deviceId = deviceDao.getDeviceIdByNo(expiredTime, message.deviceNo)
                if (deviceId != null && deviceId == this@UpgradeResultListener.deviceId) {
                    withTag(TAG).debug("received upgrade firmware result, deviceId = %d", this@UpgradeResultListener.deviceId)
                    PushSDKWrapper.unregisterProcessor(this@UpgradeResultListener)
                    // Here isCmdStateOff resumes the caller with success and isCmdStateOn resumes
                    // it with an upgrade-failed error.
                    if (message.isCmdStateOff) {
                        continuation.resume(CResult.libSuccess(Unit))
                    }
                    if (message.isCmdStateOn) {
                        continuation.resume(CResult.libError(R.string.device_upgrade_failed))
                    }
                }
            }
        }
    }
}
