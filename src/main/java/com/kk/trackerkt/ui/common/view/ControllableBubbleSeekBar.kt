/*
 * Wraps an IndicatorSeekBar and two image views so that progress set from code is kept inside the
 * bar's range and reported to a listener. When input is turned off, a second seek bar and a
 * covering view take the first bar's place.
 */
package com.kk.trackerkt.ui.common.view

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.warkiz.widget.IndicatorSeekBar

class ControllableBubbleSeekBar protected constructor() : ConstraintLayout(null) {
    private lateinit var progressSb: IndicatorSeekBar
    private lateinit var disabledProgressSb: IndicatorSeekBar
    private lateinit var blockingView: View
    private lateinit var forwardIv: ImageView
    private lateinit var backwardIv: ImageView
    var onSeekBarChangeListener: OnProgressChangedListener? = null

    // Clamps the progress to the seek bar's range before applying it
    private fun applyProgress(progress: Int) {
        var progress = progress
        if (progress < progressSb.min.toInt()) {
            progress = progressSb.min.toInt()
        }
        // With min 0 and max 100, a request of 150 becomes 100 and -5 becomes 0.
        if (progress > progressSb.max.toInt()) {
            progress = progressSb.max.toInt()
        }
        progressSb.setProgress(progress.toFloat())
        // The listener gets the clamped value on every call, even when the progress did not
        // change.
        onSeekBarChangeListener?.onProgressChanged(progress)
    }

    /**
     * Only the active bar's range changes, while disabledProgressSb keeps whatever range it
     * already had.
     */
    fun setMax(max: Int) {
        progressSb.setMax(max.toFloat())
    }

    fun setMin(min: Int) {
        progressSb.setMin(min.toFloat())
    }

    fun setProgress(progress: Int) {
        applyProgress(progress)
    }

    /**
     * The two branches mirror each other, so exactly one seek bar is visible afterwards and
     * blockingView shows only while disabled.
     */
    fun setProgressEnabled(enabled: Boolean) {
        if (enabled) {
            blockingView.visibility = View.GONE
            backwardIv.setEnabled(true)
            forwardIv.setEnabled(true)
            progressSb.setVisibility(View.VISIBLE)
            disabledProgressSb.setVisibility(View.GONE)
        } else {
            blockingView.visibility = View.VISIBLE
            backwardIv.setEnabled(false)
            forwardIv.setEnabled(false)
            progressSb.setVisibility(View.GONE)
            disabledProgressSb.setVisibility(View.VISIBLE)
        }
    }

    interface OnProgressChangedListener {
        fun onProgressChanged(progress: Int)
    }
}
