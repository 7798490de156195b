package com.kk.trackerkt.viewmodel

import com.kk.trackerkt.data.result.ActionSource
import javax.inject.Inject

/**
 * Each fetch method returns the matching ActionSource getter's result unchanged. This class keeps
 * no state of its own.
 */
class EventViewModel @Inject constructor(private val eventRepository: ActionSource) : BaseViewModel() {

    fun fetchDeviceListChangedEvent() = eventRepository.getDeviceListChangedEvent()

    fun fetchCurrentDeviceChangedEvent() = eventRepository.getCurrentDeviceChangedEvent()

    fun fetchDeviceInfoUpdatedEvent() = eventRepository.getDeviceInfoUpdatedEvent()

    fun fetchUserInfoUpdatedEvent() = eventRepository.getUserInfoUpdatedEvent()

    fun fetchLoginExpiredEvent() = eventRepository.getLoginExpiredEvent()

    fun fetchHomeWifiChangedEvent() = eventRepository.getHomeWifiChangedEvent()

    fun fetchFenceChangedEvent() = eventRepository.getFenceChangedEvent()

    fun fetchContactsChangedEvent() = eventRepository.getContactsChangedEvent()

    fun fetchNewMessageEvent() = eventRepository.getNewMessageEvent()

    fun fetchLocationUpdatedEvent() = eventRepository.getLocationUpdatedEvent()

    fun fetchSettingsChangedEvent() = eventRepository.getSettingsChangedEvent()

    // The streams under the names the screens use.

    /** The device tab reloads when the device list changes. */
    fun refreshEvent() = eventRepository.getDeviceListChangedEvent()

    /** The device tab's device limit comes with the user's profile. */
    fun reloadEvent() = eventRepository.getUserInfoUpdatedEvent()

    fun detailRefreshEvent() = eventRepository.getDeviceInfoUpdatedEvent()

    fun listRefreshEvent() = eventRepository.getDeviceInfoUpdatedEvent()

    fun deviceChangedEvent() = eventRepository.getDeviceListChangedEvent()

    /** Bind requests reach the owner as device notices. */
    fun bindChangedEvent() = eventRepository.getDeviceInfoUpdatedEvent()

    fun fetchEventI() = eventRepository.getDeviceInfoUpdatedEvent()

    fun fetchEventE() = eventRepository.getUserInfoUpdatedEvent()

    fun deviceDetailEvent() = eventRepository.getCurrentDeviceChangedEvent()

    fun deviceSettingsChangedEvent() = eventRepository.getSettingsChangedEvent()

    fun wearerChangedEvent() = eventRepository.getDeviceInfoUpdatedEvent()

    fun areaChangedEvent() = eventRepository.getFenceChangedEvent()

    fun areaEditEvent() = eventRepository.getFenceChangedEvent()

    fun wlanChangedEvent() = eventRepository.getHomeWifiChangedEvent()

    /** A paid order changes the device list and the device's remaining time. */
    fun remainingTimeChangedEvent() = eventRepository.getDeviceListChangedEvent()


}
