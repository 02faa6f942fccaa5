/*
 * Plain holder of one topic, an int id with icon URL, title and page URL strings; unset fields
 * stay 0 or null.
 */
package com.quarinix.app.claim;

/**
 * 保险热点 (an entry of request 4's topics list)
 */
public class TopicEntry {

	private int    id;

	private String iconUrl;

	private String title;

	private String url;

	public int getId() {
		return id;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
