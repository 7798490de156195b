/*
 * Logs, under the repository's tag, whether each device list emitted by the database is empty or
 * changed. It is attached to the per-account list by DeviceManagerRepository.
 */
package com.kk.trackerkt.device.repository

import androidx.lifecycle.Observer
import app.log.withTag
import com.kk.trackerkt.data.model.DeviceEntity

internal object DeviceListLogger : Observer<List<DeviceEntity>> {
    override fun onChanged(value: List<DeviceEntity>?) {
        if (value.isNullOrEmpty()) {
            withTag(DeviceManagerRepository.LOG_TAG).debug("deviceList from Database is empty, may be the cache of deviceList is not exist")
        } else {
            withTag(DeviceManagerRepository.LOG_TAG).debug("deviceList from Database is changed")
        }
    }
}
