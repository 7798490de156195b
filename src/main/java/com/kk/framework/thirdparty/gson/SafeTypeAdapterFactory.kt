/*
 * Wraps each type's adapter so that a value which fails to parse becomes null instead of stopping
 * the whole document. On read, four exception types are logged, the value is skipped and null is
 * returned. On write, an IOException falls back to writing null through the same delegate.
 */
package com.kk.framework.thirdparty.gson

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * 解析其他异常
 * */
class SafeTypeAdapterFactory : TypeAdapterFactory {

    /**
     * This factory never returns null, so it claims every type Gson asks about and forwards the
     * work to the next adapter.
     */
    override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        val adapter = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {

            override fun read(reader: JsonReader): T? {
                return try {
                    adapter.read(reader)
                } catch (e: IOException) {
                    Log.w(TAG, "IOException. Value skipped")
                    // Skipping the value at the reader's current position lets the enclosing
                    // object or array go on parsing once null is returned for this one.
                    reader.skipValue()
                    null
                } catch (e: IllegalStateException) {
                    Log.w(TAG, "IllegalStateException. Value skipped")
                    reader.skipValue()
                    null
                } catch (e: JsonSyntaxException) {
                    Log.w(TAG, "JsonSyntaxException. Value skipped")
                    reader.skipValue()
                    null
                } catch (e: NumberFormatException) {
                    Log.w(TAG, "NumberFormatException. Value skipped")
                    reader.skipValue()
                    null
                }
            }

            override fun write(out: JsonWriter, value: T?) {
                try {
                    adapter.write(out, value)
                } catch (e: IOException) {
                    Log.e(TAG, e.message, e)
                    adapter.write(out, null)
                }
            }
        }
    }

    companion object {
        private const val TAG = "SafeTypeAdapterFactory"
    }
}
