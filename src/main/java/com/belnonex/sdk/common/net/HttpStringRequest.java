package com.belnonex.sdk.common.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * One Volley queue for the app. Each request is tagged with its handle's hashCode followed by
 * its url, interned, as Volley matches a tag by identity: ProviderClient cancels one request by
 * its url, or all of a handle's.
 */
public class HttpStringRequest {
	private static HttpStringRequest mInstance;
	private RequestQueue requestQueue;

	private HttpStringRequest(Context context) {
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static HttpStringRequest getinstance(Context context) {
		if (mInstance == null) {
			mInstance = new HttpStringRequest(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * method 0 (GET) sends the params in the query string, 1 (POST) as form fields.
	 */
	public void request(Context context, ViewActionHandle actionHandle, int method, String url,
			final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		String requestUrl = url;
		if (method == Request.Method.GET && params != null) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> param : params.entrySet()) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
			requestUrl = builder.build().toString();
		}
		StringRequest request = new StringRequest(method, requestUrl, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		request.setTag((actionHandle.hashCode() + url).intern());
		requestQueue.add(request);
	}
}
