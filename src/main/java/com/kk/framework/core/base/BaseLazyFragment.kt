/*
 * Puts a subclass layout inside a ViewStub and turns fragment lifecycle events into two hooks. One
 * is a single onLazyLoad, and the other is onVisibilityChanged, called when visibility changes.
 * Visibility comes from the resumed state by default, or from setUserVisibleHint when
 * useMaxLifecycle is false. When lazyCreated is set, inflation is held back until the lazy load.
 * Both flags are saved to the state bundle, so a recreated fragment keeps the same mode.
 */
package com.kk.framework.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import lib.common.core.ui.R

abstract class BaseLazyFragment : Fragment() {

    /**
     * The layout from getLayoutResId goes into this stub. It is inflated at once, or on the first
     * lazy load when lazyCreated is set (and at once for views created after that load).
     */
    private lateinit var viewStub: ViewStub
    private var userVisible = false
    private var resumed = false
    private var lazyCreated = false
    private var lastUserVisible = false
    private var lastResumed = false
    private var viewCreated = false
    private var useMaxLifecycle = true
    private var savedState: Bundle? = null
    /**
     * Stays true until the first lazy load runs. After that it is false for the fragment's
     * lifetime, even across view recreation.
     */
    private var loaded = true

    protected abstract fun getLayoutResId(): Int


    fun setLazyCreated(lazyCreated: Boolean) {
        this.lazyCreated = lazyCreated
    }

    /**
     * Example with resumed state: the first onResume after the view exists sets loaded to false,
     * inflates the stub in lazy mode, calls onLazyLoad, then reports onVisibilityChanged(true). A
     * later onPause only reports false.
     */
    private fun dispatchVisibilityChange() {
        if (useMaxLifecycle) {
            if (resumed && loaded && viewCreated) {
                loaded = false
                inflateStub()
                onLazyLoad()
            }
            // lastResumed keeps the last reported value, so repeated calls with no change report
            // nothing.
            if (lastResumed != resumed && viewCreated) {
                lastResumed = resumed
                onVisibilityChanged(resumed)
            }
        } else {
            if (userVisible && loaded && viewCreated) {
                loaded = false
                inflateStub()
                onLazyLoad()
            }
            if (lastUserVisible != userVisible && viewCreated) {
                lastUserVisible = userVisible
                onVisibilityChanged(userVisible)
            }
        }
    }

    /**
     * In non-lazy mode onViewCreated already inflated the stub, so onStubInflated is called only
     * in lazy mode.
     */
    private fun inflateStub() {
        if (lazyCreated) {
            val view = viewStub.inflate()
            onStubInflated(view, savedState)
        }
    }

    protected open fun onStubInflated(view: View, savedInstanceState: Bundle?) {
    }

    protected fun isUserVisible() = if (useMaxLifecycle) resumed else userVisible

    protected open fun onLazyLoad() {
    }

    protected open fun onVisibilityChanged(isVisible: Boolean) {
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            useMaxLifecycle = it.getBoolean(KEY_USE_MAX_LIFECYCLE, useMaxLifecycle)
            // The restored values replace any that setLazyCreated set before recreation.
            lazyCreated = it.getBoolean(KEY_USE_LAZY_CREATED, lazyCreated)
        }
    }

    @CallSuper
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onViewCreated looks up core_ui_view_stub in this layout.
        return inflater.inflate(R.layout.core_ui_base_fragment_base_lazy, container, false)
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        // While there is no view, dispatch is skipped. loaded stays false, so a recreated view
        // does not repeat onLazyLoad.
        viewCreated = false
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        resumed = false
        dispatchVisibilityChange()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        resumed = true
        dispatchVisibilityChange()
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_USE_MAX_LIFECYCLE, useMaxLifecycle)
        outState.putBoolean(KEY_USE_LAZY_CREATED, lazyCreated)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedState = savedInstanceState
        viewStub = view.findViewById(R.id.core_ui_view_stub)
        viewStub.layoutResource = getLayoutResId()
        if (!lazyCreated) {
            viewStub.inflate()
        } else if (!loaded) {
            inflateStub()
        }
        viewCreated = true
        // Catches visibility that came before the view existed, for example from
        // setUserVisibleHint.
        dispatchVisibilityChange()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This only triggers hooks when useMaxLifecycle is false.
        userVisible = isVisibleToUser
        dispatchVisibilityChange()
    }

    companion object {
        private const val KEY_USE_MAX_LIFECYCLE = "KEY_USE_MAX_LIFECYCLE"
        private const val KEY_USE_LAZY_CREATED = "KEY_USE_LAZY_CREATED"
    }
}
