/*
 * Shows an upgrade prompt as a dialog fragment whose version text, button actions and
 * cancelability come from a Builder. build() hands the Builder to create(), which copies the
 * version name, forced flag and two callbacks into the new dialog's fields. When the view is
 * created, those fields decide what each button runs and which label negative_btn shows. Once the
 * activity exists, the window is sized and made transparent. In forced mode, positive_btn leaves
 * the dialog open and the dialog is made non-cancelable.
 */
package com.kk.trackerkt.ui.upgrade

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.view.setDebounceClickListener
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.dialog.BaseDialog

class UpgradeDialog : BaseDialog {

    /**
     * Only create() fills these fields. With the no-argument constructor they keep these defaults,
     * so no version is shown and neither button runs a callback.
     */
    private var versionName: String? = null
    private var forced: Boolean = false
    private var positiveCallback: (() -> Unit)? = null
    private var negativeCallback: (() -> Unit)? = null

    constructor()
    constructor(builder: Builder) : super(builder)

    companion object {
        fun create(builder: Builder): UpgradeDialog {
            // The fields are assigned after construction but before the fragment creates its view,
            // so onCreateView sees them.
            return UpgradeDialog(builder).apply {
                versionName = builder.getVersionName()
                forced = builder.isForced()
                positiveCallback = builder.getPositiveCallback()
                negativeCallback = builder.getNegativeCallback()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is null when the fragment has no dialog, and then no sizing happens.
        val window = dialog?.window
        window?.let {
            val width = resources.getDimension(R.dimen.dialog_width).toInt()
            it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_upgrade, null)
        // The button with id negative_btn, labelled exit or later, runs the positive callback and
        // then always dismisses.
        view.findViewById<View>(R.id.negative_btn).setDebounceClickListener {
            positiveCallback?.invoke()
            dismiss()
        }
        // The button with id positive_btn runs the negative callback and dismisses only when not
        // forced.
        view.findViewById<View>(R.id.positive_btn).setDebounceClickListener {
            negativeCallback?.invoke()
            if (!forced) dismiss()
        }
        view.findViewById<TextView>(R.id.version_name_tv).text = versionName
        view.findViewById<TextView>(R.id.negative_btn).apply {
            if (forced) setText(R.string.upgrade_exit)
            else setText(R.string.upgrade_later)
        }
        return view
    }

    class Builder : BaseDialog.DialogBuilder<Builder, UpgradeDialog>() {

        private var versionName: String? = null
        private var forced: Boolean = false
        private var positiveCallback: (() -> Unit)? = null
        private var negativeCallback: (() -> Unit)? = null

        override fun getFragmentTag(): String {
            return "UpgradeDialog"
        }

        override fun self(): Builder {
            return this
        }

        fun build(): UpgradeDialog {
            // Touching outside never closes the dialog, and a forced dialog is also made
            // non-cancelable.
            setCanceledOnTouchOutside(false)
            if (forced) {
                setCancelable(false)
            }
            // create() reads the getters below at this point, so setters called after build() do
            // not reach the dialog.
            return create(this)
        }

        fun isForced(): Boolean {
            return forced
        }

        fun getVersionName(): String? {
            return versionName
        }

        fun getPositiveCallback(): (() -> Unit)? {
            return positiveCallback
        }

        fun getNegativeCallback(): (() -> Unit)? {
            return negativeCallback
        }

        fun setForced(forced: Boolean): Builder {
            this.forced = forced
            return this
        }

        fun setPositiveCallback(callback: (() -> Unit)?): Builder {
            this.positiveCallback = callback
            return this
        }

        fun setNegativeCallback(callback: (() -> Unit)?): Builder {
            this.negativeCallback = callback
            return this
        }

        fun setVersionName(versionName: String?): Builder {
            this.versionName = versionName
            return this
        }
    }
}
