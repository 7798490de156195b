/*
 * Turns an ImageOptions into Glide RequestOptions plus a request builder, then loads the url into
 * a CallbackTarget. The options are applied in a fixed order, so a later call overrides an earlier
 * one. For example, skip-memory-cache replaces the default caching set at the start.
 */
package app.imageloader.engine

import android.content.Context
import android.widget.ImageView
import app.device.probe.NetworkUtils
import app.imageloader.ImageOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class GlideImageEngine : ImageEngine {

    override fun load2(context: Context, imageView: ImageView, url: String?, options: ImageOptions) {
        // Defaults: the memory cache is on and the disk cache keeps only decoded resources.
        var requestOptions = RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

        if (options.errorId != 0) {
            requestOptions = requestOptions.error(options.errorId)
        }
        if (options.errorDrawable != null) {
            // When both are set, the drawable wins because it is applied after the id.
            requestOptions = requestOptions.error(options.errorDrawable)
        }
        if (options.placeholderId != 0) {
            requestOptions = requestOptions.placeholder(options.placeholderId)
        }
        if (options.placeholderDrawable != null) {
            requestOptions = requestOptions.placeholder(options.placeholderDrawable)
        }
        if (options.isCircleCrop) {
            requestOptions = requestOptions.circleCrop()
        }
        if (options.isOnlyRetrieveFromCache) {
            // Cache-only applies just when WiFi is off. On mobile data, an image not already
            // cached fails to the error image.
            requestOptions = requestOptions.onlyRetrieveFromCache(!NetworkUtils.isWifiConnected(context))
        }
        if (options.isSkipMemoryCache) {
            // Overrides both defaults above, so neither memory nor disk cache is used.
            requestOptions = requestOptions
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        // Both sizes must be positive; a single dimension is ignored.
        if (options.width > 0 && options.height > 0) {
            requestOptions = requestOptions.override(options.width, options.height)
        }
        if (options.roundedRadius > 0) {
            requestOptions = requestOptions.transform(RoundedCorners(options.roundedRadius))
        }

        var requestBuilder = Glide.with(context).load(url)
        // Elvis binds tighter than >, so a null or empty string both mean no thumbnail.
        if (options.thumbnailUrl?.length ?: 0 > 0) {
            requestBuilder = requestBuilder.thumbnail(Glide.with(context).load(options.thumbnailUrl))
        }
        if (options.fallbackUrl?.length ?: 0 > 0) {
            // Glide starts this second request only if the main url fails.
            requestBuilder = requestBuilder.error(Glide.with(context).load(options.fallbackUrl))
        }

        requestBuilder
            .apply(requestOptions)
            .into(CallbackTarget(options, imageView))
    }
}
