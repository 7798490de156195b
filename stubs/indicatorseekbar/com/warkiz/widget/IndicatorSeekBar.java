/*
 * Plain stand-in for IndicatorSeekBar (com.warkiz.widget), which no registry here serves: own code with
 * only the members the app calls. A FrameLayout around an android.widget.SeekBar, with a float range
 * min..max mapped onto the SeekBar's whole steps; no indicator bubble or tick marks.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class IndicatorSeekBar extends FrameLayout {
    private final SeekBar seekBar;
    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        sync();
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    /** Sets the lowest value; progress is kept inside the range. */
    public void setMin(float min) {
        this.min = min;
        sync();
    }

    /** Sets the highest value; progress is kept inside the range. */
    public void setMax(float max) {
        this.max = max;
        sync();
    }

    /** Sets the value, clamped into min..max. */
    public void setProgress(float progress) {
        this.progress = progress;
        sync();
    }

    private void sync() {
        progress = Math.max(min, Math.min(max, progress));
        seekBar.setMax(Math.round(max - min));
        seekBar.setProgress(Math.round(progress - min));
    }
}
