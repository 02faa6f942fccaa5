/*
 * Base class for LocationRequester listeners: subclasses must implement onLocated, and onFinished
 * is an empty hook called after every callback has had onLocated.
 */
package com.gardedor.define.help.location;

import com.baidu.location.BDLocation;

/**
 * Told of each fix a LocationRequester gets: first onLocated, then onFinished.
 */
public abstract class LocateCallback {

    /**
     * @param success whether a position was found
     * @param info    the address on success, else why locating failed
     * @param location the fix; null on failure
     */
    protected abstract void onLocated(boolean success, String info, BDLocation location);

    public void onFinished() {
    }
}
