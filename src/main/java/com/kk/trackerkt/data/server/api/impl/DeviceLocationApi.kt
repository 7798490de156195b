/*
 * Injectable ApiMarker implementation; its service constructor parameter is not kept as a
 * property.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.server.api.ApiMarker
import javax.inject.Inject

class DeviceLocationApi @Inject constructor(
    locationService: com.kk.trackerkt.data.server.service.ApiMarker
) : ApiMarker
