/*
 * Maps each listed MapAlignment constant, by its ordinal, to a case number from 1 to 6, so code
 * can switch on a fixed int instead of on the ordinal.
 */
package com.kk.tracker.mapsdk.map.amap;

import com.kk.tracker.mapsdk.map.MapAlignment;

/**
 * {@link MapAlignment} 的 switch 序号映射表。
 */
public final class MapAlignmentSwitchMap {
    /**
     * Sized from values().length, so every constant has a slot, and any constant not set below
     * keeps Java's default of 0.
     */
    public static final int[] $SwitchMap$com$kk$tracker$mapsdk$map$MapAlignment = new int[MapAlignment.values().length];

    static {
        $SwitchMap$com$kk$tracker$mapsdk$map$MapAlignment[MapAlignment.RightTop.ordinal()] = 1;
        $SwitchMap$com$kk$tracker$mapsdk$map$MapAlignment[MapAlignment.RightBottom.ordinal()] = 2;
        $SwitchMap$com$kk$tracker$mapsdk$map$MapAlignment[MapAlignment.CenterTop.ordinal()] = 3;
        $SwitchMap$com$kk$tracker$mapsdk$map$MapAlignment[MapAlignment.CenterBottom.ordinal()] = 4;
        $SwitchMap$com$kk$tracker$mapsdk$map$MapAlignment[MapAlignment.LeftTop.ordinal()] = 5;
        $SwitchMap$com$kk$tracker$mapsdk$map$MapAlignment[MapAlignment.LeftBottom.ordinal()] = 6;
    }
}
