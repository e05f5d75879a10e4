/*
 * Application subclass that keeps process-wide static state: its own instance, the application
 * context, app info, a game id and a show-game flag. The instance and context are set in onCreate,
 * so they are null until the application has been created. The other values stay null or false
 * until their setters run.
 */
package com.belnonex.gameguide.common;

import android.app.Application;
import android.content.Context;

import com.belnonex.sdk.adapp.model.AppInfo;

public class MainApplication extends Application {
	private static MainApplication mInstance;
	private static AppInfo thisAppInfo;
	private static Context context;
	private static boolean isShowGame=false;
	private static String gid;
	@Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        
        context=this.getApplicationContext();
    }
	
	 public static MainApplication getInstance() {  
	        return mInstance;
	  }

	
	public static AppInfo getThisAppInfo() {
		return thisAppInfo;
	}

	public static void setThisAppInfo(AppInfo appInfo) {
		thisAppInfo = appInfo;
	}
	
	public static Context getContext(){
		return context ;
	}


	public static String getGid() {
		return gid;
	}


	public static void setGid(String gid) {
		MainApplication.gid = gid;
	}


	public static boolean isShowGame() {
		return isShowGame;
	}


	public static void setShowGame(boolean isShowGame) {
		MainApplication.isShowGame = isShowGame;
	}

	
}
