/*
 * Plugin setting on top of SortableItem, holding a type, a URL and a list of WebConfig entries,
 * and marked Serializable for Java serialization.
 */
package com.gardedor.define.bean;

import java.io.Serializable;
import java.util.List;

public class PluginConfig extends SortableItem  implements Serializable{

    /**
     * Java serialization writes this list together with its elements, so each WebConfig in it must
     * also be Serializable, or writing throws NotSerializableException.
     */
    private List<WebConfig> pluginJSList;

    private int type;

    private String url;



    public List<WebConfig> getPluginJSList() {
        return pluginJSList;
    }



    public int getType() {
        return type;
    }



    public String getUrl() {
        return url;
    }



    public void setPluginJSList(List<WebConfig> pluginJSList) {
        this.pluginJSList = pluginJSList;
    }



    public void setType(int type) {
        this.type = type;
    }



    public void setUrl(String url) {
        this.url = url;
    }


}
