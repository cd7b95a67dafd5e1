package com.torletor.model;

/**
 * A link to share, with its title and description.
 */
public class ShareContentLink {

	private final String title;
	private final String description;
	private final String url;

	public ShareContentLink(String title, String description, String url) {
		this.title = title;
		this.description = description;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getURL() {
		return url;
	}
}
