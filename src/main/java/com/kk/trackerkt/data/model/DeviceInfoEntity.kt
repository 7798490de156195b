/*
 * Extends NoticeMessage with isActive, true when readState equals 1, and a cachedText marked
 * @Expose with both directions off.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.Expose
import com.kk.trackerkt.message.NoticeMessage

class DeviceInfoEntity : NoticeMessage() {
    val isActive: Boolean
        get() = readState == 1

    @Expose(deserialize = false, serialize = false)
    var cachedText: String = ""
}
