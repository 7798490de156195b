package com.kk.trackerkt.data.server.service

/**
 * Marks the services of the device server ({host}/pettrackerdeviceserver/), which ServiceLocator
 * creates on the device client. The app calls none yet.
 */
interface DeviceServerApi
