package com.kk.trackerkt.viewmodel

import androidx.lifecycle.LiveData
import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.model.WifiEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.PlanRepository

class DeviceWifiViewModel(private val deviceWifiRepository: PlanRepository) : BaseViewModel() {

    /**
     * Writes the entry, then re-reads it with listPlans so observers get the refreshed list. If
     * updatePlan's result is not isLoading(), that result goes out through CResult.toFailure and
     * no re-read happens.
     */
    private fun updateHomeWifi(planId: Long, wifi: DeviceWifiEntity) = suspend2LiveData {
        val updateResult = deviceWifiRepository.updatePlan(planId, wifi)
        if (updateResult.isLoading()) deviceWifiRepository.listPlans(planId) else CResult.toFailure(updateResult)
    }

    fun addToHomeWifi(planId: Long, wifiInfo: WifiEntity) = updateHomeWifi(planId, DeviceWifiEntity(wifiInfo.bssid, wifiInfo.wifiName, wifiInfo.wifiName))

    fun removeFromHomeWifi(planId: Long, entity: DeviceWifiEntity) = suspend2LiveData {
        val removeResult = deviceWifiRepository.setPlanName(planId, entity.bssid)
        if (removeResult.isLoading()) deviceWifiRepository.listPlans(planId) else CResult.toFailure(removeResult)
    }

    /**
     * Same call as removeFromHomeWifi, but it emits setPlanName's own result and skips the
     * listPlans re-read.
     */
    fun removeFromHomeWifiAndNoReturn(planId: Long, entity: DeviceWifiEntity) = suspend2LiveData { deviceWifiRepository.setPlanName(planId, entity.bssid) }

    /**
     * listPlans runs only if getPlan's result isLoading(). The first result that fails this check
     * stops the chain and becomes the failure, so the Pair is emitted only when both pass.
     */
    fun queryDeviceConnectedWifiAndHomeWifiList(planId: Long): LiveData<CResult<Pair<WifiEntity, List<DeviceWifiEntity>>>> = suspend2LiveData {
        val connectedWifi = deviceWifiRepository.getPlan(planId)
        if (connectedWifi.isLoading()) {
            val homeWifiList = deviceWifiRepository.listPlans(planId)
            if (homeWifiList.isLoading()) CResult.toSuccess(Pair(connectedWifi.getData(), homeWifiList.getData()))
            else CResult.toFailure(homeWifiList)
        } else CResult.toFailure(connectedWifi)
    }

    fun queryHomeWifiList(planId: Long) = suspend2LiveData { deviceWifiRepository.listPlans(planId) }

    fun connectToWifi(planId: Long, wifiToConnect: DeviceWifiEntity) = suspend2LiveData { deviceWifiRepository.createPlan(planId, wifiToConnect.bssid, wifiToConnect.name, wifiToConnect.unencryptedPassword) }

    /**
     * updatePlan runs only after createPlan's result isLoading(), so a failing createPlan leaves
     * the stored list untouched.
     */
    fun connectToWifiAndSaveWifi(planId: Long, wifiToConnect: DeviceWifiEntity) = suspend2LiveData {
        val connectResult = deviceWifiRepository.createPlan(planId, wifiToConnect.bssid, wifiToConnect.name, wifiToConnect.unencryptedPassword)
        if (connectResult.isLoading()) {
            val saveResult = deviceWifiRepository.updatePlan(planId, wifiToConnect)
            if (saveResult.isLoading()) deviceWifiRepository.listPlans(planId)
            else CResult.toFailure(saveResult)
        } else CResult.toFailure(connectResult)
    }

    fun queryDeviceConnectedWifi(planId: Long) = suspend2LiveData { deviceWifiRepository.getPlan(planId) }

}
