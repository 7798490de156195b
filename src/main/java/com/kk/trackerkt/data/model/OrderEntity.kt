/*
 * Carries an order from the server, with its payInfo field holding a JSON string. On first read,
 * payParams parses that string into WxPayParams using a Gson from GsonProvider and keeps the
 * result. payParams has a private setter, so its getter is the only place that assigns it.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.kk.framework.thirdparty.gson.GsonProvider

data class OrderEntity(
    @SerializedName("orderNo")
    val orderNo: String = "",
    @SerializedName("payType")
    private val payType: Int = 0,
    @SerializedName("payInfo")
    val payInfo: String = "",
) {
    /**
     * fromJson returns null for an empty payInfo and throws JsonSyntaxException for malformed
     * JSON; the exception reaches whoever reads payParams.
     */
    @Expose(deserialize = false, serialize = false)
    var payParams: WxPayParams? = null
        private set
        get() {
            // A null result is not cached, so later reads parse again.
            if (field == null) {
                field = GsonProvider.createGson().fromJson(payInfo, WxPayParams::class.java)
            }
            return field
        }

    class WxPayParams{
        @JvmField
        @SerializedName("appId")
        var appId: String? = null
        @JvmField
        @SerializedName("partnerId")
        var partnerId: String? = null
        @JvmField
        @SerializedName("prepayId")
        var prepayId: String? = null
        @JvmField
        @SerializedName("nonceStr")
        var nonceStr: String? = null
        @JvmField
        @SerializedName("timeStamp")
        var timeStamp: String? = null
        @JvmField
        @SerializedName("packageValue")
        var packageValue: String? = null
        @JvmField
        @SerializedName("sign")
        var sign: String? = null
    }
}
