package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.server.api.ApiMarker
import com.kk.trackerkt.data.server.service.LocationService

/**
 * locationService is not declared val, so no reference to it is kept.
 */
class DeviceLocationApi(
    locationService: LocationService
) : ApiMarker
