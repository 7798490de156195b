/*
 * A triangle-marked popup whose content is a vertical RecyclerView list. The caller supplies the
 * rows through setAdapter, and the list is placed inside TrianglePopup's content container.
 */
package app.ui.popup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kk.framework.core.R.id as ViewIds
import com.kk.framework.core.R.layout as LayoutIds

class RecyclerPopup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TrianglePopup(context, attrs, defStyleAttr) {

    private val recyclerView: RecyclerView

    init {
        val inflater = LayoutInflater.from(context)
        val view =
            inflater.inflate(LayoutIds.core_ui_popup_layout_adapter, null)

        recyclerView = view.findViewById(ViewIds.core_ui_recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(view.context))

        // TrianglePopup's init has already run, so this goes to its override and places the list
        // inside contentContainer rather than replacing the whole popup frame.
        setContentView(view)
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }
}
