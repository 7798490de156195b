/*
 * Builds a ToolbarView from a hand-made attribute set and checks its title, set first from
 * tv_titleText and then by code. It also checks the right button: showing text shows its
 * container, hides its icon and routes clicks to the listener, until hideRightButton hides the
 * container.
 */
package com.kk.framework.core.ui.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.kk.framework.core.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ToolbarViewTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light)

    @Test
    fun showsTheTitleFromXmlAndTheRightButtonWithItsClickListener() {
        // Builds the attributes an XML tag would pass, so the constructor reads the title as it
        // would from a layout.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.tv_titleText, "设备").build()
        val toolbar = ToolbarView(context, attrs)
        val title = toolbar.findViewById<TextView>(R.id.core_ui_title_tv)
        assertEquals("设备", title.text.toString())
        toolbar.setTitle("设置")
        assertEquals("设置", title.text.toString())

        var clicks = 0
        toolbar.setRightButtonText("保存")
        toolbar.setOnRightButtonClickListener { clicks++ }
        assertEquals(View.VISIBLE, toolbar.rightButtonContainer.visibility)
        assertEquals(View.GONE, toolbar.findViewById<View>(R.id.core_ui_right_button_iv).visibility)
        assertEquals("保存", toolbar.findViewById<TextView>(R.id.core_ui_right_button_tv).text.toString())
        // The click goes to the container, not the text view.
        toolbar.rightButtonContainer.performClick()
        assertEquals(1, clicks)

        toolbar.hideRightButton()
        assertEquals(View.GONE, toolbar.rightButtonContainer.visibility)
    }
}
