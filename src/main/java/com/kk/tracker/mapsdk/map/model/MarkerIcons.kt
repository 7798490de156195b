/*
 * Turns a view or a drawable resource into a bitmap wrapped as a marker icon; a view is measured
 * and laid out here, so it need not be attached to a window.
 */
package com.kk.tracker.mapsdk.map.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.core.AppContext

/**
 * Makes marker icons.
 */
object MarkerIcons {
    /**
     * Draws the view, which need not be attached, at the size it measures to.
     */
    fun fromView(view: View): BitmapWrapper {
        // UNSPECIFIED lets the view take its own wanted size; a zero measured width or height
        // makes createBitmap throw.
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return BitmapWrapper(bitmap)
    }

    /**
     * toBitmap draws the drawable at its intrinsic width and height.
     */
    fun fromResource(resId: Int): BitmapWrapper =
        BitmapWrapper(ContextCompat.getDrawable(AppContext.getContext(), resId)!!.toBitmap())
}
