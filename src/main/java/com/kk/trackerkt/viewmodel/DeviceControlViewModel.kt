/*
 * Exposes device control commands (light, reboot, shutdown, firmware listing and upgrade,
 * emergency mode) by passing each request to the injected repository inside suspend2LiveData, so
 * callers observe the outcome as LiveData of CResult. The view model keeps no state of its own,
 * and every method just forwards its arguments.
 */
package com.kk.trackerkt.viewmodel

import androidx.lifecycle.LiveData
import com.kk.trackerkt.data.model.DeviceVersionEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.ItemRepository
import javax.inject.Inject

/**
 * The repository arrives through constructor injection, so any ItemRepository can be supplied.
 */
class DeviceControlViewModel @Inject constructor(
    private val deviceControlRepository: ItemRepository,
) : BaseViewModel() {

    fun setLightStatus(imei: Long, lightStatus: Boolean): LiveData<CResult<Unit>> = suspend2LiveData {
        deviceControlRepository.setLightStatus(imei, lightStatus)
    }

    fun rebootDevice(imei: Long): LiveData<CResult<Unit>> = suspend2LiveData {
        deviceControlRepository.rebootDevice(imei)
    }

    fun shutDownDevice(imei: Long): LiveData<CResult<Unit>> = suspend2LiveData {
        deviceControlRepository.shutDownDevice(imei)
    }

    fun queryDeviceVersionList(): LiveData<CResult<List<DeviceVersionEntity>>> = suspend2LiveData {
        deviceControlRepository.queryDeviceVersionList()
    }

    /**
     * The version and url strings are forwarded unchanged, with no check here.
     */
    fun upgradeDeviceVersion(imei: Long, firmwareVersion: String, url: String): LiveData<CResult<Unit>> = suspend2LiveData {
        deviceControlRepository.upgradeDeviceVersion(imei, firmwareVersion, url)
    }


    /**
     * Unlike the Unit commands above, this one passes back the Long the repository returns.
     */
    fun turnOnEmergencyMode(imei: Long): LiveData<CResult<Long>> = suspend2LiveData {
        deviceControlRepository.turnOnEmergencyMode(imei)
    }

    /**
     * The unit of the remaining time is whatever the repository returns.
     */
    fun queryEmergencyModeRemainingTime(imei: Long): LiveData<CResult<Long>> = suspend2LiveData {
        deviceControlRepository.queryEmergencyModeRemainingTime(imei)
    }

}
