package com.kk.trackerkt.device.repository

import app.event.EventLiveData
import com.kk.trackerkt.data.result.ActionSource

/**
 * Holds one event stream per kind of device notification. Each getter always returns the same
 * instance, so emitters and observers created at different times share one stream.
 */
class DeviceEventRepository : ActionSource {

    /**
     * All streams carry Unit because they only signal that something happened. Emitters pass null,
     * as the wifi result does after a successful connect.
     */
    private val wifiListEvent: EventLiveData<Unit> = EventLiveData()
    private val deviceOfflineEvent: EventLiveData<Unit> = EventLiveData()
    private val deviceOnlineEvent: EventLiveData<Unit> = EventLiveData()
    private val wifiConnectedEvent: EventLiveData<Unit> = EventLiveData()
    private val wifiScanEvent: EventLiveData<Unit> = EventLiveData()
    private val wifiSettingEvent: EventLiveData<Unit> = EventLiveData()
    private val commandSentEvent: EventLiveData<Unit> = EventLiveData()
    private val wifiResultEvent: EventLiveData<Unit> = EventLiveData()
    private val alarmEvent: EventLiveData<Unit> = EventLiveData()
    private val resetEvent: EventLiveData<Unit> = EventLiveData()
    private val heartbeatEvent: EventLiveData<Unit> = EventLiveData()

    override fun getDeviceOnlineEvent(): EventLiveData<Unit> {
        return deviceOnlineEvent
    }

    override fun getWifiResultEvent(): EventLiveData<Unit> {
        return wifiResultEvent
    }

    override fun getWifiScanEvent(): EventLiveData<Unit> {
        return wifiScanEvent
    }

    override fun getWifiSettingEvent(): EventLiveData<Unit> {
        return wifiSettingEvent
    }

    override fun getWifiListEvent(): EventLiveData<Unit> {
        return wifiListEvent
    }

    override fun getDeviceOfflineEvent(): EventLiveData<Unit> {
        return deviceOfflineEvent
    }

    override fun getResetEvent(): EventLiveData<Unit> {
        return resetEvent
    }

    override fun getWifiConnectedEvent(): EventLiveData<Unit> {
        return wifiConnectedEvent
    }

    override fun getHeartbeatEvent(): EventLiveData<Unit> {
        return heartbeatEvent
    }

    override fun getCommandSentEvent(): EventLiveData<Unit> {
        return commandSentEvent
    }

    override fun getAlarmEvent(): EventLiveData<Unit> {
        return alarmEvent
    }

}
