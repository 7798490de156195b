package com.kk.trackerkt.ui

object AppConstants {
    val limit100: Int = 100
    /**
     * 5_000 ms is 5 seconds. delayMillis is 3 seconds.
     */
    val timeoutMillis: Long = 5_000L
    val servicePhone: String = "0100-12345678"
    val delayMillis: Long = 3000
    val size30 = 30
    val count5: Int = 5
    // Shortest Wi-Fi (WPA) password the add screen accepts
    val minPasswordLength: Int = 8
    // Matches any run of characters other than letters, digits, CJK ideographs, '_' and '.'
    val namePattern: String = "[^0-9a-zA-Z\\u4e00-\\u9fa5_\\.]+"
    val count20: Int = 20
    val defaultValue: Int
        get() {
            return 1
        }
}
