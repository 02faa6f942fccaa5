/*
 * Declares native lookups from the GardeDorService library, which is loaded when this class
 * initialises; each returns strings or string arrays chosen by an integer switch value.
 */
package com.gardedor.define.net;

public class URL {

    static {System.loadLibrary("GardeDorService");}

    public static final native String host(int switchValue);

    public static final native String partnerHttpInterface(int switchValue);

    public static final native String partnerHost(int switchValue, String appQueryUri);

    public static final native String[] partnerImportantParameterValues(int switchValue, int j);

    public static final native String httpInterface(int switchValue);

    public static final native String[] parameterKeys(int switchValue);
}
