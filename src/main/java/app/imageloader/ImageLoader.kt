/*
 * A singleton entry point that loads images into views. Each display call builds an ImageOptions
 * through createOptions, uses one drawable id for both placeholder and error, and calls load,
 * which hands the request to the current engine. On first use it registers a ProgressListener with
 * GlideSetup. That listener reposts every progress event, once per registered ProgressCallback,
 * onto the main thread through ProgressDispatcher. The callback list is guarded by synchronizing
 * on the list itself.
 */
package app.imageloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.annotation.CheckResult
import androidx.annotation.DrawableRes
import app.imageloader.callback.ProgressCallback
import app.imageloader.engine.GlideImageEngine
import app.imageloader.engine.ImageEngine
import app.imageloader.progress.ProgressListener
import com.kk.framework.thirdparty.glide.GlideSetup

object ImageLoader {

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 当前使用的图片加载引擎，默认使用GlideImageEngine
     */
    var engine: ImageEngine = GlideImageEngine()
        private set

    private val progressListeners = ArrayList<ProgressCallback>()

    init {
        // 下载进度在主线程分发给所有进度回调
        GlideSetup.setProgressListener(object : ProgressListener {
            override fun onProgress(url: String, bytesRead: Long, contentLength: Long, done: Boolean) {
                // Iteration holds the list's own lock, so any code that changes the list must take
                // the same lock.
                synchronized(progressListeners) {
                    for (listener in progressListeners) {
                        // Each listener gets its own Runnable per event, so callbacks run on the
                        // main thread whichever thread reported the progress.
                        mainHandler.post(ProgressDispatcher(listener, url, bytesRead, contentLength, done))
                    }
                }
            }
        })
    }

    /**
     * 显示一个图片，占位图和加载失败图使用同一资源
     */
    fun display(context: Context, imageView: ImageView, url: String?, @DrawableRes placeholderId: Int) {
        createOptions(context, imageView, url)
            .setPlaceholderId(placeholderId)
            .setErrorId(placeholderId)
            .load()
    }

    /**
     * 显示一个图片，占位图和加载失败图使用同一资源
     */
    fun displayInView(imageView: ImageView, url: String?, @DrawableRes placeholderId: Int = 0) {
        // With the default id of 0, the engine sets neither placeholder nor error image.
        display(imageView.context, imageView, url, placeholderId)
    }

    /**
     * 显示一个图片，占位图和加载失败图使用同一资源，并且不使用缓存
     */
    fun displayWifiOnly(context: Context, imageView: ImageView, url: String?, @DrawableRes placeholderId: Int) {
        // Only isSkipMemoryCache is set here, and the engine turns it into no memory cache and no
        // disk cache. No network check happens on this path.
        createOptions(context, imageView, url)
            .setPlaceholderId(placeholderId)
            .setErrorId(placeholderId)
            .setSkipMemoryCache(true)
            .load()
    }

    /**
     * 显示一个图片，占位图和加载失败图使用同一资源，并且不使用缓存
     */
    fun displayInViewWifiOnly(imageView: ImageView, url: String?, @DrawableRes placeholderId: Int = 0) {
        displayWifiOnly(imageView.context, imageView, url, placeholderId)
    }

    /**
     * 创建图片请求参数
     */
    @CheckResult
    fun createOptions(context: Context, imageView: ImageView, url: String?): ImageOptions {
        // Nothing is requested until load() is called on the result, hence @CheckResult.
        return ImageOptions(context, imageView, url)
    }

    /**
     * 创建图片请求参数
     */
    @CheckResult
    fun createOptionsInView(imageView: ImageView, url: String?): ImageOptions {
        return ImageOptions(imageView.context, imageView, url)
    }
}
