/*
 * Pairs a URL with a list of WebConfig entries; the list starts empty, but setPluginJSList stores
 * the caller's list itself, including null.
 */
package com.gardedor.define.bean;

import java.util.ArrayList;
import java.util.List;

public class PluginInfo {
    private List<WebConfig> pluginJSList = new ArrayList<WebConfig>();
    private String url;

    public List<WebConfig> getPluginJSList() {
        return this.pluginJSList;
    }

    public String getUrl() {
        return this.url;
    }

    public void setPluginJSList(List<WebConfig> pluginJSList) {
        this.pluginJSList = pluginJSList;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
