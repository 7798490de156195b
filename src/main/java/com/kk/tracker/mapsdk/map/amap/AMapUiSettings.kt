/*
 * Exposes AMap's UiSettings through the UiSettings2 interface, forwarding most toggles straight to
 * the matching AMap property. Compass position and logo margin are not applied and only log a
 * warning, and some getters return constant values instead of reading AMap state.
 */
package com.kk.tracker.mapsdk.map.amap

import android.graphics.Point
import app.log.withTag
import com.amap.api.maps.UiSettings
import com.kk.tracker.mapsdk.map.AnchorPosition
import com.kk.tracker.mapsdk.map.UiSettings2

internal class AMapUiSettings(private val uiSettings: UiSettings) : UiSettings2 {
    companion object {
        private val TAG = "MapSDK-${AMapUiSettings::class.java.simpleName}"
    }

    override fun setCompassEnabled(enabled: Boolean) {
       uiSettings.isCompassEnabled = enabled
    }

    override val isCompassEnabled: Boolean
        get() = uiSettings.isCompassEnabled

    /**
     * The point is ignored; only a warning is logged.
     */
    override fun setCompassPosition(point: Point) {
        TAG.withTag().warn("AMap not support setCompassPosition")
    }

    override fun setMyLocationButtonEnabled(enabled: Boolean) {
       uiSettings.isMyLocationButtonEnabled = enabled
    }

    override fun setLogoPosition(logoPosition: AnchorPosition) {
        // Top and bottom anchors map to the same value, so only the horizontal part of the
        // position takes effect.
        val amapLogoPosition = LogoPositionMapper.toAmapLogoPosition(logoPosition)
        uiSettings.logoPosition = amapLogoPosition
    }

    /**
     * Always 0 after logging a warning; the value set through setLogoPosition is not read back.
     */
    override val logoPosition: Int
        get() {
            TAG.withTag().warn("AMap not support getScaleControlsViewHeight")
            return 0
        }

    override fun setScaleControlsEnabled(enabled: Boolean) {
        uiSettings.isScaleControlsEnabled = enabled
    }

    /**
     * The margin is ignored and only a warning is logged.
     */
    override fun setLogoMargin(point: Point) {
        TAG.withTag().warn("AMap not support setScaleControlsViewPosition")
    }

    override fun setZoomControlsEnabled(enabled: Boolean) {
        uiSettings.isZoomControlsEnabled = enabled
    }

    override fun setIndoorSwitchEnabled(enabled: Boolean) {
        uiSettings.isIndoorSwitchEnabled = enabled
    }

    /**
     * Always true, whatever was passed to setZoomControlsEnabled.
     */
    override val isZoomControlsEnabled: Boolean
        get() {
            return true
        }

    override fun setRotateGesturesEnabled(enabled: Boolean) {
        uiSettings.isRotateGesturesEnabled = enabled
    }

    override fun setScrollGesturesEnabled(enabled: Boolean) {
        uiSettings.isScrollGesturesEnabled = enabled
    }

    override fun setTiltGesturesEnabled(enabled: Boolean) {
        uiSettings.isTiltGesturesEnabled = enabled
    }

    override fun setZoomGesturesEnabled(enabled: Boolean) {
        uiSettings.isZoomGesturesEnabled = enabled
    }
}
