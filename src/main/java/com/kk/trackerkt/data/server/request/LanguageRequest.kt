/*
 * Request body that reports a type (0, 1 or 2, chosen by the Factory method called) and a language
 * code derived from the app's primary locale at construction.
 */
package com.kk.trackerkt.data.server.request

import android.content.Context
import app.device.probe.AppContextHolder
import com.google.gson.annotations.SerializedName
import java.util.Locale

class LanguageRequest private constructor(
    @SerializedName("type") private val type: Int
) : BaseRequest() {

    companion object {
        @JvmStatic
        val factory = Factory()
    }

    @SerializedName("lang")
    private var language: String

    /**
     * This runs after the primary constructor, so language is set before any caller sees the
     * object. Both language and country must match: zh-CN gives "zh", while zh-TW, plain zh with
     * an empty country (tag "zh-"), or en-US all give "en".
     */
    init {
        val chineseTag: String = "${Locale.SIMPLIFIED_CHINESE.language}-${Locale.SIMPLIFIED_CHINESE.country}"
        val appContext: Context = AppContextHolder.getAppContext()
        // Only the first entry of the configuration's locale list counts, and any further
        // preferred locales are ignored.
        val currentTag: String = with(appContext.resources.configuration.locales[0]) {
            "${this.language}-${this.country}"
        }
        language = if (currentTag == chineseTag) "zh" else "en"
    }

    class Factory {

        fun createWithType0(): LanguageRequest {
            return LanguageRequest(0)
        }

        fun createWithType1(): LanguageRequest {
            return LanguageRequest(1)
        }

        fun createWithType2(): LanguageRequest {
            return LanguageRequest(2)
        }
    }
}
