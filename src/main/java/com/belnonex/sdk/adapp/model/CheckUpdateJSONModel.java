/*
 * Holds a package name, a version code and an isupdate number, with plain getters and setters.
 * Nothing here reads these values or gives isupdate a meaning.
 */
package com.belnonex.sdk.adapp.model;

public class CheckUpdateJSONModel {
	private String packagename;
	private int versioncode;
	/**
	 * An int, not a boolean: any number the setter receives is kept as it is.
	 */
	private int isupdate;

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public int getIsupdate() {
		return isupdate;
	}

	public void setIsupdate(int isupdate) {
		this.isupdate = isupdate;
	}

}
