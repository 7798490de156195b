/*
 * Gson model of the step-count push that StepMessageHandler selects for type 4; step stays 0 when
 * its key is absent.
 */
package com.kk.trackerkt.message

import com.google.gson.annotations.SerializedName

/**
 * 设备计步数
 *
 * Count device steps
 */
class StepMessage : BaseMessage() {
    /**
     * 步数
     *
     * steps
     */
    @SerializedName("step")
    var step: Int = 0
        private set

    override fun toString(): String {
        return "StepMessage{" +
                "step=" + step +
                '}'.toString()
    }
}
