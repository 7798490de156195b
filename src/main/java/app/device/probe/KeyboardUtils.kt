/*
 * Shows and hides the soft keyboard through InputMethodManager, which acts on a view's window
 * token, and each method returns silently when the system service is not an InputMethodManager.
 * hideKeyboardIfTouchedOutside hides it only when a MotionEvent falls outside an EditText,
 * delegating to hideKeyboardInView.
 */
package app.device.probe

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {

    /**
     * Hide keyboard
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return

        var view = activity.currentFocus
        // With nothing focused there is no view to take a token from, so the decor view is made
        // focusable and focused in its place.
        if (view == null) {
            view = activity.window.decorView
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            view.requestFocus()
        }

        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Hide keyboard
     */
    @JvmStatic
    fun hideKeyboardInView(view: View) {
        val imm: InputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Hidden keyboard when user touch outside
     */
    @JvmStatic
    fun hideKeyboardIfTouchedOutside(view: View?, ev: MotionEvent) {
        // Any other view type, including null, is ignored.
        if (view is EditText) {
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + view.height
            val right = left + view.width
            // Example: an EditText at window position (100, 200), 300 wide and 50 high, spans x
            // 100..400 and y 200..250; a touch at (50, 220) is outside, so the keyboard is hidden.
            if (!(ev.x >= left && ev.x <= right && ev.y >= top && ev.y <= bottom)) {
                hideKeyboardInView(view)
            }
        }
    }


    /**
     * Show keyboard
     */
    @JvmStatic
    fun showKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        // The view takes focus first so the keyboard has a target for its input.
        view.requestFocus()
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
