/*
 * Keeps eleven separate Unit event streams, one per kind of change, and hands each out through its
 * own ActionSource getter. Every getter returns the same stream object on every call, so code that
 * posts and code that observes through one DeviceEventRepository instance meet on the same stream.
 * Streams are created once when the class is built and never replaced. Apart from these streams
 * the class keeps no state, and its methods may be called in any order.
 */
package com.kk.trackerkt.device.repository

import app.event.EventLiveData
import com.kk.trackerkt.data.result.ActionSource
import javax.inject.Inject

/**
 * Each getter here overrides an ActionSource member, so callers typed against ActionSource, such
 * as DeviceWifiRepository, reach these streams without knowing this class.
 */
class DeviceEventRepository @Inject constructor() : ActionSource {

    /**
     * All streams carry Unit because they only signal that something happened. Emitters pass null,
     * as the home Wi-Fi event does after a successful connect.
     */
    private val deviceListChangedEvent: EventLiveData<Unit> = EventLiveData()
    private val currentDeviceChangedEvent: EventLiveData<Unit> = EventLiveData()
    private val deviceInfoUpdatedEvent: EventLiveData<Unit> = EventLiveData()
    private val userInfoUpdatedEvent: EventLiveData<Unit> = EventLiveData()
    private val fenceChangedEvent: EventLiveData<Unit> = EventLiveData()
    private val settingsChangedEvent: EventLiveData<Unit> = EventLiveData()
    private val contactsChangedEvent: EventLiveData<Unit> = EventLiveData()
    private val homeWifiChangedEvent: EventLiveData<Unit> = EventLiveData()
    private val newMessageEvent: EventLiveData<Unit> = EventLiveData()
    private val loginExpiredEvent: EventLiveData<Unit> = EventLiveData()
    private val locationUpdatedEvent: EventLiveData<Unit> = EventLiveData()

    override fun getDeviceInfoUpdatedEvent(): EventLiveData<Unit> {
        return deviceInfoUpdatedEvent
    }

    /**
     * DeviceWifiRepository posts to this stream only after the device reports a successful connect
     * and the new Wi-Fi is stored.
     */
    override fun getHomeWifiChangedEvent(): EventLiveData<Unit> {
        return homeWifiChangedEvent
    }

    override fun getFenceChangedEvent(): EventLiveData<Unit> {
        return fenceChangedEvent
    }

    override fun getSettingsChangedEvent(): EventLiveData<Unit> {
        return settingsChangedEvent
    }

    override fun getDeviceListChangedEvent(): EventLiveData<Unit> {
        return deviceListChangedEvent
    }

    override fun getCurrentDeviceChangedEvent(): EventLiveData<Unit> {
        return currentDeviceChangedEvent
    }

    override fun getLoginExpiredEvent(): EventLiveData<Unit> {
        return loginExpiredEvent
    }

    override fun getUserInfoUpdatedEvent(): EventLiveData<Unit> {
        return userInfoUpdatedEvent
    }

    override fun getLocationUpdatedEvent(): EventLiveData<Unit> {
        return locationUpdatedEvent
    }

    override fun getContactsChangedEvent(): EventLiveData<Unit> {
        return contactsChangedEvent
    }

    override fun getNewMessageEvent(): EventLiveData<Unit> {
        return newMessageEvent
    }

}
