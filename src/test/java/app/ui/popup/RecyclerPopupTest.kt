/*
 * Shows a RecyclerPopup with a one-row adapter against an anchor in a real AppCompat activity,
 * then reads its window: dimmed behind at 0.4, its top-left at the anchor's left edge and bottom
 * edge, and only the top triangle visible.
 */
package app.ui.popup

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.kk.framework.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecyclerPopupTest {
    @Test
    fun showsDimmedBelowItsAnchorWithTheTopTriangle() {
        // The theme is set before setup runs onCreate, because AppCompat views need an AppCompat
        // theme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }
            .setup().get()
        val anchor = View(activity)
        activity.setContentView(FrameLayout(activity).apply {
            addView(anchor, FrameLayout.LayoutParams(100, 40).apply { leftMargin = 30; topMargin = 60 })
        })
        // Runs the pending layout so the anchor has its 100 by 40 size and a window location
        // before the popup reads them.
        shadowOf(Looper.getMainLooper()).idle()

        val popup = RecyclerPopup(activity)
        popup.setAdapter(object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { text = "全部" }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 1
        })
        popup.showAligned(anchor, 3, 2, 0, 0)

        assertTrue(popup.isShowing)
        val root = popup.contentView.rootView
        val lp = root.layoutParams as WindowManager.LayoutParams
        assertTrue(lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0)
        assertEquals(0.4f, lp.dimAmount)
        val anchorAt = IntArray(2).also { anchor.getLocationInWindow(it) }
        assertEquals(anchorAt[0], lp.x)
        // The popup's top is the anchor's bottom edge: the anchor's window y plus its height of
        // 40.
        assertEquals(anchorAt[1] + anchor.height, lp.y)
        // With the popup placed below its anchor, the top triangle shows and the bottom one is
        // hidden.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.core_ui_top_triangle_view).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.core_ui_bottom_triangle_view).visibility)
    }
}
