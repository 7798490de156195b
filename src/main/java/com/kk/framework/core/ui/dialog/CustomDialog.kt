/*
 * Shows a CommonDialog whose content area is a View handed to CustomDialogBuilder. build rejects a
 * builder with no view, and the private constructor takes the view so that createContentView can
 * return it.
 */
package com.kk.framework.core.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.HashMap

/**
 * 自定义对话框
 *
 */
class CustomDialog : CommonDialog {
    /**
     * Assigned only by the builder constructor; the no-arg constructor leaves it unset.
     */
    private lateinit var contentView: View

    private constructor(builder: CustomDialogBuilder) : super(builder) {
        contentView = builder.getContentView()!!
    }

    constructor()


    override fun createContentView(contentContainer: ViewGroup, inflater: LayoutInflater): View {
        return contentView
    }

    // region Data cache

    private var cachedViews3: HashMap<Any, Any?>? = null

    override fun clearViewCache() {
        cachedViews3?.run { clear() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    // endregion

    class CustomDialogBuilder : CommonDialogBuilder<CustomDialogBuilder, CustomDialog>() {
        private var contentView: View? = null

        /**
         * Returns this builder, so inherited setters chain with the CustomDialogBuilder type.
         */
        public override fun self(): CustomDialogBuilder {
            return asBuilder()
        }

        protected fun asBuilder(): CustomDialogBuilder {
            return this
        }


        /**
         * This is the tag that showDialog passes to show.
         */
        override fun getFragmentTag(): String {
            return "CustomDialog"
        }

        fun setContentView(contentView: View): CustomDialogBuilder {
            this.contentView = contentView
            return this
        }


        /**
         * Throws IllegalArgumentException when setContentView has not been called.
         */
        fun build(): CustomDialog {
            if (contentView == null) {
                throw IllegalArgumentException("ContentView can't be null")
            }

            val dialog = CustomDialog(this)

            return dialog
        }

        fun getContentView(): View? {
            return contentView
        }
    }
}
