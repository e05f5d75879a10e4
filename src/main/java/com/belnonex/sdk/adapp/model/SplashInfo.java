/*
 * Holds a single picture URL string, with a getter and setter.
 */
package com.belnonex.sdk.adapp.model;

public class SplashInfo {
	private String picurl;

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

}
