package com.calnoria.services.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Describes the device and app to the content server (as query params and headers) and to web
 * pages. The device id is a random UUID kept in the app's preferences, so it stays the same
 * between runs.
 */
public class DeviceInfo {

	private static final String PREFERENCES = "DEVICE_INFO_PREFERENCES";
	private static final String DEVICE_ID = "DEVICE_ID";

	private final Map<String, String> map = new LinkedHashMap<String, String>();

	/**
	 * Without an application (as in tests) the app version is empty and the device id lasts only
	 * as long as this object.
	 */
	public DeviceInfo(Application app) {
		map.put("os", "android");
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("appVersion", app != null ? getAppVersion(app) : "");
		map.put("deviceId", app != null ? getStoredDeviceId(app) : UUID.randomUUID().toString());
	}

	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * A new map on every call, so a caller may add its own headers to it.
	 */
	public Map<String, String> getHeaderMap() {
		return new HashMap<String, String>(map);
	}

	public String getDeviceIdentifier() {
		return map.get("deviceId");
	}

	/**
	 * For example "http://h/pub/p1?formatNames=iphone" gets "&os=android&osVersion=..." added. A
	 * null url stays null.
	 */
	public String appendDeviceParams(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(url);
		char separator = url.contains("?") ? '&' : '?';
		for (Map.Entry<String, String> entry : map.entrySet()) {
			builder.append(separator).append(entry.getKey()).append('=').append(encode(entry.getValue()));
			separator = '&';
		}
		return builder.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String getAppVersion(Application app) {
		try {
			String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			return versionName != null ? versionName : "";
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("DeviceInfo", "Package not found: " + app.getPackageName());
			return "";
		}
	}

	private static String getStoredDeviceId(Application app) {
		SharedPreferences preferences = app.getSharedPreferences(PREFERENCES, Application.MODE_PRIVATE);
		String deviceId = preferences.getString(DEVICE_ID, null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString(DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}
}
