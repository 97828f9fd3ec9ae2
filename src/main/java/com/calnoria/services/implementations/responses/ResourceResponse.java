/*
 * Holds a downloaded or local resource either as a byte array or as an InputStream, along with its
 * content base type, its encoding and a local-storage flag.
 */
package com.calnoria.services.implementations.responses;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Data holder for the CalnoRia ResourceService
 */
public class ResourceResponse {
	private InputStream resourceInputStream;

	private final boolean fromLocal;

	private String baseType;

	private String encoding;

	private byte[] resource;

	/**
	 * Byte form: baseType and encoding are parsed from the metadata map, which must not be null,
	 * because containsKey is called on it.
	 */
	public ResourceResponse(byte[] resource, Map<String, String> resourceMeta, boolean fromLocal) {
		this.resource = resource;
		this.fromLocal = fromLocal;

		extractBaseTypeAndEncoding(resourceMeta);
	}

	/**
	 * Stream form: type and encoding come in already split, and resource stays null, so
	 * getResource returns null.
	 */
	public ResourceResponse(InputStream resourceInputStream, String baseType, String encoding, boolean fromLocal) {
		this.resourceInputStream = resourceInputStream;
		this.fromLocal = fromLocal;
		this.baseType = baseType;
		this.encoding = encoding;
	}

	/**
	 * Example: Content-Type "text/html; charset=UTF-8" gives baseType "text/html" and encoding
	 * "UTF-8"; without the key both stay null.
	 */
	private void extractBaseTypeAndEncoding(Map<String, String> resourceMeta) {
		if (resourceMeta.containsKey("Content-Type")) {
			String[] contentTypeStringArray = resourceMeta.get("Content-Type").split(";");
			baseType = contentTypeStringArray[0].trim();
			if (contentTypeStringArray.length > 1) {
				encoding = resourceMeta.get("Content-Type").split(";")[1].split("=")[1].trim();
			}
		}
	}

	public byte[] getResource() {
		return resource;
	}

	public InputStream getResourceInputStream() {
		// For byte data each call returns a new stream over the same array, so it can be read
		// again; in stream form the same stream is returned every time.
		return this.resource != null ? new ByteArrayInputStream(this.resource) : resourceInputStream;
	}

	public boolean isFromLocal() {
		return fromLocal;
	}

	public String getBaseType() {
		return baseType;
	}

	public String getEncoding() {
		return encoding;
	}

}
