/*
 * Base for request bodies; each subclass inherits a packageName field read from the app context
 * when the object is constructed.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import app.device.probe.AppContextHolder

open class BaseRequest {

    @SerializedName("packageName")
    private val packageName = AppContextHolder.getAppContext().packageName

}
