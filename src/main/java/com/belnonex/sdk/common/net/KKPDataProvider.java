/*
 * Issues one request per backend endpoint, each through a new ProviderClient named with an action
 * name. Each parse callback pulls a field out of the response and, for model types, maps it with
 * Gson. It hands the result to the shared ViewActionHandle through handleActionSuccess under the
 * same action name. ProviderClient reports start, error and finish, and it runs these callbacks
 * only after the response's status is 0. Gson exceptions thrown here are turned into a server-busy
 * error there.
 */
package com.belnonex.sdk.common.net;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belnonex.gameguide.common.MainApplication;
import com.belnonex.sdk.adapp.model.AppInfo;
import com.belnonex.sdk.adapp.model.CheckUpdateJSONModel;
import com.belnonex.sdk.adapp.model.SplashInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KKPDataProvider {

	/**
	 * The endpoint fields below are built from HOST when each instance is created, so a later
	 * change to HOST affects only instances created afterwards.
	 */
	private static String HOST = "https://strategy.example";
	private Context context;
	private ViewActionHandle actionHandle;
	
	
	/**获取所有广告应用列表*/
	private String GETAPPLIST=HOST+"/getgoodgames";
	
	/**检查更新 */
	private String GETUPDATELIST=HOST+"/checkupdate";


	/**获取开屏页信息 */
	private String GETSPLASH=HOST+"/strategy/getsingleadv";


	/**
	 * 获取本游戏的推广信息
	 */
	private String GETTHISGAME = HOST+ "/strategy/getgameinfo";


	/**
	 * 判断游戏是否需要显示
	 */
	private String ISGAMESHOW = HOST+ "/strategy/isgameshow";


	/**
	 * The same context and handle are passed to every ProviderClient this instance creates.
	 */
	public KKPDataProvider(Context context ,ViewActionHandle actionHandle) {
		this.context = context;
		this.actionHandle = actionHandle;
	}

	/**
	 * 获取广告应用列表
	 */
	public void getAppList(int pageId ,final boolean isnew){
        // The page number is sent as its decimal text, for example 3 becomes "3".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageid", pageId+"");
        // The action name depends on isnew, so listeners can tell the two lists apart; the success
        // call below uses the same name.
        ProviderClient client = new ProviderClient(context,actionHandle, isnew?"getAppList_new":"getAppList_old");
        client.request(Request.Method.GET,map , GETAPPLIST,new ProviderClient.DataParse() {
			public void onParse(String result)
					throws JsonParseException, JsonSyntaxException,
					JsonIOException {
				Map<String, Object> map = new HashMap<String, Object>();

				
				// hasnext is passed on as raw text, and it is "" when the field is missing.
				String hasnext = JsonResultHelper.getSuccessData(result,"hasnext");
				String successData= JsonResultHelper.getSuccessData(result,"games");

				

				Gson gson = new MyGsonBuilder().createGson();
				Type type = new TypeToken<List<AppInfo>>() {
				}.getType();
				// Malformed games JSON throws JsonSyntaxException, which ProviderClient reports as
				// a server error.
				List<AppInfo> appInfos = gson.fromJson(successData, type);

				map.put("hasnext", hasnext);
				// Listeners receive a Map with the keys "hasnext" (String) and "appinfos" (List of
				// AppInfo).
				map.put("appinfos", appInfos);
				actionHandle.handleActionSuccess(isnew?"getAppList_new":"getAppList_old", map);
			}
		});
	}
	/**
	* 获取更新列表
	 */
	public void getUpdataList(String allAppInfoJSON){
		HashMap<String, String> map = new HashMap<String, String>();
		// The caller's JSON text is sent unchanged as the POST parameter gameinfo.
		map.put("gameinfo", allAppInfoJSON);
		ProviderClient client = new ProviderClient(context,actionHandle, "getUpdataList");
		client.request(Request.Method.POST,map , GETUPDATELIST,new ProviderClient.DataParse() {
			public void onParse(String result)
					throws JsonParseException, JsonSyntaxException,
					JsonIOException {
				String successData= JsonResultHelper.getSuccessData(result,"gameinfo");

				Gson gson = new MyGsonBuilder().createGson();
				Type type = new TypeToken<List<CheckUpdateJSONModel>>() {
				}.getType();
				List<CheckUpdateJSONModel> appInfos = gson.fromJson(successData, type);

				// The parsed list is passed directly as the success object.
				actionHandle.handleActionSuccess("getUpdataList", appInfos);
			}
		});
	};


	/**
	 * 获取本游戏的推广信息
	 */
	public void getThisGame(){
		ProviderClient client = new ProviderClient(context,actionHandle, "getThisGame");
		HashMap<String, String> map = new HashMap<String, String>();
		// The game id comes from MainApplication.getGid().
		map.put("gid", MainApplication.getGid());
		client.request(Request.Method.GET,map , GETTHISGAME,new ProviderClient.DataParse() {
			public void onParse(String result)
					throws JsonParseException, JsonSyntaxException,
					JsonIOException {
				String successData= JsonResultHelper.getSuccessData(result,"adv");
				Gson gson = new MyGsonBuilder().createGson();
				AppInfo appInfo = gson.fromJson(successData, AppInfo.class);
				actionHandle.handleActionSuccess("getThisGame", appInfo);
			}
		});

	};

	/**
	 * 判断游戏是否需要显示
	 */
	public void isGameShow(){
		ProviderClient client = new ProviderClient(context,actionHandle, "isGameShow");
		HashMap<String, String> map = new HashMap<String, String>();
		// This request sends no parameters, not even the game id.
		client.request(Request.Method.GET,map , ISGAMESHOW,new ProviderClient.DataParse() {
			public void onParse(String result)
					throws JsonParseException, JsonSyntaxException,
					JsonIOException {
				// isshow is delivered as text, not parsed, and it is "" when absent.
				String successData= JsonResultHelper.getSuccessData(result,"isshow");
				actionHandle.handleActionSuccess("isGameShow", successData);
			}
		});

	};

	/**
	 * 获取开屏信息
	 */
	public void getSplashInfo(){
		ProviderClient client = new ProviderClient(context,actionHandle, "getSplashInfo");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("gid", MainApplication.getGid());
		client.request(Request.Method.GET,map , GETSPLASH,new ProviderClient.DataParse() {
			public void onParse(String result)
					throws JsonParseException, JsonSyntaxException,
					JsonIOException {
				// Reads the same adv field as getThisGame but maps it to SplashInfo.
				String successData= JsonResultHelper.getSuccessData(result,"adv");
				Gson gson = new MyGsonBuilder().createGson();
				SplashInfo splashInfo = gson.fromJson(successData, SplashInfo.class);
				actionHandle.handleActionSuccess("getSplashInfo", splashInfo);
			}
		});

	};
}
