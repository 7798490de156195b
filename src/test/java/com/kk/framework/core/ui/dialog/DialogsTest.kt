/*
 * Shows the core dialogs inside an AppCompat activity and works them through their views: a
 * MessageDialog built with a title only, a CustomDialog wrapping a given view, and an
 * ArraySheetDialog listing two items. Each test shows a dialog and idles the main looper so the
 * fragment transaction and the window come up. It then clicks or reads the views by their core_ui
 * ids.
 */
package com.kk.framework.core.ui.dialog

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.kk.framework.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }
        .setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun messageDialogShowsItsTextAndRunsTheConfirmListenerOnce() {
        var confirmed = 0
        val dialog = MessageDialog.MessageDialogBuilder()
            .setTitleText("删除设备")
            .setNegativeButton(R.string.core_ui_cancel, null)
            .setPositiveButton(R.string.app_name) { confirmed++ }
            .build()
        dialog.showDialog(activity.supportFragmentManager)
        idle()

        val window = dialog.requireDialog()
        assertEquals("删除设备", window.findViewById<TextView>(R.id.core_ui_title_tv).text)
        // No message text was set, so the message view is expected to be gone.
        assertEquals(android.view.View.GONE, window.findViewById<TextView>(R.id.core_ui_message_tv).visibility)
        window.findViewById<Button>(R.id.core_ui_positive_button).performClick()
        idle()
        assertEquals(1, confirmed)
        // The positive click also dismisses the dialog fragment.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun customDialogHoldsItsContentWithTheConfirmButtonDisabledUntilEnabled() {
        val content = TextView(activity)
        val dialog = CustomDialog.CustomDialogBuilder().setContentView(content)
            .setPositiveEnabled(false)
            .setPositiveButton(R.string.app_name, null)
            .build()
        dialog.showDialog(activity.supportFragmentManager)
        idle()

        val positive = dialog.requireDialog().findViewById<Button>(R.id.core_ui_positive_button)
        // The given view is placed directly inside the content container, not wrapped in another
        // layout.
        assertTrue(content.parent === dialog.requireDialog().findViewById<android.view.View>(R.id.core_ui_content_container))
        assertFalse(positive.isEnabled)
        // Enabling the button after the dialog is shown must reach the button already on screen.
        dialog.setPositiveButtonEnabled(true)
        assertTrue(positive.isEnabled)
    }

    @Test
    fun arraySheetDialogHandsTheTappedItemToItsListenerAndCloses() {
        var picked: Pair<CharSequence, Int>? = null
        val dialog = ArraySheetDialog(activity).setItems(arrayOf("是", "否"))
            .setOnItemClickListener { text, position -> picked = text to position }
        dialog.show()
        idle()

        val list = dialog.findViewById<RecyclerView>(R.id.core_ui_recycler_view)!!
        // The list gets no layout pass here, so it is measured unspecified and laid out at 400 by
        // 400 by hand to create its rows.
        list.measure(0, 0)
        list.layout(0, 0, 400, 400)
        // Child 1 is the row for position 1, "否".
        list.getChildAt(1).performClick()
        assertEquals("否" to 1, picked)
        assertFalse(dialog.isShowing)
    }
}
