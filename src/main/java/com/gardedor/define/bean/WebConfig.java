/*
 * Holds a URL together with a JavaScript string; both stay null until their setters are called.
 */
package com.gardedor.define.bean;

public class WebConfig {
    private String javaScript;
    private String url;

    public String getJavaScript() {
        return javaScript;
    }

    public String getUrl() {
        return url;
    }

    public void setJavaScript(String javaScript) {
        this.javaScript = javaScript;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
