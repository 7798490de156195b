/*
 * Gson deserializer for the stat reports. It reads the integer type field of the JSON object and
 * hands the same element back to the Gson context as the matching report class, so one call site
 * can parse any report as BaseStat. Example: {"type":3, ...} comes back as an AdStat.
 */
package com.kk.trackerkt.data.stat

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.kk.trackerkt.data.stat.report.AdStat
import com.kk.trackerkt.data.stat.report.ApiCallStat
import com.kk.trackerkt.data.stat.report.DurationStat
import com.kk.trackerkt.data.stat.report.ErrorStat
import com.kk.trackerkt.data.stat.report.ModuleDurationStat
import com.kk.trackerkt.data.stat.report.BaseStat
import java.lang.reflect.Type

/**
 * Picks the concrete BaseStat subclass from the integer "type" field, then lets Gson fill it.
 */
internal class StatEntityJsonDeserializer : JsonDeserializer<BaseStat> {
    override fun deserialize(jsonElement: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BaseStat {
        val jsonObj = jsonElement.asJsonObject
        val typeJson = jsonObj.get("type")
        // Any other code is parsed as plain BaseStat by a new Gson instance. That instance has
        // none of the context's registered adapters, so the call cannot come back into this
        // deserializer.
        return when (typeJson.asInt) {
            1 -> context.deserialize(jsonElement, DurationStat::class.java)
            2 -> context.deserialize(jsonElement, ModuleDurationStat::class.java)
            3 -> context.deserialize(jsonElement, AdStat::class.java)
            4 -> context.deserialize(jsonElement, ApiCallStat::class.java)
            5 -> context.deserialize(jsonElement, ErrorStat::class.java)
            else -> Gson().fromJson(jsonElement, BaseStat::class.java)
        }
    }
}
