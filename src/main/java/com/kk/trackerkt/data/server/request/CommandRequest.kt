/*
 * Builds device command bodies through two factories: the constructor is private, so
 * createLoginCommand and createUpgradeCommand are the only ways to get one. Each factory sets
 * deviceId, a fixed type and a payload object. Gson writes the Any-typed data field from the
 * runtime class of its value, so the payload's own fields appear nested under data. accountId is
 * read from TokenProvider during construction, before apply sets the other fields.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class CommandRequest private constructor() : BaseRequest() {

    /** 设备Id */
    @SerializedName("deviceId")
    private var deviceId=0L

    @SerializedName("type")
    private var type = 0

    @SerializedName("data")
    private var data: Any? = null

    /** 账户id */
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    companion object {

        fun createLoginCommand(deviceId: Long, identification: String, password: String?): CommandRequest {
            return CommandRequest().apply {
                // this. is required because the parameter deviceId shadows the property inside
                // apply; type and data have no such clash.
                this.deviceId = deviceId
                type = 2
                // password may be null and is passed through as given.
                data = LoginCommandData(identification, password)
            }
        }

        fun createUpgradeCommand(deviceId: Long, firmwareVersion: String, url: String): CommandRequest {
            return CommandRequest().apply {
                this.deviceId = deviceId
                type = 4
                data = UpgradeCommandData(firmwareVersion, url)
            }
        }

    }

    private class LoginCommandData(
        @SerializedName("identification")
        private val identification: String,
        @SerializedName("password")
        private val password: String?
    )

    private class UpgradeCommandData(
        /** 升级的固件版本号 */
        @SerializedName("firmwareVersion")
        private val firmwareVersion: String,
        /** 升级固件的下载链接 */
        @SerializedName("url")
        private val url: String
    )

}
