/*
 * Serializable data holder that pairs an AppInfo with a picture source string, with only plain
 * getters and setters.
 */
package com.belnonex.gameguide.model;

import com.belnonex.sdk.adapp.model.AppInfo;

import java.io.Serializable;

public class HomeAD implements Serializable {

	/**
	 * Java serialization of a HomeAD fails with NotSerializableException unless the AppInfo it
	 * holds is itself serializable.
	 */
	private AppInfo appinfo;
	private String picsrc;

	public String getPicsrc() {
		return picsrc;
	}

	public void setPicsrc(String picsrc) {
		this.picsrc = picsrc;
	}

	public AppInfo getAppinfo() {
		return appinfo;
	}

	public void setAppinfo(AppInfo appinfo) {
		this.appinfo = appinfo;
	}

}
