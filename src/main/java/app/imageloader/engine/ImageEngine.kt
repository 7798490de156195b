package app.imageloader.engine

import android.content.Context
import android.widget.ImageView
import app.imageloader.ImageOptions

interface ImageEngine {
    /**
     * url may be null. options is the same builder instance that load() was called on.
     */
    fun load2(context: Context, imageView: ImageView, url: String?, options: ImageOptions)
}
