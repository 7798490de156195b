/*
 * A ViewPager with three switches that callers can toggle. One turns off swiping, one turns off
 * animated page changes, and one sizes its height to its tallest child. Changing
 * wrapContentEnabled does not remeasure by itself; it applies on the next layout pass.
 */
package com.kk.framework.core.ui.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager

class ScrollableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
        var wrapContentEnabled = false
        var scrollable = true
        var smoothScrollEnabled = true

        /**
         * When scrolling is off, the pager never takes touches from its children or handles drags
         * itself. Code can still change pages through setCurrentItem.
         */
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            return if (scrollable) {
                super.onInterceptTouchEvent(ev)
            } else false
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            var heightMeasureSpec = heightMeasureSpec
            if (wrapContentEnabled) {
                var height = 0
                children
                        .forEach {
                            // The height spec is unbounded so that each child reports its natural
                            // height at the pager's width.
                            it.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                            val h = it.measuredHeight
                            if (h > height)
                                height = h
                        }

                // If no child has any height, the caller's original height spec is kept.
                if (height != 0)
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(ev: MotionEvent): Boolean {
            return if (scrollable) {
                super.onTouchEvent(ev)
            } else false
        }


        /**
         * With smooth scrolling on, this keeps ViewPager's own default for the one-argument call.
         */
        override fun setCurrentItem(item: Int) {
            if (smoothScrollEnabled)
                super.setCurrentItem(item)
            else
                super.setCurrentItem(item, false)
        }

        override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
            // A true request only animates when smoothScrollEnabled is also true.
            if (smoothScrollEnabled)
                super.setCurrentItem(item, smoothScroll)
            else
                super.setCurrentItem(item, false)
        }
    }
