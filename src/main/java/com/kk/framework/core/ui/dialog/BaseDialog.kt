/*
 * Provides a dialog-fragment base whose fragment tag, cancel flags and dismiss and cancel
 * callbacks come from a builder and outlast re-creation through the saved-state Bundle. A subclass
 * builder is passed to the protected constructor, which copies its settings into fields.
 * onSaveInstanceState writes the plain values. On re-creation, onCreate either dismisses the
 * dialog or calls restoreState, which reads the values back and rebuilds the callbacks from the
 * host activity or parent fragment. onStart applies the cancel flags to the live dialog, and
 * onCancel and onDismiss forward to the stored callbacks.
 */
package com.kk.framework.core.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import java.util.HashMap

abstract class BaseDialog : AppCompatDialogFragment {
    private var fragmentTag: String? = null
    /**
     * Read from the saved Bundle in onCreate; false there means a re-created instance dismisses
     * itself instead of restoring.
     */
    private var needRestore = false
    private var cancelable = false
    private var canceledOnTouchOutside = false
    /**
     * Callbacks are lambdas and are never written to the Bundle, so after re-creation they exist
     * only if restoreState rebuilds them from the host.
     */
    private var dismissListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    /**
     * B is the concrete builder type, so each setter, returning self(), keeps the subclass type
     * through a chain; these defaults (cancelable true, outside touch false) apply when a setter
     * is not called.
     */
    abstract class DialogBuilder<B : DialogBuilder<B, D>, D : BaseDialog> {
        protected abstract fun self(): B

        private var needRestore = false
        private var cancelable = true
        private var canceledOnTouchOutside = false
        private var dismissListener: (() -> Unit)? = null
        private var cancelListener: (() -> Unit)? = null

        abstract fun getFragmentTag(): String

        fun setCancelable(b: Boolean): B {
            cancelable = b
            return self()
        }

        fun setCanceledOnTouchOutside(c: Boolean): B {
            canceledOnTouchOutside = c
            return self()
        }

        fun setCancelListener(listener: () -> Unit): B {
            cancelListener = listener
            return self()
        }

        fun isNeedRestore(): Boolean {
            return needRestore
        }

        fun isCancelable(): Boolean {
            return cancelable
        }

        fun isCanceledOnTouchOutside(): Boolean {
            return canceledOnTouchOutside
        }

        fun getDismissListener(): (() -> Unit)? {
            return dismissListener
        }

        fun getCancelListener(): (() -> Unit)? {
            return cancelListener
        }
    }


    /**
     * Copies each builder setting once and keeps no reference to the builder, so changes to the
     * builder after construction do not reach the dialog.
     */
    protected constructor(builder: DialogBuilder<*, *>) : super() {
        fragmentTag = builder.getFragmentTag()
        needRestore = builder.isNeedRestore()
        cancelable = builder.isCancelable()
        canceledOnTouchOutside = builder.isCanceledOnTouchOutside()
        dismissListener = builder.getDismissListener()
        cancelListener = builder.getCancelListener()
    }

    /**
     * Used when the framework re-creates the fragment; fields keep their declared defaults,
     * cancelable false among them, until restoreState runs.
     */
    constructor()

    /**
     * Runs only from onCreate when the saved state asks for a restore. Missing keys fall back to
     * the tag "BaseDialog" and to true for both cancel flags. A callback is rebuilt only when the
     * host implements the matching interface; otherwise it stays null. The host is the activity
     * when there is no parent fragment, else the parent fragment.
     */
    @CallSuper
    protected open fun restoreState(savedInstanceState: Bundle) {
        fragmentTag = savedInstanceState.getString(KEY_FRAGMENT_TAG, "BaseDialog")
        cancelable = savedInstanceState.getBoolean(KEY_CANCELABLE, true)
        canceledOnTouchOutside = savedInstanceState.getBoolean(KEY_CANCELED_ON_TOUCH_OUTSIDE, true)

        if (parentFragment == null) {
            val hostActivity = activity
            if (hostActivity is OnDismissListener) {
                dismissListener = {
                    (hostActivity as OnDismissListener).onDismiss()
                }
            }
            if (hostActivity is OnCancelListener) {
                cancelListener = {
                    (hostActivity as OnCancelListener).onCancel()
                }
            }
        } else {
            val parent = parentFragment
            if (parent is OnDismissListener) {
                dismissListener = {
                    (parent as OnDismissListener).onDismiss()
                }
            }
            if (parent is OnCancelListener) {
                cancelListener = {
                    (parent as OnCancelListener).onCancel()
                }
            }
        }
    }

    fun showDialog(manager: FragmentManager) {
        show(manager, fragmentTag)
    }

    /**
     * Asks for the soft keyboard to be shown when the dialog window gets focus; it is skipped when
     * there is no dialog or no window.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog != null) {
            if (dialog!!.window != null) {
                dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.invoke()
    }

    /**
     * A non-null Bundle means the fragment is being re-created. With KEY_NEED_RESTORE false or
     * absent it dismisses itself at once; otherwise it restores its fields before the view is
     * built.
     */
    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            needRestore = savedInstanceState.getBoolean(KEY_NEED_RESTORE, false)
            if (!needRestore) {
                dismiss()
            } else {
                restoreState(savedInstanceState)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    /**
     * Saves only plain values, and restoreState must read the same keys.
     */
    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString(KEY_FRAGMENT_TAG, fragmentTag)
        outState.putBoolean(KEY_NEED_RESTORE, needRestore)
        outState.putBoolean(KEY_CANCELABLE, cancelable)
        outState.putBoolean(KEY_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside)
    }

    /**
     * The flags are applied here because dialog is null until the fragment has created it. The
     * transparent decor background leaves the inflated layout to draw its own background.
     */
    @CallSuper
    override fun onStart() {
        super.onStart()
        isCancelable = cancelable

        dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)

        dialog?.window?.decorView?.setBackgroundResource(android.R.color.transparent)
    }

    /**
     * Queues a removal of this same instance before super.show queues its add, so on the given
     * manager the two transactions run in that order.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        manager.beginTransaction()
                .remove(this)
                .commit()
        super.show(manager, tag)
    }
    // region Data cache

    private var cachedViews: HashMap<Any, Any>? = null

    /**
     * Subclasses override this to clear their own cache, and onDestroyView calls it after the view
     * is torn down.
     */
    open fun clearViewCache() {
        cachedViews?.run { clear() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    // endregion

    companion object {
        /**
         * The keys carry the class name as a prefix, so they do not collide with keys that
         * CommonDialog writes to the same Bundle.
         */
        private const val KEY_FRAGMENT_TAG = "BaseDialog_KEY_FRAGMENT_TAG"
        private const val KEY_NEED_RESTORE = "BaseDialog_KEY_NEED_RESTORE"
        private const val KEY_CANCELABLE = "BaseDialog_KEY_CANCELABLE"
        private const val KEY_CANCELED_ON_TOUCH_OUTSIDE = "BaseDialog_KEY_CANCELED_ON_TOUCH_OUTSIDE"
    }
}
