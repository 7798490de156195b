package com.kk.trackerkt.data.result

/**
 * Marks the push-notice repository (device.repository.CommonRepository), which the app binds under this
 * type.
 */
interface CommonMarker
