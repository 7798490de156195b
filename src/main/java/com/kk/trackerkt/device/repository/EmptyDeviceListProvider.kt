/*
 * Supplies an empty device list each time it is invoked.
 */
package com.kk.trackerkt.device.repository

import com.kk.trackerkt.data.model.DeviceEntity

internal object EmptyDeviceListProvider : () -> List<DeviceEntity> {
    override fun invoke(): List<DeviceEntity> {
        return emptyList()
    }
}
