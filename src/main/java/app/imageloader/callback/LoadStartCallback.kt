/*
 * Called by CallbackTarget from onDrawableReady when the options carry this callback.
 */
package app.imageloader.callback

interface LoadStartCallback {
    fun onStart()
}
