package com.kk.trackerkt.data.result

/**
 * Marks the upgrade repository (device.repository.UpgradeRepository), which the app binds under this
 * type.
 */
interface SyncMarker
