/*
 * A bottom-sheet dialog that lists strings and reports the tapped text and index before
 * dismissing. The setters return the dialog for chaining. The adapter reads the dialog's items
 * field directly, so a new array shows up on the next bind; neither setter notifies the adapter.
 * The title area is always hidden, and a cancel button dismisses the sheet without calling the
 * listener.
 */
package com.kk.framework.core.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ArrayRes
import com.kk.framework.core.R
import app.view.setDebounceClickListener
import com.kk.framework.core.listener.DebounceClickListener

class ArraySheetDialog(context: Context) : com.google.android.material.bottomsheet.BottomSheetDialog(context) {

    /**
     * Kept for resolving string array resources in setItemsRes.
     */
    private val localContext: Context = context

    /**
     * Starts empty, so the list shows no rows until items are set.
     */
    private var items: Array<out CharSequence> = emptyArray()

    private var itemClickListener: ((CharSequence, Int) -> Unit)? = null

    init {
        @SuppressLint("InflateParams")
        val contentView = LayoutInflater.from(context).inflate(R.layout.core_ui_dialog_layout_array_sheet, null)
        initViews(contentView)

        setContentView(contentView)
        try {
            // Once content is set, the parent is the sheet's container. It is made transparent so
            // the clipped, rounded content shows. A failed cast is only logged.
            val view2 = contentView.parent as ViewGroup
            view2.setBackgroundResource(android.R.color.transparent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setCancelable(true)
    }

    private fun initViews(contentView: View) {
        contentView.findViewById<ViewGroup>(R.id.core_ui_top_container).clipToOutline = true
        contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.core_ui_recycler_view).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(contentView.context)
            adapter = ArraySheetAdapter()
        }
        contentView.findViewById<ViewGroup>(R.id.core_ui_title_container).visibility = View.GONE
        contentView.findViewById<View>(R.id.core_ui_cancel_tv).also {
            it.clipToOutline = true
            // Cancel only dismisses; the item listener is not called.
            it.setDebounceClickListener { dismiss() }
        }
    }

    fun setOnItemClickListener(listener: ((CharSequence, Int) -> Unit)?): ArraySheetDialog {
        itemClickListener = listener
        return this
    }

    fun setItemsRes(@ArrayRes resId: Int): ArraySheetDialog {
        items = localContext.resources.getStringArray(resId)
        return this
    }

    fun setItems(itemList: Array<out CharSequence>): ArraySheetDialog {
        items = itemList
        return this
    }

    private inner class ArraySheetAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<ArraySheetAdapter.SheetViewHolder>() {

        /**
         * One listener is shared by all rows; each row's index comes from the tag set in
         * onBindViewHolder.
         */
        private val clickListener = object : DebounceClickListener() {
            override fun onDebouncedClick(v: View) {
                itemClickListener?.let {
                    val position = v.getTag(R.id.core_tag_key_position) as Int
                    it.invoke(items[position], position)
                }
                // Dismisses after every item tap, even when no listener is set.
                dismiss()
            }
        }

        /**
         * Example: with 3 items, position 2 is last.
         */
        private fun isLastItem(position: Int) = position == itemCount - 1

        inner class SheetViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
            val text: TextView = itemView.findViewById(R.id.core_ui_text)
            val divider: View = itemView.findViewById(R.id.core_ui_divider)
        }

        override fun onBindViewHolder(holder: SheetViewHolder, position: Int) {
            // Stores the index that clickListener reads back on tap.
            holder.itemView.setTag(R.id.core_tag_key_position, position)

            holder.text.text = items[position]

            // The last row hides its divider so no line trails the list.
            if (isLastItem(position)) {
                holder.divider.visibility = View.GONE
            } else {
                holder.divider.visibility = View.VISIBLE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SheetViewHolder {
            return SheetViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.core_ui_dialog_item_array_sheet, parent, false).also {
                // Attached once per created view; rebinding only updates the position tag.
                it.setOnClickListener(clickListener)
            })
        }

        override fun getItemCount() = items.size
    }
}
