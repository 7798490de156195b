/*
 * Copies the memo, result and resultStatus entries of a string map into fields for toString; a
 * null map or absent keys leave those fields null.
 */
package com.kk.trackerkt.alipay

class AlipayResult(map: Map<String, String>?) {
    private var memo: String? = null
    private var result: String? = null
    private var resultStatus: String? = null

    init {
        if (map != null) {
            for (key in map.keys) {
                // Keys other than these three are skipped.
                when (key) {
                    "memo" -> memo = map[key]
                    "result" -> result = map[key]
                    "resultStatus" -> resultStatus = map[key]
                }
            }
        }
    }

    override fun toString(): String {
        return "AlipayResult(memo=$memo, result=$result, resultStatus=$resultStatus)"
    }

}
