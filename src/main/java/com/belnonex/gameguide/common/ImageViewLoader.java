package com.belnonex.gameguide.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.belnonex.dtcqgl.R;
import com.belnonex.sdk.common.net.HttpStringRequest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows "assets://<path>" pictures from the app's assets and "http://..." ones fetched with
 * Volley. Until a picture arrives, and when it can't be had, the view shows nodata_defult.
 */
public class ImageViewLoader {
	private static ImageViewLoader mInstance;
	private Context context;

	private ImageViewLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ImageViewLoader getinstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageViewLoader(context);
		}
		return mInstance;
	}

	public void getImage(final ImageView imageView, final String url) {
		imageView.setImageResource(R.drawable.nodata_defult);
		// A recycled row may be given another url before this one's picture arrives.
		imageView.setTag(url);
		if (url == null) {
			return;
		}
		if (url.startsWith("assets://")) {
			try {
				InputStream is = context.getAssets().open(url.substring("assets://".length()));
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (url.startsWith("http://")) {
			ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					if (url.equals(imageView.getTag())) {
						imageView.setImageBitmap(response);
					}
				}
			}, 0, 0, Bitmap.Config.RGB_565, null);
			HttpStringRequest.getinstance(context).getRequestQueue().add(request);
		}
	}
}
