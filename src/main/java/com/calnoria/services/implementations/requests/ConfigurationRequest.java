/*
 * Loads the Configuration document as JSON and returns it in a NetworkObject with the raw response
 * headers. It has the highest queue priority of the request classes here. The public constructor
 * derives the HTTP method from the presence of a body and records an ETag, which getHeaders turns
 * into If-None-Match. A 304 reply comes back as NetworkObject.notModified() with no body read,
 * while bad encoding or JSON is delivered to the error listener as a ParseError.
 */
package com.calnoria.services.implementations.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.NetworkObject;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.utils.JsonHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class ConfigurationRequest extends JsonRequest<NetworkObject<Configuration>> {

	/**
	 * Optional ETag; when null, no conditional header is added.
	 */
	private String localETag;

	private ConfigurationRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<NetworkObject<Configuration>> listener, Response.ErrorListener errorListener) {
		// The device info rewrites the URL with appendDeviceParams, and a null JSONObject gives a
		// null body.
		super(method, ServiceFactory.getDeviceInfo().appendDeviceParams(url), jsonRequest == null ? null : jsonRequest
				.toString(), listener, errorListener);
	}

	public ConfigurationRequest(String url, String eTag, JSONObject jsonRequest,
			Response.Listener<NetworkObject<Configuration>> listener, Response.ErrorListener errorListener) {
		// For example, passing a JSONObject sends a POST with its text as the body, and passing
		// null sends a GET.
		this(jsonRequest != null ? Method.POST : Method.GET, url, jsonRequest, listener, errorListener);
		this.localETag = eTag;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = ServiceFactory.getDeviceInfo().getHeaderMap();
		if (this.localETag != null) {
			// If-None-Match lets the server reply 304 when its copy still matches this ETag.
			headers.put("If-None-Match", localETag);
		}
		return headers;
	}

	@Override
	public Priority getPriority() {
		// IMMEDIATE is Volley's top priority, so this request is taken ahead of the HIGH, NORMAL
		// and LOW requests built in this package.
		return Priority.IMMEDIATE;
	}

	@Override
	protected Response<NetworkObject<Configuration>> parseNetworkResponse(NetworkResponse response) {
		Response<NetworkObject<Configuration>> resp = null;
		try {
			// Volley sets notModified on a 304 answer, and this branch never reads response.data.
			if (response.notModified) {
				resp = Response.success(NetworkObject.<Configuration> notModified(),
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
				NetworkObject<Configuration> nwRes = new NetworkObject<Configuration>();
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				ObjectMapper mapper = JsonHelper.getObjectMapper();
				JsonNode rootNode = mapper.readTree(json);
				// Tree first, then Configuration is bound from it with the shared mapper from
				// JsonHelper.
				Configuration obj = mapper.readValue(rootNode, Configuration.class);
				nwRes.object = obj;
				nwRes.headers = response.headers;
				resp = Response.success(nwRes, HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (UnsupportedEncodingException e) {
			resp = Response.error(new ParseError(e));
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			resp = Response.error(new ParseError(e));
		} catch (IOException e) {
			e.printStackTrace();
			resp = Response.error(new ParseError(e));
		}
		return resp;
	}

}
