// Stand-in for the Baidu map SDK's SDKInitializer: nothing to set up, as the stand-in map has no engine.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Baidu's initializer must run before any MapView is made.
	 */
	public static void initialize(Context context) {
	}
}
