package app.ui.toast

/**
 * Displays toast messages.
 */
interface ToastShower {

    /**
     * @param duration toast duration, [android.widget.Toast.LENGTH_SHORT] or [android.widget.Toast.LENGTH_LONG].
     */
    fun show(
        text: CharSequence,
        duration: Int
    )
}
