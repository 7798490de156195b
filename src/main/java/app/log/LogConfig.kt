/*
 * Holds process-wide log settings: a fixed WARN threshold that isLoggable compares against, plus a
 * global tag and a tag prefix set through configure.
 */
package app.log

import android.util.Log

/**
 * 记录配置。
 */
object LogConfig {
    private var minLevel = Log.WARN

    var globalTag = ""
        private set

    var globalTagPrefix = ""
        private set

    @JvmStatic
    fun configure(globalTag: String,globalTagPrefix: String){
        this.globalTag = globalTag
        this.globalTagPrefix = globalTagPrefix
    }

    fun isLoggable(level : Int): Boolean {
        return level >= minLevel
    }
}
