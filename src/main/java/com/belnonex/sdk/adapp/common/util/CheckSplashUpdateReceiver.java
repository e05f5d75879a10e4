/*
 * Refreshes the cached splash image each time this receiver gets a broadcast. onReceive asks
 * KKPDataProvider for splash info, passing itself as the callback. A success for the
 * "getSplashInfo" action fetches the picture URL through the shared Volley queue and saves the
 * bitmap as splash.png in the cache directory, replacing any older file. The start, finish and
 * error callbacks are empty, so a failed lookup leaves the previous splash untouched.
 */
package com.belnonex.sdk.adapp.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.belnonex.sdk.adapp.model.SplashInfo;
import com.belnonex.sdk.common.net.HttpStringRequest;
import com.belnonex.sdk.common.net.KKPDataProvider;
import com.belnonex.sdk.common.net.ViewActionHandle;

import java.io.File;

public class CheckSplashUpdateReceiver extends BroadcastReceiver implements ViewActionHandle{

	private KKPDataProvider kkpDataProvider;
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		kkpDataProvider = new KKPDataProvider(mContext, this);
		kkpDataProvider.getSplashInfo();
	}
	
	@Override
	public void handleActionStart(String action, Object param) {
		
	}

	@Override
	public void handleActionFinish(String action, Object param) {
		
	}

	@Override
	public void handleActionError(String action, Object param) {
		
	}

	@Override
	public void handleActionSuccess(String action, Object param) {
		if("getSplashInfo".equals(action)){
			SplashInfo splashInfo = (SplashInfo)param;
			// A max width and height of 0 let Volley decode at full size, RGB_565 drops alpha to
			// use less memory, and with a null error listener a failed download changes nothing.
			ImageRequest imageRequest = new ImageRequest( splashInfo.getPicurl(),
				new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					File oldSplash = new File(mContext.getCacheDir(),"splash.png");
					if(oldSplash.exists()){
						oldSplash.delete();
					}
					ImageUtils.saveBitmap(mContext.getApplicationContext().getCacheDir().getPath(),"splash.png",response);
				}
			}, 0, 0, Bitmap.Config.RGB_565, null);
			RequestQueue mQueue = HttpStringRequest.getinstance(mContext).getRequestQueue();
			mQueue.add(imageRequest);
		}
	}
}
