package com.kk.framework.thirdparty.glide.target

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.q.j.b_2

/**
 * Glide加载有动画的图片
 * */
abstract class AnimatableImageTarget constructor(imageView: ImageView) : b_2<ImageView, Drawable>(imageView),
    com.bumptech.glide.q.k.b_2.a {

    private var animatable: Animatable? = null

    private fun startDrawableAnimation(drawable: Drawable?) {
        // Keeps a reference only to Animatable drawables so onStart and onStop can resume or pause
        // them; any other drawable clears it.
        if (drawable is Animatable) {
            animatable = drawable
            (drawable as Animatable).start()
        } else {
            animatable = null
        }
    }

    private fun setDrawableAndAnimate(drawable: Drawable?) {
        setDrawable(drawable)
        startDrawableAnimation(drawable)
    }

    override fun d(placeholder: Drawable?) {
        setDrawableAndAnimate(placeholder)
        onDrawableReady()
    }

    override fun l(placeholder: Drawable?) {
        // Stops the running animation before the drawable is replaced, so it does not keep running
        // once swapped out.
        animatable?.stop()
        setDrawableAndAnimate(placeholder)
    }

    override fun m(errorDrawable: Drawable?) {
        setDrawableAndAnimate(errorDrawable)
    }

    override fun onStart() {
        animatable?.start()
    }

    override fun onStop() {
        animatable?.stop()
    }

    /**
     * 设置图片
     */
    fun setDrawable(drawable: Drawable?) {
        // A null drawable leaves the current image in place instead of clearing it.
        drawable ?: return
        b.setImageDrawable(drawable)
    }

    override fun b(resource: Drawable, transition: com.bumptech.glide.q.k.b_2<in Drawable>?) {
        // When the transition returns true the drawable is not set here; only its animation is
        // started.
        if (transition != null && transition.a(resource, this)) {
            startDrawableAnimation(resource)
        } else {
            setDrawableAndAnimate(resource)
        }
        onDrawableReady()
    }

    protected abstract fun onDrawableReady()

}
