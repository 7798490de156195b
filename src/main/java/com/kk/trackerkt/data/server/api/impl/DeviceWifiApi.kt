/*
 * Implements GeofenceApi's saved Wi-Fi calls by building a request object, sending it through the
 * injected WifiApi inside withToken, and adapting the CResult. Remove and update drop the response
 * body with withEmptyData. A query runs through mapIfSuccess, then SavedWifiMapper, which turns
 * the device's server entries into DeviceWifiEntity objects.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.api.GeofenceApi
import com.kk.trackerkt.data.server.coroutine.withToken
import com.kk.trackerkt.data.server.request.QuerySavedWifiRequest
import com.kk.trackerkt.data.server.request.RemoveSavedWifiRequest
import com.kk.trackerkt.data.server.request.UpdateSavedWifiRequest
import com.kk.trackerkt.data.model2.DeviceWifiResult
import com.kk.trackerkt.data.server.service.WifiApi
import javax.inject.Inject

class DeviceWifiApi @Inject constructor(
    private val deviceWifiService: WifiApi
) : GeofenceApi {

    override suspend fun removeFromSavedWifi(accountId: Long, bssid: String): CResult<Unit> {
        return withToken {
            deviceWifiService.deleteWifi(RemoveSavedWifiRequest(accountId, bssid))
        }.withEmptyData()
    }

    override suspend fun updateSavedWifi(
        accountId: Long, wifi: DeviceWifiEntity
    ): CResult<Unit> {
        return withToken {
            deviceWifiService.updateWifi(UpdateSavedWifiRequest(accountId, wifi))
        }.withEmptyData()
    }

    override suspend fun querySavedWifiList(
        deviceId: Long
    ): CResult<List<DeviceWifiEntity>> {
        return withToken {
            // The same deviceId is sent in the request and is also handed to SavedWifiMapper as
            // the key to read from the response map.
            deviceWifiService.getWifiList(QuerySavedWifiRequest(deviceId))
        }.mapIfSuccess(EmptyWifiMapProvider).mapData(SavedWifiMapper(deviceId))
    }

    /**
     * A stateless function object given to mapIfSuccess that returns an empty map keyed by id
     * strings.
     */
    private object EmptyWifiMapProvider : () -> Map<String, List<DeviceWifiResult>> {
        override fun invoke(): Map<String, List<DeviceWifiResult>> = emptyMap()
    }

    // The server returns the saved Wi-Fi list keyed by the device id as a string.
    private class SavedWifiMapper(
        private val accountId: Long
    ) : (Map<String, List<DeviceWifiResult>>) -> List<DeviceWifiEntity> {

        override fun invoke(map: Map<String, List<DeviceWifiResult>>): List<DeviceWifiEntity> {
            // The key is the id's decimal string, so 42 becomes "42". A missing key gives an empty
            // list rather than null, and decryptedPassword is copied into unencryptedPassword.
            return map[accountId.toString()].orEmpty().map {
                DeviceWifiEntity(
                    bssid = it.bssid,
                    name = it.name,
                    nickName = it.nickName,
                    unencryptedPassword = it.decryptedPassword,
                    needPassword = it.needPassword
                )
            }
        }
    }
}
