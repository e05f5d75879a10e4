/*
 * Turns a Volley error object into a user-facing Chinese message. It checks for a timeout first,
 * then server or auth errors, then network errors, and otherwise returns a generic request error.
 */
package com.belnonex.sdk.common.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorHelper {
	/**
	 * The parameter is an Object, so any value is accepted; a value that matches none of the types
	 * gets the generic message.
	 */
	public static String getMessage(Object error) {
		if (error instanceof TimeoutError) {
			return "请求超时！";
		} else if (isServerProblem(error)) {
			return handleServerError(error);
		} else if (isNetworkProblem(error)) {
			return "请检查网络连接！";
		}
		return "请求错误！";
	}

	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError)
				|| (error instanceof AuthFailureError);
	}

	private static String handleServerError(Object err) {
		VolleyError error = (VolleyError) err;
		String returnError = "服务器错误！";
		NetworkResponse response = error.networkResponse;

		// For 404, 422 and 401, the trimmed response body is returned as the message. Other status
		// codes keep the generic server message, and a missing response gives the generic request
		// error.
		if (response != null) {
			switch (response.statusCode) {
			case 404:
			case 422:
			case 401:
				// The body bytes are decoded with the platform default charset.
				String stringContent = new String(
						error.networkResponse.data);
				returnError = stringContent.trim();
				break;
			default:
				break;
			}
		}else{
			returnError="请求错误！";
		}
		return returnError;
	}

}
