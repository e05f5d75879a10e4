/*
 * Shows a splash bitmap, preferring a decodable splash.png in the application cache directory and
 * falling back to the bundled splash drawable. The image is reloaded on every layout pass. Before
 * display, each bitmap goes through ImageUtils.sacleBitmap, and the unscaled bitmap is used when
 * that returns null.
 */
package com.belnonex.sdk.adapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belnonex.dtcqgl.R;
import com.belnonex.sdk.adapp.common.util.ImageUtils;

import java.io.File;

public class SplashView extends ImageView {
	private Context mContex;
	public SplashView(Context context) {
		super(context);
		mContex = context;
	}

	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContex = context;
	}

	public SplashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContex = context;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Because this runs on every layout, the file is decoded again each time, and a newly
		// written cache file appears after the next layout.
		initSplashBg();
	}

	@Override 
	protected void drawableStateChanged() { 
		super.drawableStateChanged(); 
		// Forces a redraw whenever the drawable state changes.
		invalidate(); 
	}


	public void initSplashBg() {
		File f = new File(mContex.getApplicationContext()
				.getCacheDir(), "splash.png");
		if (f.exists()) {
			// decodeFile returns null for a file it cannot decode, which falls through to the
			// bundled resource.
			Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bmp != null) {
				setSplashBitmap(bmp);
				return;
			}
		}
		setSplashBitmap(
				BitmapFactory.decodeResource(mContex.getResources(), R.drawable.splash)
				);
	}
	
	private void setSplashBitmap(Bitmap bmp){
		Bitmap myBitmap = ImageUtils.sacleBitmap(mContex.getApplicationContext(),
				bmp);
		// A null result from the scaler means the original bitmap is shown as is.
		if(myBitmap == null){
			setImageBitmap(bmp);
		}else{
			setImageBitmap(myBitmap);
		}
	}
}
