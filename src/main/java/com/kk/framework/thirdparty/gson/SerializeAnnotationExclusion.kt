/*
 * Gson exclusion rule for writing: a field is skipped only when it has @Expose with serialize set
 * to false, while fields without @Expose and all classes are never skipped.
 */
package com.kk.framework.thirdparty.gson

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.annotations.Expose

/**
 * 序列化时字段排除策略,只要含有[Expose]注解，且[Expose.serialize] = false 的字段,在序列化时,都会被排除.
 */
class SerializeAnnotationExclusion : ExclusionStrategy {
    override fun shouldSkipField(field: FieldAttributes): Boolean {
        return field.getAnnotation(Expose::class.java)
            ?.let { return !it.serialize }
            ?: false
    }

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }
}
