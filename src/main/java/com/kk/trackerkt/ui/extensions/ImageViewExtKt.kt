/*
 * Lets an ImageView load a possibly null URL by passing each call to the matching ImageLoader
 * display method, optionally with a placeholder resource.
 */
package com.kk.trackerkt.ui.extensions

import android.widget.ImageView

import app.imageloader.ImageLoader

fun ImageView.setUrl(url: String?) {
    ImageLoader.displayInView(this, url)
}

fun ImageView.setUrl(url: String?, placeholderResId: Int) {
    ImageLoader.displayInView(this, url, placeholderResId)
}

fun ImageView.setUrlWithoutCache(url: String?) {
    ImageLoader.displayInViewWifiOnly(this, url)
}
