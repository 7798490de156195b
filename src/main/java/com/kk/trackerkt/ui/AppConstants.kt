package com.kk.trackerkt.ui

object AppConstants {
    fun getLimit100(): Int = 100
    /**
     * 5_000 ms is 5 seconds. getDelayMillis is 3 seconds.
     */
    fun getTimeoutMillis(): Long = 5_000L
    fun getServicePhone(): String = "0100-12345678"
    fun getDelayMillis(): Long = 3000
    fun getSize30() = 30
    fun getCount5(): Int = 5
    fun getCount8(): Int = 8
    // Matches any run of characters other than letters, digits, CJK ideographs, '_' and '.'
    fun getNamePattern(): String = "[^0-9a-zA-Z\\u4e00-\\u9fa5_\\.]+"
    fun getCount20(): Int = 20
    val defaultValue: Int
        get() {
            return 1
        }
}
