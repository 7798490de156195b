/*
 * Fills in defaults after Gson reads a Kotlin class, so that non-nullable properties left null by
 * the JSON do not hold null. Classes without Kotlin @Metadata are declined. For the others, the
 * next adapter in Gson's chain does the real parsing. Then each non-nullable property that reads
 * null gets an empty String, collection, map or array, written into its backing field by
 * reflection. Writing passes straight through to the delegate.
 */
package com.kk.framework.thirdparty.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.lang.reflect.Field
import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaType

class SafeKotlinAdapterFactory : TypeAdapterFactory {

    /**
     * Reduces a reflective Type to a Class for the comparisons in read. Type variables become
     * Object, wildcards become their first upper bound, and generic arrays become an array class
     * taken from an empty instance of the component. Any other Type throws
     * IllegalArgumentException.
     */
    private fun toRawClass(type: Type?): Class<*> = when {
        type is Class<*> -> type
        type is ParameterizedType -> type.rawType as Class<*>
        type is GenericArrayType -> {
            val componentType = type.genericComponentType
            java.lang.reflect.Array.newInstance(toRawClass(componentType), 0).javaClass
        }
        type is TypeVariable<*> -> Any::class.java
        type is WildcardType -> toRawClass(type.upperBounds[0])
        else -> {
            val className = type?.javaClass?.name ?: "null"
            throw IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <$type> is of type $className")
        }
    }

    /**
     * 判断此类是不是kotlin和类
     */
    private fun hasKotlinMetadata(c: Class<*>) = c.isAnnotationPresent(Metadata::class.java)

    override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        // Returning null tells Gson that this factory does not handle the type, so Gson asks the
        // next factory.
        if (!hasKotlinMetadata(rawType)) return null
        val kClass = (rawType as Class<*>).kotlin as KClass<T>
        // The delegate is looked up past this factory, so reading does not recurse back into this
        // wrapper.
        val b = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            @Throws(IOException::class)
            override fun read(reader: JsonReader?): T? {
                // 首先获取转化后的数据
                val o: T? = b.read(reader)
                if (o != null) {
                    kClass.memberProperties.forEach {
                        //作用： 是让允许对非 public 成员进行访问。
                        it.isAccessible = true
                        when {
                            // Nullable properties are left as parsed, including null.
                            it.returnType.isMarkedNullable -> {
                                //处理空类型的情况
                            }
                            it(o) == null -> {
                                // The value is written through the Java field because a val has no
                                // setter. When the property has no javaField, a declared field
                                // with the same name is used instead.
                                val declaredField: Field = (it.javaField ?: kClass.java.getDeclaredField(it.name))
                                    .apply { isAccessible = true }
                                //处理非空类型返回结果为空的情况
                                when {
                                    it.returnType.javaType == String::class.java -> declaredField[o] = ""
                                    // Kotlin List and Collection map to java.util types, so a
                                    // property such as val tags: List<String> that is missing from
                                    // the JSON becomes an empty ArrayList. A declared concrete
                                    // type such as ArrayList matches none of these branches.
                                    toRawClass(it.returnType.javaType) == List::class.java
                                        || toRawClass(it.returnType.javaType) == Collection::class.java
                                    -> declaredField[o] = ArrayList<Any>()
                                    toRawClass(it.returnType.javaType) == Set::class.java
                                    -> declaredField[o] = LinkedHashSet<Any>()
                                    toRawClass(it.returnType.javaType) == Map::class.java
                                    -> declaredField[o] = LinkedTreeMap<Any, Any>()
                                    else -> {
                                        //数组的情况
                                        val type = it.returnType.javaType
                                        // Array types yield their component type: Array<String>
                                        // gives String and IntArray gives int, which produce an
                                        // empty String[] or int[]. A non-array class or a
                                        // parameterized type gives null here, and the property
                                        // stays null.
                                        val value = when (type) {
                                            is GenericArrayType -> type.genericComponentType
                                            is Class<*> -> type.componentType
                                            else -> null
                                        }
                                        value?.let {
                                            declaredField[o] = java.lang.reflect.Array.newInstance(
                                                toRawClass(value),
                                                0
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return o
            }

            @Throws(IOException::class)
            override fun write(out: JsonWriter?, value: T?) {
                b.write(out, value)
            }
        }
    }
}
