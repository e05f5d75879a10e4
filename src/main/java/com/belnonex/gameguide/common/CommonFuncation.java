/*
 * Static helpers that read asset text and convert dp to pixels.
 */
package com.belnonex.gameguide.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonFuncation {

	/**
	 * 读取assets中的文本，文件不存在时返回null
	 */
	public static String getFromAssets(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
			}
			is.close();
			// Decoding once at the end keeps multi-byte UTF-8 characters that span two chunks
			// intact.
			return bos.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 is 27.5, giving 28.
		return (int) (dpValue * scale + 0.5f);
	}
}
