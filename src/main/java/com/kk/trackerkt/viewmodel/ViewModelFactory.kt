/*
 * Builds view models for ViewModelProvider from an injected map of classes to providers. create
 * looks for an exact class match first, then falls back to a registered subtype, and throws when
 * neither exists.
 */
package com.kk.trackerkt.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider
import javax.inject.Inject

class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator = creators[modelClass]
        if (creator == null) {
            // fall back to the first registered subclass of the requested type
            for ((key, value) in creators) {
                // When several keys match, the map's iteration order decides which provider wins.
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }
        if (creator == null) {
            throw IllegalArgumentException("Unknown model class $modelClass")
        }

        // The unchecked cast holds because the chosen key is modelClass or a subtype of it. Any
        // exception from the provider is wrapped in a RuntimeException.
        try {
            @Suppress("UNCHECKED_CAST")
            return creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

}
