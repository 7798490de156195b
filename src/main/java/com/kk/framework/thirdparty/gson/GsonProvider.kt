/*
 * Builds a new Gson on each call, with null-filling and error-tolerant adapter factories plus
 * @Expose-based exclusions, so a field can opt out of writing and reading separately.
 */
package com.kk.framework.thirdparty.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonProvider {
    /**
     * 创建一个I_gson实例
     */
    fun createGson(): Gson {
        val builder = GsonBuilder()
        builder.registerTypeAdapterFactory(SafeTypeAdapterFactory())
        builder.registerTypeAdapterFactory(SafeKotlinAdapterFactory())
        builder.addSerializationExclusionStrategy(SerializeAnnotationExclusion())
        builder.addDeserializationExclusionStrategy(DeserializeAnnotationExclusion())
        return builder.create()
    }
}
