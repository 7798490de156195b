/*
 * Extends AnimatableImageTarget for the given view. In its onDrawableReady hook it calls the
 * options' LoadStartCallback, if one is set.
 */
package app.imageloader.engine

import android.widget.ImageView
import app.imageloader.ImageOptions
import com.kk.framework.thirdparty.glide.target.AnimatableImageTarget

internal class CallbackTarget(
    private val options: ImageOptions,
    private val imageView: ImageView
) : AnimatableImageTarget(imageView) {

    override fun onDrawableReady() {
        options.callback?.onStart()
    }
}
