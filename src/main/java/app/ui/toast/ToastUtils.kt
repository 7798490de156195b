/*
 * A static entry point that accepts toast requests from any thread and shows them on the main
 * thread. Each request is resolved to text, wrapped in ShowToastTask and posted to a main-looper
 * Handler. That Handler calls the one shared ToastShower, which is built from the application
 * context.
 */
package app.ui.toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import app.device.probe.AppContextHolder

object ToastUtils {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var toastShower: ToastShower =
        ToastImpl(AppContextHolder.getAppContext())

    private fun showText(
        @StringRes resId: Int,
        duration: Int
    ) {
        // The string resource is resolved on the caller's thread, and only the resulting text is
        // posted.
        val text =
            AppContextHolder.getAppContext().getText(resId)
        postToast(text, duration)
    }

    @JvmStatic
    fun showLong(@StringRes strId: Int) {
        showText(strId, Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun showShort(@StringRes strId: Int) {
        showText(strId, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showShortText(text: CharSequence) {
        postToast(text, Toast.LENGTH_SHORT)
    }

    private fun postToast(
        text: CharSequence,
        duration: Int
    ) {
        // Posting lets background threads call these methods safely. It also means the toast
        // appears on a later main-loop turn, even when the caller is already on the main thread.
        mainHandler.post(ShowToastTask(text, duration))
    }

    private class ShowToastTask(
        val text: CharSequence,
        val duration: Int
    ) : Runnable {
        override fun run() {
            toastShower.show(text, duration)
        }
    }

}
