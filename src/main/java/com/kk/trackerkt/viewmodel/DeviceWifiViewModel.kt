package com.kk.trackerkt.viewmodel

import androidx.lifecycle.LiveData
import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.model.WifiEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.PlanRepository
import javax.inject.Inject

class DeviceWifiViewModel @Inject constructor(private val deviceWifiRepository: PlanRepository) : BaseViewModel() {

    /**
     * Writes the entry, then re-reads it with queryHomeWifiList so observers get the refreshed list. If
     * updateHomeWifi's result is not isSuccess(), that result goes out through CResult.toFailure and
     * no re-read happens.
     */
    private fun updateHomeWifi(planId: Long, wifi: DeviceWifiEntity) = suspend2LiveData {
        val updateResult = deviceWifiRepository.updateHomeWifi(planId, wifi)
        if (updateResult.isSuccess()) deviceWifiRepository.queryHomeWifiList(planId) else CResult.toFailure(updateResult)
    }

    fun addToHomeWifi(planId: Long, wifiInfo: WifiEntity) = updateHomeWifi(planId, DeviceWifiEntity(wifiInfo.bssid, wifiInfo.wifiName, wifiInfo.wifiName))

    fun removeFromHomeWifi(planId: Long, entity: DeviceWifiEntity) = suspend2LiveData {
        val removeResult = deviceWifiRepository.removeFromHomeWifi(planId, entity.bssid)
        if (removeResult.isSuccess()) deviceWifiRepository.queryHomeWifiList(planId) else CResult.toFailure(removeResult)
    }

    /**
     * Same call as removeFromHomeWifi, but it emits removeFromHomeWifi's own result and skips the
     * queryHomeWifiList re-read.
     */
    fun removeFromHomeWifiAndNoReturn(planId: Long, entity: DeviceWifiEntity) = suspend2LiveData { deviceWifiRepository.removeFromHomeWifi(planId, entity.bssid) }

    /**
     * queryHomeWifiList runs only if queryDeviceConnectedWifi's result isSuccess(). The first result that fails this check
     * stops the chain and becomes the failure, so the Pair is emitted only when both pass.
     */
    fun queryDeviceConnectedWifiAndHomeWifiList(planId: Long): LiveData<CResult<Pair<WifiEntity, List<DeviceWifiEntity>>>> = suspend2LiveData {
        val connectedWifi = deviceWifiRepository.queryDeviceConnectedWifi(planId)
        if (connectedWifi.isSuccess()) {
            val homeWifiList = deviceWifiRepository.queryHomeWifiList(planId)
            if (homeWifiList.isSuccess()) CResult.toSuccess(Pair(connectedWifi.getData(), homeWifiList.getData()))
            else CResult.toFailure(homeWifiList)
        } else CResult.toFailure(connectedWifi)
    }

    fun queryHomeWifiList(planId: Long) = suspend2LiveData { deviceWifiRepository.queryHomeWifiList(planId) }

    fun connectToWifi(planId: Long, wifiToConnect: DeviceWifiEntity) = suspend2LiveData { deviceWifiRepository.connectToWifi(planId, wifiToConnect.bssid, wifiToConnect.name, wifiToConnect.unencryptedPassword ?: "") }

    /**
     * updateHomeWifi runs only after connectToWifi's result isSuccess(), so a failing createPlan leaves
     * the stored list untouched.
     */
    fun connectToWifiAndSaveWifi(planId: Long, wifiToConnect: DeviceWifiEntity) = suspend2LiveData {
        val connectResult = deviceWifiRepository.connectToWifi(planId, wifiToConnect.bssid, wifiToConnect.name, wifiToConnect.unencryptedPassword ?: "")
        if (connectResult.isSuccess()) {
            val saveResult = deviceWifiRepository.updateHomeWifi(planId, wifiToConnect)
            if (saveResult.isSuccess()) deviceWifiRepository.queryHomeWifiList(planId)
            else CResult.toFailure(saveResult)
        } else CResult.toFailure(connectResult)
    }

    fun queryDeviceConnectedWifi(planId: Long) = suspend2LiveData { deviceWifiRepository.queryDeviceConnectedWifi(planId) }

}
