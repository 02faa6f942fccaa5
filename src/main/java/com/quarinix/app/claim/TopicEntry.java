package com.quarinix.app.claim;

/**
 * One insurance topic of the home data (request 4): its icon, title and the page it opens.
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
