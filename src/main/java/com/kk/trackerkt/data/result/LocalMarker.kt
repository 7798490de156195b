package com.kk.trackerkt.data.result

/**
 * Marks the token repository (device.repository.TokenRepository), which the app binds under this
 * type.
 */
interface LocalMarker
