/*
 * Holds a title, an icon and a path, all as strings, for one item; each setter stores its value
 * unchanged and each getter returns it.
 */
package com.belnonex.gameguide.model;

public class HomePageItem {
	private String title;
	private String icon;
	private String path;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
