/*
 * Corner and edge-center anchors, used here to place the map logo.
 */
package com.kk.tracker.mapsdk.map

enum class AnchorPosition {
    LeftBottom, LeftTop, CenterBottom, CenterTop, RightBottom, RightTop
}
