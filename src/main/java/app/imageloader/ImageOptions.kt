/*
 * A mutable, chainable set of settings for one image request into one view. Each setter changes a
 * field and returns this. load() then passes the whole object to whatever ImageLoader.engine holds
 * at that moment. Fields are readable from outside but writable only inside this class. A zero,
 * null or false value means the engine leaves that setting out.
 */
package app.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.CheckResult
import androidx.annotation.DrawableRes
import app.imageloader.callback.LoadStartCallback

class ImageOptions internal constructor(private val context: Context, private val imageView: ImageView, private val imageUrl: String?) {

    /**
     * 0 means no placeholder; the engine applies only nonzero ids.
     */
    var placeholderId: Int = 0
        private set
    var placeholderDrawable: Drawable? = null
        private set
    var errorId: Int = 0
        private set
    var errorDrawable: Drawable? = null
        private set
    var thumbnailUrl: String? = null
        private set
    var fallbackUrl: String? = null
        private set
    /**
     * When true, the engine reads only from cache, and only while WiFi is not connected.
     */
    var isOnlyRetrieveFromCache: Boolean = false
        private set
    var isSkipMemoryCache: Boolean = false
        private set
    var isCircleCrop: Boolean = false
        private set
    var roundedRadius: Int = 0
        private set
    var width: Int = 0
        private set
    var height: Int = 0
        private set
    var callback: LoadStartCallback? = null
        private set

    /**
     * 设置加载失败后显示的图片Id
     */
    @CheckResult
    fun setErrorId(@DrawableRes errorId: Int): ImageOptions {
        this.errorId = errorId
        // Clearing the drawable keeps the id in effect. The engine applies the drawable after the
        // id, so a leftover drawable would override it.
        errorDrawable = null
        return this
    }

    fun load() {
        // The engine is read at load time, not when the options were created.
        ImageLoader.engine.load2(context, imageView, imageUrl, this)
    }

    /**
     * 设置图片加载回调
     */
    @CheckResult
    fun setCallback(callback: LoadStartCallback?): ImageOptions {
        this.callback = callback
        return this
    }

    /**
     * 设置占位图
     */
    @CheckResult
    fun setPlaceholderId(@DrawableRes placeholderId: Int): ImageOptions {
        this.placeholderId = placeholderId
        // Cleared for the same reason as in setErrorId: the engine applies a drawable after the
        // id.
        placeholderDrawable = null
        return this
    }

    /**
     * 设置是否不缓存到内存
     */
    @CheckResult
    fun setSkipMemoryCache(skipMemoryCache: Boolean): ImageOptions {
        this.isSkipMemoryCache = skipMemoryCache
        return this
    }
}
