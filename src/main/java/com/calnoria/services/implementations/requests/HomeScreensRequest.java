/*
 * Requests the HomeScreens JSON and delivers it inside a NetworkObject that also carries the
 * response headers. A body in the constructor call turns the request into a POST, and no body
 * gives a GET. A stored ETag is sent as If-None-Match by getHeaders. parseNetworkResponse then
 * branches: on a 304 it returns NetworkObject.notModified(); otherwise it decodes, parses and
 * binds the body. Encoding and parse errors are turned into ParseError for the error listener.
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
import com.calnoria.services.model.config.HomeScreens;
import com.calnoria.services.utils.JsonHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class HomeScreensRequest extends JsonRequest<NetworkObject<HomeScreens>> {

	/**
	 * Null means no If-None-Match header is sent.
	 */
	private String localETag;

	private HomeScreensRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<NetworkObject<HomeScreens>> listener, Response.ErrorListener errorListener) {
		// The URL is extended by the device info's appendDeviceParams, and the body is the
		// JSONObject's text, or null when there is none.
		super(method, ServiceFactory.getDeviceInfo().appendDeviceParams(url), jsonRequest == null ? null : jsonRequest
				.toString(), listener, errorListener);
	}

	public HomeScreensRequest(String url, String eTag, JSONObject jsonRequest,
			Response.Listener<NetworkObject<HomeScreens>> listener, Response.ErrorListener errorListener) {
		// The method is chosen inside the this(...) call because super must run first; localETag
		// can be set afterwards because headers are only read when Volley dispatches the request.
		this(jsonRequest != null ? Method.POST : Method.GET, url, jsonRequest, listener, errorListener);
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
		// HIGH puts this request behind IMMEDIATE ones and ahead of NORMAL and LOW ones in
		// Volley's queue.
		return Priority.HIGH;
	}

	@Override
	protected Response<NetworkObject<HomeScreens>> parseNetworkResponse(NetworkResponse response) {
		Response<NetworkObject<HomeScreens>> resp = null;
		try {
			// A 304 caused by the If-None-Match header ends here without parsing.
			if (response.notModified) {
				resp = Response.success(NetworkObject.<HomeScreens> notModified(),
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
				NetworkObject<HomeScreens> nwRes = new NetworkObject<HomeScreens>();
				// Bytes are decoded with the Content-Type charset, or ISO-8859-1 if that header
				// names none.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				ObjectMapper mapper = JsonHelper.getObjectMapper();
				JsonNode rootNode = mapper.readTree(json);
				HomeScreens obj = mapper.readValue(rootNode, HomeScreens.class);
				nwRes.object = obj;
				// Response headers are kept with the object so callers get both together.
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
