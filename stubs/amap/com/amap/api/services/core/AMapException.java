/*
 * Stand-in for AMap's com.amap.api.services.core.AMapException (search SDK, which needs AMap's
 * servers): a failed search.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
    /** The result code of a search that went through. */
    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String message) {
        super(message);
    }
}
