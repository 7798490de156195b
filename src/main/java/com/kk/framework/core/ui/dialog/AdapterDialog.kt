/*
 * A common dialog whose content is a vertical RecyclerView inflated from a layout. It is given the
 * stored adapter if one has been initialized.
 */
package com.kk.framework.core.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.kk.framework.core.R

class AdapterDialog : CommonDialog() {
    private lateinit var adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>

    override fun createContentView(contentContainer: ViewGroup, inflater: LayoutInflater): View {
        val recyclerView = inflater.inflate(R.layout.core_ui_dialog_layout_adapter, contentContainer, false)
                as androidx.recyclerview.widget.RecyclerView

        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
        // Guarded by isInitialized, so the content view can be built without an adapter.
        if (::adapter.isInitialized) {
            recyclerView.adapter = adapter
        }

        return recyclerView
    }
}
