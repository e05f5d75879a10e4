/*
 * Runs one named action over the shared HttpStringRequest and reports its lifecycle to a
 * ViewActionHandle. request reports start and then sends the call. On a response with status 0,
 * the caller's DataParse runs; otherwise a server error is reported. On a Volley failure, a
 * network error is reported. Every response or failure ends with handleActionFinish, so listeners
 * can pair it with the start. The cancel methods find requests by tags that begin with the
 * handle's hash code.
 */
package com.belnonex.sdk.common.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

public class ProviderClient {

	
	/**
	 * These constants are used as the actionName argument of extra handleActionError calls that
	 * carry the message or error object, apart from the call made under the action's own name.
	 */
	public static final String ViewActionHandle_Error_VOLLEY = "volleyError";
	public static final String ViewActionHandle_Error_Server = "serverError";
	public static final String ViewActionHandle_Error_Exception = "exception";
	private HttpStringRequest httpStringRequest;
	private Context context;
	private ViewActionHandle actionHandle;
	private String actionName;
	


	public ProviderClient(Context context ,ViewActionHandle actionHandle ,String actionName) {
		this.context = context;
		this.actionHandle = actionHandle;
		this.actionName = actionName;
		this.httpStringRequest = HttpStringRequest.getinstance(context);
	}
	/**
	 * cancle request
	 */
	public void cancleRequest(String tag){
		LogHelper.i(null, "----cancle----"+tag+actionHandle.hashCode());
		RequestQueue requestQueue = httpStringRequest.getRequestQueue();
		// Volley's cancelAll(Object) compares tags by reference, so the built key is interned to
		// match an equal tag that was also interned.
		requestQueue.cancelAll((actionHandle.hashCode()+tag).intern());
	}
	
	/**
	 * cancle all request by actionHandle
	 */
	public void cancleAllRequest(){
		LogHelper.i(null, "----cancleAllRequest----"+actionHandle.hashCode());
		RequestQueue requestQueue = httpStringRequest.getRequestQueue();
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			
			@Override
			public boolean apply(Request<?> request) {
				// Every request whose tag starts with this handle's hash code is cancelled,
				// whatever suffix it has.
				String tagPre = ""+actionHandle.hashCode();
				String tag = (String)request.getTag();
				return tag!=null && tag.startsWith(tagPre);
			}
		});
	}


	/**
	 * request
	 */
	public void request(int method, final Map<String, String> map, String requestURL, final DataParse dataParse){
		
		// Start is reported before the request is queued.
		actionHandle.handleActionStart(actionName, null);
		httpStringRequest.request(context, actionHandle, method, requestURL, map,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogHelper.i(null, "------"+actionName+"------"+response);
				// A null response reports neither success nor error, only finish.
				if(response!=null){
					
					if(JsonResultHelper.isSuccess(response)){
						//解析数据
						try {
							dataParse.onParse(response);
						} catch (Exception e) {
							// Matching is by exact class name, so each of the three Gson types
							// gets the same busy message; any other exception is only printed
							// after the action error.
							String exceptionName = e.getClass().getName();
							actionHandle.handleActionError(actionName, null);
							if (exceptionName.equals("com.google.gson.JsonParseException")) {
								actionHandle.handleActionError(ViewActionHandle_Error_Server, "服务器繁忙，请稍后重试！");
							}else if (exceptionName.equals("com.google.gson.JsonSyntaxException")) {
								actionHandle.handleActionError(ViewActionHandle_Error_Server, "服务器繁忙，请稍后重试！");
							}else if (exceptionName.equals("com.google.gson.JsonIOException")) {
								actionHandle.handleActionError(ViewActionHandle_Error_Server, "服务器繁忙，请稍后重试！");
							}else{
								e.printStackTrace();
							}
						}
						
					}else{
						// A non-zero status sends the server's msg text under serverError, then
						// marks the action itself as failed with serverError.
						actionHandle.handleActionError(ViewActionHandle_Error_Server, JsonResultHelper.getErrorMessage(response));
						actionHandle.handleActionError(actionName, ViewActionHandle_Error_Server);
					}
				}
				actionHandle.handleActionFinish(actionName, null);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				actionHandle.handleActionError(actionName, ViewActionHandle_Error_VOLLEY);
				// The raw VolleyError is passed on so a listener can turn it into text with
				// VolleyErrorHelper.
				actionHandle.handleActionError(ViewActionHandle_Error_VOLLEY, error);
				actionHandle.handleActionFinish(actionName, null);
			}
		});
	}
	
	/**
	 * Callback that extracts and delivers the data; it runs only after isSuccess has returned
	 * true.
	 */
	interface DataParse{
		public void onParse(String result)throws JsonParseException, JsonSyntaxException, JsonIOException;
	}


}
