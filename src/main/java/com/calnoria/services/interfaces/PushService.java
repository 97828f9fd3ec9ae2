package com.calnoria.services.interfaces;

/**
 * Use this service to register a Android device push token.
 */
public interface PushService {
	/**
	 * Sends the Android push token received by the device for registration.
	 */
	void registerPushToken(String pushToken);
}
