/*
 * Root activity that makes the window decor transparent and hands out ViewModels built by the
 * application's shared factory.
 */
package com.kk.trackerkt.ui.common.base

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.kk.trackerkt.TrackerApplication

open class BaseActivity : AppCompatActivity() {

    private var viewModelFactory: ViewModelProvider.Factory? = null

    protected fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, modelClass: Class<T>): T {
        // The factory is looked up lazily on first use and then cached. The cast throws if the
        // application is not TrackerApplication.
        if (viewModelFactory == null) {
            viewModelFactory = (application as TrackerApplication).viewModelFactory
        }
        return ViewModelProvider(owner, viewModelFactory!!).get(modelClass)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
    }
}
