/*
 * Each check compares the running device's SDK_INT with a platform version code and holds when
 * that version or a newer one is running.
 */
package com.calnoria.utils;

import android.os.Build;

public class SDKVersionHelper {

	public static boolean isHoneyCombSDKOrGreater(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static boolean isJellyBeanSDKOrGreater(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	public static boolean isKitkatSDKOrGreater(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
