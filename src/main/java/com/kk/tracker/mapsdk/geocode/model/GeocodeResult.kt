/*
 * Declares the read-only view of a reverse-geocode outcome that callers consume, where the
 * coordinates are always set and every address field is nullable.
 */
package com.kk.tracker.mapsdk.geocode.model

/**
 * 通用逆地址解析结果接口，不直接依赖底层 SDK 的结果类型。
 */
interface GeocodeResult {
    val resultCode: Int

    val latitude: Double
    val longitude: Double

    val province: String?
    val city: String?
    val district: String?

    val streetAddress: String?
    val formattedAddress: String?

    val country: String?
    val displayName: String?

    // resultCode 为 1 表示解析成功
    val isValid: Boolean
        get() = resultCode == 1
}
