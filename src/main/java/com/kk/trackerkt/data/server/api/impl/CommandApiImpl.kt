/*
 * Implements FileUploadApi by turning each call into a CommandRequest from one of its factory
 * functions. It sends that request through the injected DeviceCommandApi inside
 * handleActionResponse, then reduces the response to CResult<Unit> with toUnitResult. Apart from
 * the injected service, no state is kept, so the two commands are independent of each other.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.api.FileUploadApi
import com.kk.trackerkt.data.server.request.CommandRequest
import com.kk.trackerkt.data.server.coroutine.handleActionResponse
import com.kk.trackerkt.data.server.service.DeviceCommandApi
import javax.inject.Inject

class CommandApiImpl @Inject constructor(
    private val commandService: DeviceCommandApi
) : FileUploadApi {

    /**
     * requestName is sent as the Wi-Fi's identification (bssid) and dataBase64 as its password;
     * named arguments keep that mapping fixed.
     */
    override suspend fun sendConnectWifiCommand(deviceId: Long, requestName: String, dataBase64: String): CResult<Unit> {
        return handleActionResponse {
            commandService.sendCommand(
                CommandRequest.createLoginCommand(
                    deviceId = deviceId,
                    identification = requestName,
                    password = dataBase64
                )
            )
        }.toUnitResult()
    }

    /**
     * Here requestName goes out as firmwareVersion and dataBase64 as url, so the same parameter
     * pair means different things per command.
     */
    override suspend fun sendFirmwareUpgradeCommand(deviceId: Long, requestName: String, dataBase64: String): CResult<Unit> {
        return handleActionResponse {
            commandService.sendCommand(
                CommandRequest.createUpgradeCommand(
                    deviceId = deviceId,
                    firmwareVersion = requestName,
                    url = dataBase64
                )
            )
        }.toUnitResult()
    }

}
