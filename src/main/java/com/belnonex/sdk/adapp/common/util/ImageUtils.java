/*
 * Two static bitmap helpers: one scales a picture to the screen's width and keeps its aspect
 * ratio, the other writes a picture as a PNG file after asking FileHelper to make the folder.
 */
package com.belnonex.sdk.adapp.common.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.belnonex.gameguide.common.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 按屏幕宽度等比缩放，无法缩放时返回null
	 */
	public static Bitmap sacleBitmap(Context context, Bitmap bitmap) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		if (bitmap == null || bitmap.getWidth() <= 0 || screenWidth <= 0) {
			return null;
		}
		// Integer division rounds down. A 200x100 bitmap on a 1080-pixel screen gives 100*1080/200
		// = 540. A 2000x1 strip gives 0 and so returns null.
		int height = bitmap.getHeight() * screenWidth / bitmap.getWidth();
		if (height <= 0) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
	}

	/**
	 * 以PNG格式保存到folder/name
	 */
	public static void saveBitmap(String folder, String name, Bitmap bitmap) {
		FileHelper.creatDir(folder);
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
