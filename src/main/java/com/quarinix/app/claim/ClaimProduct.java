/*
 * Plain bean describing one claim product: an id, a name, two separate URL strings, two int codes
 * and a list of WebConfig entries. There is no constructor, so the int fields start at 0 and the
 * strings and pluginJSList start null until their setters run. The getters return the stored
 * values unchanged, including the list itself, and nothing here ties productURL to url.
 */
package com.quarinix.app.claim;

import com.gardedor.define.bean.WebConfig;

import java.util.List;

public class ClaimProduct {

	private int             id;

	private String          name;

	private String          productURL;

	private int             productURLType;

	private int             saleType;

	private List<WebConfig> pluginJSList;

	private String          url;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<WebConfig> getPluginJSList() {
		return pluginJSList;
	}

	public String getProductURL() {
		return productURL;
	}

	public int getProductURLType() {
		return productURLType;
	}

	public int getSaleType() {
		return saleType;
	}

	public String getUrl() {
		return url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPluginJSList(List<WebConfig> pluginJSList) {
		this.pluginJSList = pluginJSList;
	}

	public void setProductURL(String productURL) {
		this.productURL = productURL;
	}

	public void setProductURLType(int productURLType) {
		this.productURLType = productURLType;
	}

	public void setSaleType(int saleType) {
		this.saleType = saleType;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
