package com.kk.trackerkt.data.result

import app.event.EventLiveData

/**
 * The app's event streams (device.repository.DeviceEventRepository): the repositories post to them,
 * EventViewModel hands them to the screens. Each getter returns the same stream every time; events
 * carry no value.
 */
interface ActionSource {
    /** The device list changed (bound, unbound, transferred, refreshed from the server, paid for). */
    fun getDeviceListChangedEvent(): EventLiveData<Unit>

    fun getCurrentDeviceChangedEvent(): EventLiveData<Unit>

    /** A push notice told of a change to one of the account's devices. */
    fun getDeviceInfoUpdatedEvent(): EventLiveData<Unit>

    /** The user's profile changed. */
    fun getUserInfoUpdatedEvent(): EventLiveData<Unit>

    fun getLoginExpiredEvent(): EventLiveData<Unit>

    /** A device connected to a Wi-Fi the user sent it. */
    fun getHomeWifiChangedEvent(): EventLiveData<Unit>

    /** A safe area was created, edited, deleted, opened or closed. */
    fun getFenceChangedEvent(): EventLiveData<Unit>

    fun getContactsChangedEvent(): EventLiveData<Unit>

    fun getNewMessageEvent(): EventLiveData<Unit>

    fun getLocationUpdatedEvent(): EventLiveData<Unit>

    fun getSettingsChangedEvent(): EventLiveData<Unit>
}
