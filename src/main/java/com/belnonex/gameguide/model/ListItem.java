/*
 * Holds one list entry's title, summary, picture source and path as strings, stored and returned
 * unchanged. Being Serializable, an entry can be put whole into an Intent extra or a Bundle.
 */
package com.belnonex.gameguide.model;

import java.io.Serializable;

public class ListItem implements Serializable {
	private String title;
	private String summary;
	private String picsrc;
	private String path;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPicsrc() {
		return picsrc;
	}

	public void setPicsrc(String picsrc) {
		this.picsrc = picsrc;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
