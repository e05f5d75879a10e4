/*
 * Returns a new Gson with GsonBuilder's default settings on every call.
 */
package com.belnonex.sdk.common.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class MyGsonBuilder {

	public Gson createGson() {
		return new GsonBuilder().create();
	}
}
