/*
 * Maps MapCameraUpdate.Type constants, by ordinal, to case numbers 1 through 12 in the order set
 * below. The table is filled once, when the class initializes.
 */
package com.kk.tracker.mapsdk.map.amap.cameraswitch;

import com.kk.tracker.mapsdk.map.camera.MapCameraUpdate;

/**
 * {@link MapCameraUpdate.Type} 的 switch 序号映射表。
 */
public final class CameraUpdateSwitchMap {
    /**
     * There is one slot per Type constant, from values().length. A constant not assigned below
     * reads 0, which matches none of the numbers 1 to 12.
     */
    public static final int[] $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type = new int[MapCameraUpdate.Type.values().length];

    static {
        // For example, a switch reading this array for newCameraPosition gets 1 whatever that
        // constant's ordinal is, so reordering the enum does not change which case it selects.
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.newCameraPosition.ordinal()] = 1;
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.newLatLng.ordinal()] = 2;
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.newLatLngBoundsWithPadding.ordinal()] = 3;
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.newLatLngBoundsWithSize.ordinal()] = 4;
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.newLatLngZoom.ordinal()] = 5;
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.scrollBy.ordinal()] = 6;
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.zoomBy.ordinal()] = 7;
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.zoomByPoint.ordinal()] = 8;
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.zoomIn.ordinal()] = 9;
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.zoomOut.ordinal()] = 10;
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.zoomTo.ordinal()] = 11;
        // none is set to 12 like the other constants, so it gets its own case rather than the 0 of
        // unassigned slots.
        $SwitchMap$com$kk$tracker$mapsdk$map$camera$MapCameraUpdate$Type[MapCameraUpdate.Type.none.ordinal()] = 12;
    }
}
