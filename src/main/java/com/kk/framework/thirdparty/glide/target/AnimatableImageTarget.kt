/*
 * Shows Glide drawables in an ImageView and starts any that are Animatable, keeping the running
 * one in animatable so the lifecycle callbacks can stop and restart it. Placeholder, error and
 * final drawables all pass through setDrawable and startDrawableAnimation. Subclasses implement
 * onDrawableReady, which is called after the placeholder is shown and again after the final
 * resource is in place.
 */
package com.kk.framework.thirdparty.glide.target

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Glide加载有动画的图片
 * */
abstract class AnimatableImageTarget constructor(imageView: ImageView) : ViewTarget<ImageView, Drawable>(imageView),
    Transition.ViewAdapter {

    private var animatable: Animatable? = null

    /**
     * A drawable that cannot animate clears animatable, so onStart will not restart an image that
     * has been replaced.
     */
    private fun startDrawableAnimation(drawable: Drawable?) {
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

    override fun onLoadStarted(placeholder: Drawable?) {
        setDrawableAndAnimate(placeholder)
        onDrawableReady()
    }

    /**
     * Calls setImageDrawable directly instead of setDrawable, so a null placeholder really empties
     * the view; the old animation is stopped first.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        animatable?.stop()
        view.setImageDrawable(placeholder)
        startDrawableAnimation(placeholder)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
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
    override fun setDrawable(drawable: Drawable?) {
        // A null drawable leaves the current image in place, so onLoadFailed(null) keeps whatever
        // was already shown.
        drawable ?: return
        view.setImageDrawable(drawable)
    }

    override fun getCurrentDrawable(): Drawable? = view.drawable

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // Glide's transition returns true when it has set the resource through this adapter
        // itself, so only the animation is left to start here.
        if (transition != null && transition.transition(resource, this)) {
            startDrawableAnimation(resource)
        } else {
            setDrawableAndAnimate(resource)
        }
        onDrawableReady()
    }

    protected abstract fun onDrawableReady()

}
