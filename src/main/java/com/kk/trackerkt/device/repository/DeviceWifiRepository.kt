/*
 * Provides Wi-Fi operations for a device: saved home Wi-Fi calls pass straight to the GeofenceApi,
 * and the connected Wi-Fi is read from the local DeviceDao under the current account id.
 * Connecting sends a command through FileUploadApi and then waits up to 30 seconds for the
 * device's feedback push message, matched to the device by its number. A temporary
 * FeedBackAckHandler is registered with PushSDKWrapper for that wait and unregistered when the
 * matching reply arrives, when the send fails, or on timeout. On success the new Wi-Fi is stored
 * in the DeviceDao and the home Wi-Fi changed event is posted.
 */
package com.kk.trackerkt.device.repository

import app.log.withTag
import com.kk.trackerkt.R
import com.kk.trackerkt.data.database.dao.DeviceDao
import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.model.WifiEntity
import com.kk.trackerkt.data.push.PushSDKWrapper
import com.kk.trackerkt.messagehandler.FeedBackAckHandler
import com.kk.trackerkt.message.FeedBackMessage
import com.kk.trackerkt.data.result.ActionSource
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.PlanRepository
import com.kk.trackerkt.data.server.api.FileUploadApi
import com.kk.trackerkt.data.server.api.GeofenceApi
import com.kk.trackerkt.data.util.TokenProvider
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import javax.inject.Inject

class DeviceWifiRepository @Inject constructor(
    private val eventRepository: ActionSource,
    private val deviceDao: DeviceDao,
    private val deviceWifiApi: GeofenceApi,
    private val commandApi: FileUploadApi
) : PlanRepository {

    companion object {
        private val TAG = "Data-${DeviceWifiRepository::class.java.simpleName}"
    }

    override suspend fun removeFromHomeWifi(id: Long, name: String): CResult<Unit> {
        return deviceWifiApi.removeFromSavedWifi(id, name)
    }

    override suspend fun updateHomeWifi(id: Long, entity: DeviceWifiEntity): CResult<Unit> {
        return deviceWifiApi.updateSavedWifi(id, entity)
    }

    override suspend fun queryHomeWifiList(id: Long): CResult<List<DeviceWifiEntity>> {
        return deviceWifiApi.querySavedWifiList(id)
    }

    override suspend fun queryDeviceConnectedWifi(deviceId: Long): CResult<WifiEntity> {
        val accountId = TokenProvider.instance.accountId
        val wifi = deviceDao.loadConnectedWifi(accountId, deviceId)
        // When no Wi-Fi is stored for this account and device, an empty WifiEntity is returned, so
        // this call never reports failure.
        return CResult.success(wifi ?: WifiEntity())
    }

    override suspend fun connectToWifi(
        deviceId: Long,
        bssid: String,
        wifiName: String,
        password: String
    ): CResult<Unit> {
        val accountId = TokenProvider.instance.accountId
        // It is assigned inside the block below, which runs at once before suspending, so it is
        // set by the time the timeout branch unregisters it.
        lateinit var processor: FeedBackAckHandler
        // waits for the device's feedback message; null when it does not arrive in time
        val finalResult = withTimeoutOrNull(30000L) {
            suspendCancellableCoroutine<CResult<Unit>> { emitter ->
                processor = object : FeedBackAckHandler() {
                    override fun onProcess(message: FeedBackMessage) {
                        val handler = this
                        GlobalScope.launch(Dispatchers.IO) {
                            val resultDeviceId =
                                deviceDao.getDeviceIdByNo(accountId, message.deviceNo)
                            // Feedback for another device is ignored and the handler stays
                            // registered, so the wait continues for this device's reply.
                            if (resultDeviceId != deviceId) return@launch
                            TAG.withTag().debug("received connect wifi result, deviceId = %d", deviceId)
                            PushSDKWrapper.instance.unregisterProcessor(handler)
                            // An off command state counts as success: the new bssid, name and
                            // password are stored as the connected Wi-Fi before the waiting call
                            // resumes.
                            if (message.isCmdStateOff) {
                                val wifi = WifiEntity(
                                    bssid = bssid,
                                    wifiName = wifiName,
                                    wifiPassword = password
                                )
                                deviceDao.updateConnectedWifi(accountId, deviceId, wifi)
                                eventRepository.getHomeWifiChangedEvent().post(null)
                                emitter.resume(CResult.success(Unit))
                            }
                            if (message.isCmdStateOn) {
                                // Error 2001 gets its own message; every other failed state shows
                                // the generic connect failure.
                                val resId = if (message.isErrorCode2001)
                                    R.string.error_code_2001
                                else
                                    R.string.device_connect_wifi_failed
                                emitter.resume(CResult.failure(resId))
                            }
                        }
                    }
                }
                // Registered before the command is sent so that a reply arriving right after the
                // send is still caught.
                PushSDKWrapper.instance.registerProcessor(processor)

                TAG.withTag().debug("waiting for connect wifi result, deviceId = %d", deviceId)

                // The send runs in GlobalScope on the IO dispatcher while this coroutine stays
                // suspended on the emitter.
                GlobalScope.launch(Dispatchers.IO) {
                    val cmdResult = commandApi.sendConnectWifiCommand(deviceId, bssid, password)
                    // A successful send counts as sent, and the outcome then comes from the
                    // feedback message. Any other result ends the wait at once with that failure.
                    if (cmdResult.isSuccess) {
                        TAG.withTag().debug("send connect wifi command success, deviceId = %d", deviceId)
                    } else {
                        TAG.withTag().debug("send connect wifi command failed, deviceId = %d", deviceId)
                        PushSDKWrapper.instance.unregisterProcessor(processor)
                        emitter.resume(CResult.failedFrom(cmdResult))
                    }
                }
            }
        }
        // Null means 30000 ms passed with no resume, so the handler is removed here and the
        // timeout message is returned.
        return if (finalResult == null) {
            TAG.withTag().debug("wait for connect wifi result timeout, deviceId = %d", deviceId)
            PushSDKWrapper.instance.unregisterProcessor(processor)
            CResult.failure(R.string.device_cmd_timeout)
        } else {
            finalResult
        }
    }

}
