/*
 * Describes a dialog that adds no content view of its own, returning null from createContentView,
 * and is built only through a nested builder whose build hands itself to the private constructor
 * and whose fragment tag is a fixed string.
 */
package com.kk.framework.core.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class MessageDialog : CommonDialog {

    constructor() : super()

    private constructor(builder: MessageDialogBuilder) : super(builder)

    override fun createContentView(contentContainer: ViewGroup, inflater: LayoutInflater): View? {
        return null
    }

    class MessageDialogBuilder : CommonDialogBuilder<MessageDialogBuilder, MessageDialog>() {
        fun build(): MessageDialog {
            return MessageDialog(this)
        }

        override fun self(): MessageDialogBuilder {
            thisBuilder()
            return this
        }

        protected fun thisBuilder(): MessageDialogBuilder {
            return this
        }

        override fun getFragmentTag(): String {
            return "MessageDialog"
        }
    }
}
