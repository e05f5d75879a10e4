/*
 * Holds one promoted game's details with getters and setters only. No method checks or converts a
 * value, so each setter stores what it is given, null included. Being Serializable, an instance
 * can travel whole in an Intent extra or a Bundle. The picture list goes with it only when the
 * List given to setPicsrc is itself serializable, for example an ArrayList.
 */
package com.belnonex.sdk.adapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A promoted game as the server lists it. size counts 10 KB units and grade tenths of a star;
 * downStatu, downId, currentSize and totalSize are the local download's state, not the server's.
 */
public class AppInfo implements Serializable {
	private String gid;
	private String name;
	private String packageName;
	private String version;
	private String downloadUrl;
	private String logopicurl;
	private List<String> picsrc;
	/**
	 * A size of 512 means 5120 KB, about 5 MB.
	 */
	private int size;
	private int downloadnum;
	/**
	 * A grade of 45 means 4.5 stars. The field is a double, so values such as 45.0 are kept as
	 * given.
	 */
	private double grade;
	private String type;
	private String description;
	private int downStatu;
	/**
	 * A long, the same type as the id that DownloadManager.enqueue returns.
	 */
	private long downId;
	/**
	 * A long byte count, so it is not limited to int's 2 GB.
	 */
	private long currentSize;
	private long totalSize;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getLogopicurl() {
		return logopicurl;
	}

	public void setLogopicurl(String logopicurl) {
		this.logopicurl = logopicurl;
	}

	public List<String> getPicsrc() {
		return picsrc;
	}

	public void setPicsrc(List<String> picsrc) {
		this.picsrc = picsrc;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getDownloadnum() {
		return downloadnum;
	}

	public void setDownloadnum(int downloadnum) {
		this.downloadnum = downloadnum;
	}

	public double getGrade() {
		return grade;
	}

	public void setGrade(double grade) {
		this.grade = grade;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDownStatu() {
		return downStatu;
	}

	public void setDownStatu(int downStatu) {
		this.downStatu = downStatu;
	}

	public long getDownId() {
		return downId;
	}

	public void setDownId(long downId) {
		this.downId = downId;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

}
