/*
 * Keeps a single process-wide application Context, set once through init, and hands it and a cache
 * directory path to static callers.
 */
package app.device.probe

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
@Suppress("unused")
object AppContextHolder {
    /**
     * Reading this before init has run throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * `AppContextHolder.appContext`: the same as [getAppContext].
     */
    @get:JvmName("appContext")
    val appContext: Context
        get() = context

    @JvmStatic
    fun getCacheDirPath(): String {
        // Falls back to the internal cache directory when the external one is null, for example
        // when shared storage is unavailable.
        return (context.externalCacheDir?: context.cacheDir).absolutePath
    }

    /**
     * 保存的是传入 context 对应的 application context, 不会持有 activity
     */
    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun getAppContext(): Context {
        return context
    }
}
