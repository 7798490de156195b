/*
 * Gson-mapped record of four private integer fields, mcc, mnc, lac and cid, each defaulting to 0
 * when missing from JSON.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class BaseStationEntity(
    @SerializedName("mcc")
    private val mcc: Int = 0,
    @SerializedName("mnc")
    private val mnc: Int = 0,
    @SerializedName("lac")
    private val lac: Int = 0,
    @SerializedName("cid")
    private val cid: Int = 0,
)
