/*
 * Builds a PasswordToggleableEditText laid out at 600 by 100 px and taps it with down and up
 * events. The test checks that only a tap on the end icon switches between masked and plain text.
 */
package com.kk.framework.core.ui.view

import android.os.SystemClock
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PasswordToggleableEditTextTest {
    private val editText = PasswordToggleableEditText(
        ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light)
    ).apply {
        // The view is never attached to a window, so it is sized and laid out by hand to give the
        // taps real coordinates.
        layoutParams = ViewGroup.LayoutParams(600, 100)
        measure(0, 0)
        layout(0, 0, 600, 100)
    }

    private fun tap(x: Float) {
        val time = SystemClock.uptimeMillis()
        editText.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 50f, 0))
        editText.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 50f, 0))
    }

    @Test
    fun tapOnTheEndIconTogglesMaskingAndATapElsewhereDoesNot() {
        assertTrue(editText.transformationMethod is PasswordTransformationMethod)
        tap(100f)
        assertTrue(editText.transformationMethod is PasswordTransformationMethod)
        // x = 590 minus paddingEnd lies near the right edge, where the end icon sits; x = 100 lies
        // over the text.
        tap(590f - editText.paddingEnd)
        assertTrue(editText.transformationMethod is HideReturnsTransformationMethod)
        tap(590f - editText.paddingEnd)
        assertTrue(editText.transformationMethod is PasswordTransformationMethod)
    }
}
