/*
 * Creates a directory path, with any missing parents, when it doesn't exist.
 */
package com.belnonex.gameguide.common;

import java.io.File;

public class FileHelper {

	/**
	 * 目录不存在时创建
	 */
	public static void creatDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
