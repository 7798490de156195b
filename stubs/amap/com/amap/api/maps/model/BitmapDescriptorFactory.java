/*
 * Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory (3D map SDK, not runnable
 * under Robolectric).
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The icon keeps its own copy, so the caller may recycle the bitmap it passed. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
