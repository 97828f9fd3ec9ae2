/*
 * Pairs raw bytes with a string metadata map; both references are kept exactly as passed in.
 */
package com.calnoria.services.storage;

import java.util.Map;

public class StorageObject {

	private byte[] data;
	private Map<String, String> meta;

	public StorageObject(byte[] data, Map<String, String> meta) {
		this.data = data;
		this.meta = meta;
	}

	public byte[] getData() {
		return data;
	}

	public Map<String, String> getMeta() {
		return meta;
	}

}
