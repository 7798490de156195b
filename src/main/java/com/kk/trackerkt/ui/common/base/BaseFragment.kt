/*
 * Base for lazy-loading fragments. It logs each lifecycle callback with the class name and a hex
 * identity hash, and supplies ViewModels from the application's factory. The factory is captured
 * in onAttach, so getViewModel works only once the fragment is attached.
 */
package com.kk.trackerkt.ui.common.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.log.withTag
import com.kk.framework.core.base.BaseLazyFragment
import com.kk.trackerkt.TrackerApplication

abstract class BaseFragment : BaseLazyFragment() {

    private var viewModelFactory: ViewModelProvider.Factory? = null

    override fun onStubInflated(rootView: View, savedInstanceState: Bundle?) {
        super.onStubInflated(rootView, savedInstanceState)
        // The identity hash, printed as hex, tells apart several live instances of the same
        // fragment class in the log.
        withTag(TAG).debug("onLazyViewCreated: %s [%x]", this.javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws RuntimeException when there is no activity or its application is not
        // TrackerApplication, so every subclass needs that application.
        viewModelFactory = when (val application = activity?.application) {
            is TrackerApplication -> application.viewModelFactory
            else -> throw RuntimeException()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        withTag(TAG).debug("onCreate: %s [%x]", this.javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        withTag(TAG).debug("onViewCreated: %s [%x]", this.javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onStart() {
        super.onStart()
        withTag(TAG).debug("onStart: %s [%x]", this.javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onResume() {
        super.onResume()
        withTag(TAG).debug("onResume: %s [%x]", this.javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onPause() {
        super.onPause()
        withTag(TAG).debug("onPause: %s [%x]", this.javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onStop() {
        super.onStop()
        withTag(TAG).debug("onStop: %s [%x]", this.javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        withTag(TAG).debug("onDestroyView: %s [%x]", this.javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        withTag(TAG).debug("onDestroy: %s [%x]", this.javaClass.simpleName, System.identityHashCode(this))
    }

    protected fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, modelClass: Class<T>): T {
        // Throws NullPointerException if called before onAttach has set the factory.
        return ViewModelProvider(owner, viewModelFactory!!).get(modelClass)
    }

    companion object {
        private val TAG = "Data-" + BaseFragment::class.java.simpleName
    }
}
