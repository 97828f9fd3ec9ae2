/*
 * Exposes the app's GCM cloud-to-device message permission name as a constant.
 */
package com.calnoria.saapp;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.calnoria.saapp.gcm.permission.C2D_MESSAGE";
	}
}
