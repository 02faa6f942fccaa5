/*
 * Callback that receives one int status value from its source.
 */
package com.gardedor.define.base2;

public interface StatusListener {

    public void onStatus(int status);

}
