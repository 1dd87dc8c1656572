package com.driver.www.util;

import com.amap.api.location.AMapLocation;

/**
 * Result of a one-time location by MapUtil.
 */
public abstract class MapLoiIml {
    /** A fix with no error. */
    public abstract void onSuccess(AMapLocation al);

    /** No fix: the client reported an error. */
    public abstract void onFail();
}
