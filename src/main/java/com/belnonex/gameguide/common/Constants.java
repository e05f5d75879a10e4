/*
 * App-wide constants: an app folder under external storage and the broadcast action for splash
 * upgrade checks.
 */
package com.belnonex.gameguide.common;

import android.os.Environment;

public class Constants {
	public static final String ExternalStorageRootPath = Environment
			.getExternalStorageDirectory().getPath();
	public static final String SDFilePath =ExternalStorageRootPath+"/gameguide/";
	
	public static final String BROADCAST_SPLASH_CHECK_UPGRADE = "com.belnonex.sdk.broadcast.splash.CHECK_UPGRADE";
}
