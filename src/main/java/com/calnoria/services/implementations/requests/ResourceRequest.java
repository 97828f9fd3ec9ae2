/*
 * Downloads a resource as raw bytes, wrapped in a NetworkObject with the response headers, and
 * sends no request body. It extends Volley's Request directly, so it keeps its own listener and
 * overrides deliverResponse. A stored ETag is sent as If-None-Match, and a 304 reply gives
 * NetworkObject.notModified().
 */
package com.calnoria.services.implementations.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.NetworkObject;

import java.util.Map;

public class ResourceRequest extends Request<NetworkObject<byte[]>> {

	/**
	 * Kept here because Request has no success listener of its own; deliverResponse is its only
	 * user.
	 */
	private final Response.Listener<NetworkObject<byte[]>> listener;
	private String localETag;

	public ResourceRequest(String url, String eTag, Response.Listener<NetworkObject<byte[]>> listener,
			Response.ErrorListener errorListener) {
		// Defaults to GET when no method is given.
		this(Method.GET, url, eTag, listener, errorListener);
	}

	public ResourceRequest(int method, String url, String eTag, Response.Listener<NetworkObject<byte[]>> listener,
			Response.ErrorListener errorListener) {
		// Unlike the JSON requests here, the URL is passed on unchanged, without the device
		// parameters.
		super(method, url, errorListener);
		this.listener = listener;
		this.localETag = eTag;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = ServiceFactory.getDeviceInfo().getHeaderMap();
		if (this.localETag != null) {
			headers.put("If-None-Match", localETag);
		}
		return headers;
	}

	@Override
	public Priority getPriority() {
		return Priority.LOW;
	}

	/**
	 * The body is never decoded, so this method has no failure path and always returns success.
	 */
	@Override
	protected Response<NetworkObject<byte[]>> parseNetworkResponse(NetworkResponse response) {
		Response<NetworkObject<byte[]>> resp = null;
		if (response.notModified) {
			resp = Response.success(NetworkObject.<byte[]> notModified(), HttpHeaderParser.parseCacheHeaders(response));
		} else {
			NetworkObject<byte[]> nwRes = new NetworkObject<byte[]>();
			// The byte array is stored as received, with no charset conversion.
			nwRes.object = response.data;
			nwRes.headers = response.headers;
			resp = Response.success(nwRes, HttpHeaderParser.parseCacheHeaders(response));
		}
		return resp;
	}

	@Override
	protected void deliverResponse(NetworkObject<byte[]> webResourceResponse) {
		listener.onResponse(webResourceResponse);
	}

}
