package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.AccountStatusEntity
import com.kk.trackerkt.data.model2.AccountLoginResult
import com.kk.trackerkt.data.model2.WxLoginResult
import com.kk.trackerkt.data.result.CResult

/**
 * Every call suspends and returns a CResult; callers must check it before using the value.
 */
interface DeviceApi2 {
    suspend fun syncDevices(): CResult<Unit>
    suspend fun fetchToken(): CResult<String>
    suspend fun fetchAccountInfo(accountId: String): CResult<AccountStatusEntity>
    suspend fun fetchHistory(id: String): CResult<AccountLoginResult>
    suspend fun fetchDeviceState(
        accountId: String,
        deviceId: String,
        type: String,
        model: String,
        version: String,
        status:Long,
        up:Int
    ): CResult<AccountLoginResult>
    /**
     * Takes the same seven arguments as fetchDeviceState, in the same order, plus dumpId and
     * config; keep the two lists aligned.
     */
    suspend fun uploadDeviceConfig(
        accountId: String,
        deviceId: String,
        type: String,
        model: String,
        version: String,
        status:Long,
        up:Int,
        dumpId:String,
        config:String
    ): CResult<AccountLoginResult>
    suspend fun deleteDevice(deviceId: String, userId: String): CResult<Unit>
    suspend fun resetDevice(): CResult<Unit>
    suspend fun bindDevice(deviceId: String, userId: String, deviceKey: String): CResult<Unit>
    /**
     * deviceKey may be null here, unlike bindDevice, where it is required.
     */
    suspend fun fetchDeviceDetail(deviceId: String, userId: String, deviceKey: String?): CResult<AccountLoginResult>
    suspend fun fetchStatus(deviceId: String, userId: String): CResult<AccountLoginResult>
    /**
     * accountId is a Long here, while other calls take it as a String.
     */
    suspend fun reportEvent(accountId: Long, deviceId: String, userId: String, key: String, eventCode: String, updateTime: Long, extra: Int, detail: String, payload: String): CResult<AccountLoginResult>
    /**
     * deviceId is an Int here and in countFailed, not the String used elsewhere in this interface.
     */
    suspend fun countPending(accountId: String, deviceId: Int): CResult<Int>
    suspend fun countFailed(accountId: String, deviceId: Int): CResult<Int>
    suspend fun fetchFirmwareInfo(model:String): CResult<WxLoginResult>
    suspend fun updateName(deviceId: String, name: String, status: Int): CResult<Unit>
}
