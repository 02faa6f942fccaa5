// Stand-in for the Baidu location SDK's LocationClientOption (not served).
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;
    boolean needAddress;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
