/*
 * The app-level Glide module, which turns off reading Glide modules declared in the manifest.
 */
package com.kk.framework.thirdparty.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class DefaultAppGlideModule : AppGlideModule() {
        override fun isManifestParsingEnabled(): Boolean {
            return false
        }
    }
