/*
 * Puts text on the system clipboard as a plain-text clip labelled "text". Does nothing if the
 * clipboard service isn't a ClipboardManager.
 */
package app.device.probe

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

@Suppress("UNUSED")
fun copyToClipboard(context: Context, text: CharSequence) {
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboardManager?.setPrimaryClip(ClipData.newPlainText("text", text))
}
