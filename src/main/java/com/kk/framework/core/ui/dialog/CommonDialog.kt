/*
 * Builds a dialog with an optional title, an optional message, a content area supplied by the
 * subclass and up to two buttons, on top of BaseDialog's builder and saved-state handling. A
 * CommonDialogBuilder subclass collects texts, resource IDs, listeners and flags, and the
 * protected constructor copies them. onCreateView inflates the common layout and binds each text
 * view through bindText, which hides any view that has neither a resource ID nor a text;
 * createContentView then fills the middle. The same values are written in onSaveInstanceState and
 * read back in restoreState, where the button listeners are rebuilt from the host activity or
 * parent fragment.
 */
package com.kk.framework.core.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.IntRange
import androidx.annotation.StringRes
import com.kk.framework.core.R
import app.view.setDebounceClickListener
import java.util.HashMap

/**
 * 通用的带有取消和提交两个按钮的对话框
 *
 */
abstract class CommonDialog : BaseDialog {
    /**
     * A string resource ID of 0 means none; when both an ID and a text are set, bindText shows the
     * resource string.
     */
    private var titleTextId = 0
    private var messageTextId = 0
    private var positiveTextId = 0
    private var negativeTextId = 0
    private var titleText: CharSequence? = null
    private var messageText: CharSequence? = null
    private var positiveText: CharSequence? = null
    private var negativeText: CharSequence? = null
    /**
     * The value -1 keeps the layout's own bottom margin for the message container; 0 or more
     * replaces it, in pixels.
     */
    private var messageMarginBottom = -1
    private var positiveListener: (() -> Unit)? = null
    private var negativeListener: (() -> Unit)? = null
    /**
     * Kept only so setPositiveButtonEnabled can reach the live button; it is set in onCreateView
     * and cleared in onDestroyView.
     */
    private var positiveButton: Button? = null
    private var negativeButton: Button? = null
    private var negativeButtonEnabled = true
    private var positiveButtonEnabled = true
    /**
     * When true, either button dismisses the dialog after its listener returns.
     */
    private var dismissOnClickButton = true

    /**
     * The defaults match the dialog fields: no text, margin -1, both buttons enabled and dismiss
     * on click. A null listener leaves a labelled button clickable, and clicking it then only
     * dismisses the dialog.
     */
    abstract class CommonDialogBuilder<B : CommonDialogBuilder<B, D>, D : BaseDialog> : DialogBuilder<B, D>() {

        private var titleRes = 0
        private var messageRes = 0
        private var positiveRes = 0
        private var negativeRes = 0
        private var titleText: CharSequence? = null
        private var messageText: CharSequence? = null
        private var positiveText: CharSequence? = null
        private var negativeText: CharSequence? = null
        private var marginBottom = -1
        private var positiveListener: (() -> Unit)? = null
        private var negativeListener: (() -> Unit)? = null
        private var negativeEnabled = true
        private var positiveEnabled = true
        private var dismissOnClick = true


        fun setTitleRes(@StringRes titleRes: Int): B {
            this.titleRes = titleRes
            return self()
        }

        fun setTitleText(text: CharSequence): B {
            this.titleText = text
            return self()
        }

        fun setMessageRes(@StringRes messageRes: Int): B {
            this.messageRes = messageRes
            return self()
        }

        fun setMessageText(text: CharSequence): B {
            this.messageText = text
            return self()
        }

        /**
         * The value is in pixels, because it is assigned directly to LayoutParams.bottomMargin;
         * for example, 0 removes the layout's bottom margin under the message.
         */
        fun setMarginBottom(@IntRange(from = 0) marginBottom: Int): B {
            this.marginBottom = marginBottom
            return self()
        }

        /**
         * Sets the label resource and the click callback together; the button is shown only if
         * this resource or a positive text is set.
         */
        fun setPositiveButton(@StringRes positiveRes: Int,
                              listener: (() -> Unit)? = null): B {
            this.positiveRes = positiveRes
            this.positiveListener = listener
            return self()
        }

        fun setNegativeButton(@StringRes negativeRes: Int,
                              listener: (() -> Unit)? = null): B {
            this.negativeRes = negativeRes
            this.negativeListener = listener
            return self()
        }

        fun setPositiveEnabled(enabled: Boolean): B {
            this.positiveEnabled = enabled
            return self()
        }

        fun getTitleRes(): Int {
            return titleRes
        }

        fun getTitleText(): CharSequence? {
            return titleText
        }

        fun getMessageRes(): Int {
            return messageRes
        }

        fun getMessageText(): CharSequence? {
            return messageText
        }

        fun getMarginBottom(): Int {
            return marginBottom
        }

        fun getPositiveListener(): (() -> Unit)? {
            return positiveListener
        }

        fun isNegativeEnabled(): Boolean {
            return negativeEnabled
        }

        fun getNegativeListener(): (() -> Unit)? {
            return negativeListener
        }

        fun isPositiveEnabled(): Boolean {
            return positiveEnabled
        }

        fun getPositiveText(): CharSequence? {
            return positiveText
        }

        fun getNegativeText(): CharSequence? {
            return negativeText
        }

        fun getPositiveRes(): Int {
            return positiveRes
        }

        fun getNegativeRes(): Int {
            return negativeRes
        }

        fun isDismissOnClick(): Boolean {
            return dismissOnClick
        }
    }

    /**
     * Copies all builder values; the listeners are kept as given, so they act on whatever objects
     * they captured.
     */
    protected constructor(builder: CommonDialogBuilder<*, *>) : super(builder) {
        titleTextId = builder.getTitleRes()
        messageTextId = builder.getMessageRes()
        positiveTextId = builder.getPositiveRes()
        negativeTextId = builder.getNegativeRes()
        titleText = builder.getTitleText()
        messageText = builder.getMessageText()
        positiveText = builder.getPositiveText()
        negativeText = builder.getNegativeText()
        messageMarginBottom = builder.getMarginBottom()
        negativeButtonEnabled = builder.isNegativeEnabled()
        positiveButtonEnabled = builder.isPositiveEnabled()
        dismissOnClickButton = builder.isDismissOnClick()
        positiveListener = builder.getPositiveListener()
        negativeListener = builder.getNegativeListener()
    }

    /**
     * Used for framework re-creation; restoreState then fills the fields from the Bundle.
     */
    constructor()


    /**
     * Reads the keys written by onSaveInstanceState. Missing ints read as 0, so a missing margin
     * becomes 0 rather than -1, and missing booleans read as false. When the host is an
     * OnActionListener it backs the positive button, and when it is an OnConfirmListener it backs
     * the negative one. Otherwise the listener stays null, and a click only dismisses the dialog.
     */
    @CallSuper
    override fun restoreState(savedInstanceState: Bundle) {
        super.restoreState(savedInstanceState)

        titleTextId = savedInstanceState.getInt(KEY_TITLE_TEXT_ID)
        messageTextId = savedInstanceState.getInt(KEY_MESSAGE_TEXT_ID)
        positiveTextId = savedInstanceState.getInt(KEY_POSITIVE_TEXT_ID)
        negativeTextId = savedInstanceState.getInt(KEY_NEGATIVE_TEXT_ID)
        titleText = savedInstanceState.getCharSequence(KEY_TITLE_TEXT)
        messageText = savedInstanceState.getCharSequence(KEY_MESSAGE_TEXT)
        positiveText = savedInstanceState.getCharSequence(KEY_POSITIVE_TEXT)
        negativeText = savedInstanceState.getCharSequence(KEY_NEGATIVE_TEXT)
        messageMarginBottom = savedInstanceState.getInt(KEY_MESSAGE_MARGIN_BOTTOM)
        negativeButtonEnabled = savedInstanceState.getBoolean(KEY_NEGATIVE_BUTTON_ENABLED)
        positiveButtonEnabled = savedInstanceState.getBoolean(KEY_POSITIVE_BUTTON_ENABLED)
        dismissOnClickButton = savedInstanceState.getBoolean(KEY_DISMISS_ON_CLICK_BUTTON)


        if (parentFragment == null) {
            val hostActivity = activity
            if (hostActivity is OnActionListener) {
                positiveListener = {
                    (hostActivity as OnActionListener).onAction()
                }
            }
            if (hostActivity is OnConfirmListener) {
                negativeListener = {
                    (hostActivity as OnConfirmListener).onConfirm()
                }
            }
        } else {
            val parent = parentFragment
            if (parent is OnActionListener) {
                positiveListener = {
                    (parent as OnActionListener).onAction()
                }
            }
            if (parent is OnConfirmListener) {
                negativeListener = {
                    (parent as OnConfirmListener).onConfirm()
                }
            }
        }
    }

    /**
     * Changes only the live button, so it does nothing before onCreateView or after onDestroyView.
     * positiveButtonEnabled keeps its old value, which is the value that gets saved and applied to
     * the next view.
     */
    fun setPositiveButtonEnabled(enabled: Boolean) {
        if (positiveButton != null) {
            positiveButton!!.isEnabled = enabled
        }
    }

    /**
     * Returns whether the view is shown. With textId 0 and text null the view becomes GONE and the
     * result is false. With a textId set, the resource string is shown even if text is non-null,
     * because getString never returns null. With textId 0 and text "OK", the view shows "OK".
     */
    protected fun bindText(view: TextView, textId: Int, text: CharSequence?): Boolean {
        var show = true

        if (textId == 0 && text == null) {
            view.visibility = View.GONE
            show = false
        } else {
            var textStr: String? = null
            if (textId != 0) {
                textStr = getString(textId)
            }
            view.text = textStr ?: text
            view.visibility = View.VISIBLE
        }

        return show
    }

    /**
     * Builds the whole view from the fields on each call, so a re-created dialog shows the
     * restored values.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // here.
        val root = inflater.inflate(R.layout.core_ui_dialog_layout_common, null)

        val rootContainer = root.findViewById<ViewGroup>(R.id.core_ui_root_container)
        // Clips the children to the container's outline, so content does not draw past the shape
        // that its background gives it.
        rootContainer.clipToOutline = true

        val tvTitle = root.findViewById<TextView>(R.id.core_ui_title_tv)
        bindText(tvTitle, titleTextId, titleText)

        val tvMessage = root.findViewById<TextView>(R.id.core_ui_message_tv)
        bindText(tvMessage, messageTextId, messageText)

        if (messageMarginBottom >= 0) {
            val messageContainer = root.findViewById<View>(R.id.core_ui_message_container)
            val lp = messageContainer.layoutParams as LinearLayout.LayoutParams
            lp.bottomMargin = messageMarginBottom
            messageContainer.layoutParams = lp
        }

        // A click listener is attached only when the button has text, but a hidden button still
        // receives its enabled flag.
        val positiveButton = root.findViewById<Button>(R.id.core_ui_positive_button)
        if (bindText(positiveButton, positiveTextId, positiveText)) {
            // The positive button uses setDebounceClickListener and the negative one a plain click
            // listener. Both call the listener first and dismiss afterwards, so the listener runs
            // before onDismiss fires dismissListener.
            positiveButton.setDebounceClickListener {
                val listener = positiveListener
                if (listener != null) {
                    listener()
                }
                if (dismissOnClickButton) {
                    dismiss()
                }
            }
        }
        positiveButton.isEnabled = positiveButtonEnabled
        this.positiveButton = positiveButton

        val negativeButton = root.findViewById<Button>(R.id.core_ui_negative_button)
        if (bindText(negativeButton, negativeTextId, negativeText)) {
            negativeButton.setOnClickListener {
                val listener = negativeListener
                if (listener != null) {
                    listener()
                }
                if (dismissOnClickButton) {
                    dismiss()
                }
            }
        }
        negativeButton.isEnabled = negativeButtonEnabled
        this.negativeButton = negativeButton

        // For example, a positive text with no negative one leaves one button hidden, so only
        // divider3 is hidden; with neither text, the whole button container is hidden.
        var isPositiveHidden = positiveButton.visibility == View.GONE
        var isNegativeHidden = negativeButton.visibility == View.GONE

        if (isPositiveHidden && isNegativeHidden) {
            val buttonContainer = root.findViewById<View>(R.id.core_ui_button_container)
            buttonContainer.visibility = View.GONE
        } else if (isPositiveHidden || isNegativeHidden) {
            val divider3 = root.findViewById<View>(R.id.core_ui_divider3)
            divider3.visibility = View.GONE
        }

        // A null from createContentView hides the content container and leaves the title, message
        // and buttons.
        val contentContainer = root.findViewById<ViewGroup>(R.id.core_ui_content_container)
        val content = createContentView(contentContainer, inflater)
        if (content == null) {
            contentContainer.visibility = View.GONE
        } else {
            contentContainer.addView(content)
        }

        return root
    }

    /**
     * Drops the reference so that setPositiveButtonEnabled cannot touch a detached view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        positiveButton = null
        clearViewCache()
    }

    /**
     * Listeners are not saved, because restoreState rebuilds them from the host.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TITLE_TEXT_ID, titleTextId)
        outState.putInt(KEY_MESSAGE_TEXT_ID, messageTextId)
        outState.putInt(KEY_POSITIVE_TEXT_ID, positiveTextId)
        outState.putInt(KEY_NEGATIVE_TEXT_ID, negativeTextId)
        outState.putCharSequence(KEY_TITLE_TEXT, titleText)
        outState.putCharSequence(KEY_MESSAGE_TEXT, messageText)
        outState.putCharSequence(KEY_POSITIVE_TEXT, positiveText)
        outState.putCharSequence(KEY_NEGATIVE_TEXT, negativeText)
        outState.putInt(KEY_MESSAGE_MARGIN_BOTTOM, messageMarginBottom)
        outState.putBoolean(KEY_NEGATIVE_BUTTON_ENABLED, negativeButtonEnabled)
        outState.putBoolean(KEY_POSITIVE_BUTTON_ENABLED, positiveButtonEnabled)
        outState.putBoolean(KEY_DISMISS_ON_CLICK_BUTTON, dismissOnClickButton)
    }

    // region Sub class implements
    protected abstract fun createContentView(contentContainer: ViewGroup, inflater: LayoutInflater): View?

    // endregion

    // region Data cache

    private var cachedViews2: HashMap<Any, Any?>? = null

    /**
     * This replaces BaseDialog's version, so the call from BaseDialog.onDestroyView also clears
     * this cache.
     */
    override fun clearViewCache() {
        cachedViews2?.run { clear() }
    }
    // endregion

    companion object {
        /**
         * The keys carry the class name as a prefix, so they do not clash with BaseDialog's keys
         * in the same Bundle.
         */
        private const val KEY_TITLE_TEXT_ID = "CommonDialog_KEY_TITLE_TEXT_ID"
        private const val KEY_MESSAGE_TEXT_ID = "CommonDialog_KEY_MESSAGE_TEXT_ID"
        private const val KEY_POSITIVE_TEXT_ID = "CommonDialog_KEY_POSITIVE_TEXT_ID"
        private const val KEY_NEGATIVE_TEXT_ID = "CommonDialog_KEY_NEGATIVE_TEXT_ID"
        private const val KEY_TITLE_TEXT = "CommonDialog_KEY_TITLE_TEXT"
        private const val KEY_MESSAGE_TEXT = "CommonDialog_KEY_MESSAGE_TEXT"
        private const val KEY_POSITIVE_TEXT = "CommonDialog_KEY_POSITIVE_TEXT"
        private const val KEY_NEGATIVE_TEXT = "CommonDialog_KEY_NEGATIVE_TEXT"
        private const val KEY_MESSAGE_MARGIN_BOTTOM = "CommonDialog_KEY_MESSAGE_MARGIN_BOTTOM"
        private const val KEY_NEGATIVE_BUTTON_ENABLED = "CommonDialog_KEY_NEGATIVE_BUTTON_ENABLED"
        private const val KEY_POSITIVE_BUTTON_ENABLED = "CommonDialog_KEY_POSITIVE_BUTTON_ENABLED"
        private const val KEY_DISMISS_ON_CLICK_BUTTON = "CommonDialog_KEY_DISMISS_ON_CLICK_BUTTON"
    }
}
