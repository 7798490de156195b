package com.kk.trackerkt.data.result

/**
 * Marks the stat repository (device.repository.StatRepository), which the app binds under this
 * type.
 */
interface RemoteMarker
