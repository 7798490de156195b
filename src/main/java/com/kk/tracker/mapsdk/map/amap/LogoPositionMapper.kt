/*
 * Maps an anchor to AMap's logo position integer by its horizontal column only: left is 0, center
 * 1 and right 2, whether top or bottom.
 */
package com.kk.tracker.mapsdk.map.amap

import com.kk.tracker.mapsdk.map.AnchorPosition

internal object LogoPositionMapper {
    fun toAmapLogoPosition(logoPosition: AnchorPosition) : Int {
        // The when lists every AnchorPosition value, so it needs no else branch.
        return when (logoPosition) {
            AnchorPosition.LeftTop, AnchorPosition.LeftBottom -> 0
            AnchorPosition.CenterTop, AnchorPosition.CenterBottom -> 1
            AnchorPosition.RightTop, AnchorPosition.RightBottom -> 2
        }
    }
}
