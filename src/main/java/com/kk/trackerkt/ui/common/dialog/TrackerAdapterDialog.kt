/*
 * Shows a dialog with a title, a vertical RecyclerView fed by a caller-supplied adapter, and
 * confirm and cancel buttons. Callers configure a Builder, and build() passes it to the private
 * constructor. That constructor copies every setting into the dialog's own fields once, so later
 * Builder changes don't reach a built dialog. onCreateView then binds those fields to the inflated
 * layout and keeps the two button views, so setConfirmEnabled can toggle confirm while the dialog
 * shows.
 */
package com.kk.trackerkt.ui.common.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.dialog.BaseDialog
import app.view.setDebounceClickListener

class TrackerAdapterDialog : BaseDialog {
    /**
     * A resource id of 0 means no resource was given, and bindText then falls back to the matching
     * CharSequence field. If that is null too, the layout's own text stays.
     */
    private var titleRes = 0
    private var confirmTextRes = 0
    private var cancelTextRes = 0
    private var titleText: CharSequence? = null
    private var confirmText: CharSequence? = null
    private var cancelText: CharSequence? = null
    private var confirmAction: (() -> Unit)? = null
    private var cancelAction: (() -> Unit)? = null
    private lateinit var adapter: RecyclerView.Adapter<*>
    /**
     * Kept from onCreateView so setConfirmEnabled can reach the live button; null until the view
     * is created.
     */
    private var cancelTextView: TextView? = null
    private var confirmTextView: TextView? = null
    private var cancelEnabled = true
    private var confirmEnabled = true

    constructor() : super()
    private constructor(builder: Builder) : super(builder) {
        titleRes = builder.getTitleRes()
        confirmTextRes = builder.getConfirmTextRes()
        cancelTextRes = builder.getCancelTextRes()
        titleText = builder.getTitleText()
        confirmText = builder.getConfirmText()
        cancelText = builder.getCancelText()
        cancelEnabled = builder.isCancelEnabled()
        confirmEnabled = builder.isConfirmEnabled()
        confirmAction = builder.getConfirmAction()
        cancelAction = builder.getCancelAction()
        // build() requires setAdapter to have been called first, since a missing adapter throws a
        // NullPointerException here.
        adapter = builder.getAdapter()!!
    }

    /**
     * Picks the resource string when textRes is non-zero and text otherwise. With textRes 0 and
     * text "Done" the view shows "Done", and with a valid textRes the resource wins even if text
     * is set. Returns false and leaves the view untouched when neither is given; the callers here
     * ignore the result.
     */
    private fun bindText(view: TextView, textRes: Int, text: CharSequence?): Boolean {
        if (textRes != 0 || text != null) {
            view.text = (if (textRes == 0) null else getString(textRes)) ?: text
            return true
        }
        return false
    }

    /**
     * Changes only the button that is on screen. Before onCreateView it does nothing, and it
     * doesn't update confirmEnabled, so a recreated view goes back to the Builder's value.
     */
    fun setConfirmEnabled(enabled: Boolean) {
        confirmTextView?.isEnabled = enabled
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout params aren't resolved against a
        // container.
        val view = inflater.inflate(R.layout.container_run_map_marker_dialog, null)?.apply {
            //标题
            bindText(findViewById(R.id.title_tv), titleRes, titleText)
            findViewById<TextView>(R.id.confirm_tv).run {
                bindText(this, confirmTextRes, confirmText)
                // Confirm uses the debounced listener and cancel a plain one; each runs its action
                // first and only then dismisses.
                setDebounceClickListener {
                    confirmAction?.invoke()
                    dismiss()
                }
                isEnabled = confirmEnabled
                confirmTextView = this
            }
            findViewById<TextView>(R.id.cancel_tv).run {
                bindText(this, cancelTextRes, cancelText)
                setOnClickListener {
                    cancelAction?.invoke()
                    dismiss()
                }
                isEnabled = cancelEnabled
                cancelTextView = this
            }

            //列表
            findViewById<RecyclerView>(R.id.recycler_view).run {
                // Uses the RecyclerView's own context to build a vertical, non-reversed list for
                // the adapter the Builder supplied.
                val layoutManager = LinearLayoutManager(this@apply.context, RecyclerView.VERTICAL, false)
                setLayoutManager(layoutManager)
                setAdapter(this@TrackerAdapterDialog.adapter)
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each setter stores one value, calls update() and returns the Builder for chaining. build()
     * may be called more than once, and each call makes a new dialog from the current values.
     */
    class Builder : BaseDialog.DialogBuilder<Builder, TrackerAdapterDialog>() {
        private var titleRes = 0
        private var confirmTextRes = 0
        private var cancelTextRes = 0
        private var titleText: CharSequence? = null
        private var confirmText: CharSequence? = null
        private var cancelText: CharSequence? = null
        private var confirmAction: (() -> Unit)? = null
        private var cancelAction: (() -> Unit)? = null
        private var adapter: RecyclerView.Adapter<*>? = null
        private var cancelEnabled = true
        private var confirmEnabled = true

        //标题
        fun setTitleRes(@StringRes resId: Int): Builder {
            titleRes = resId
            update()
            return this
        }

        //适配器
        fun setAdapter(adapter: RecyclerView.Adapter<*>): Builder {
            adapter.also { this.adapter = it }
            update()
            return this
        }

        fun setConfirm(@StringRes textRes: Int, action: (() -> Unit)?): Builder {
            confirmTextRes = textRes
            confirmAction = action
            update()
            return this
        }

        fun setConfirmEnabled(enabled: Boolean): Builder {
            confirmEnabled = enabled
            update()
            return this
        }

        /**
         * A fixed tag handed to the base builder for this dialog type.
         */
        override fun getFragmentTag(): String {
            return "TrackerAdapterDialog"
        }

        /**
         * Returns this Builder as the concrete type that DialogBuilder's generic chaining expects.
         */
        override fun self(): Builder {
            update()
            return this
        }

        protected fun update(): Builder {
            return this
        }

        fun build(): TrackerAdapterDialog {
            return TrackerAdapterDialog(this)
        }

        fun isConfirmEnabled(): Boolean {
            return confirmEnabled
        }

        fun getTitleRes(): Int {
            return titleRes
        }

        fun getTitleText(): CharSequence? {
            return titleText
        }

        fun getAdapter(): RecyclerView.Adapter<*>? {
            return adapter
        }

        fun isCancelEnabled(): Boolean {
            return cancelEnabled
        }

        fun getCancelText(): CharSequence? {
            return cancelText
        }

        fun getCancelTextRes(): Int {
            return cancelTextRes
        }

        fun getCancelAction(): (() -> Unit)? {
            return cancelAction
        }

        fun getConfirmAction(): (() -> Unit)? {
            return confirmAction
        }

        fun getConfirmText(): CharSequence? {
            return confirmText
        }

        fun getConfirmTextRes(): Int {
            return confirmTextRes
        }
    }
}
