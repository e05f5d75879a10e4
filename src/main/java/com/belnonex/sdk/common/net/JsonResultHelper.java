/*
 * Static helpers that parse a server response string with org.json. Each call parses the whole
 * string again. Any JSONException prints a stack trace and yields false or an empty string instead
 * of throwing.
 */
package com.belnonex.sdk.common.net;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultHelper {
	
	/**
	 * status 等于0 成功，其他或解析失败均为失败
	 * @param jsonResult
	 * @return
	 */
	public static boolean isSuccess(String jsonResult) {
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			// A missing or non-numeric status throws, so the result is false, not success.
			int status = jsonObject.getInt("status");
			return status == 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the named field as text, or "" when the string is not a JSON object or the field is
	 * missing.
	 */
	public static String getSuccessData(String jsonResult ,String feild) {
		String data = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			data = jsonObject.getString(feild);
			data = data != null ? data : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static String getErrorMessage(String jsonResult) {
		String errorMessage = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			// Reads the server's error text from the msg field; on failure the caller gets "".
			errorMessage = jsonObject.getString("msg");
			errorMessage = errorMessage != null ? errorMessage : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorMessage;
	}

}
