/*
 * Declares suspend calls that send firmware-upgrade and Wi-Fi-connect commands for a device id,
 * each naming a stored file by path and storeName.
 */
package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.result.CResult

interface FileUploadApi {

    suspend fun sendFirmwareUpgradeCommand(
        id: Long,
        path: String,
        storeName: String
    ): CResult<Unit>

    suspend fun sendConnectWifiCommand(
        id: Long,
        path: String,
        storeName: String
    ): CResult<Unit>
}
