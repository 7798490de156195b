package com.kk.trackerkt.viewmodel

import com.kk.trackerkt.data.result.ActionSource

/**
 * Each fetch method returns the matching ActionSource getter's result unchanged. This class keeps
 * no state of its own.
 */
class EventViewModel(private val eventRepository: ActionSource) : BaseViewModel() {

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


}
