/*
 * Fetches a Publication as JSON and returns it in a NetworkObject holding both the parsed object
 * and the response headers. Construction fixes the HTTP method from the presence of a body and
 * keeps an ETag for later use. getHeaders sends that ETag as If-None-Match when the request goes
 * out. parseNetworkResponse returns NetworkObject.notModified() for a 304 and otherwise binds the
 * body to Publication, mapping encoding and JSON errors to ParseError.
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
import com.calnoria.services.model.Publication;
import com.calnoria.services.utils.JsonHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class PublicationRequest extends JsonRequest<NetworkObject<Publication>> {

	/**
	 * Conditional-request ETag; null means an unconditional fetch.
	 */
	private String localETag;

	private PublicationRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<NetworkObject<Publication>> listener, Response.ErrorListener errorListener) {
		// The device info adds its parameters to the URL before the request is created; a null
		// JSONObject means no body.
		super(method, ServiceFactory.getDeviceInfo().appendDeviceParams(url), jsonRequest == null ? null : jsonRequest
				.toString(), listener, errorListener);
	}

	public PublicationRequest(String url, String eTag, JSONObject jsonRequest,
			Response.Listener<NetworkObject<Publication>> listener, Response.ErrorListener errorListener) {
		// A JSONObject argument makes this a POST carrying it, and null makes it a GET.
		this(jsonRequest != null ? Method.POST : Method.GET, url, jsonRequest, listener, errorListener);
		this.localETag = eTag;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = ServiceFactory.getDeviceInfo().getHeaderMap();
		if (this.localETag != null) {
			// Added to the map returned by the device info; without an ETag only the device
			// headers are sent.
			headers.put("If-None-Match", localETag);
		}
		return headers;
	}

	@Override
	public Priority getPriority() {
		// HIGH is served after IMMEDIATE and before NORMAL and LOW requests in Volley's queue.
		return Priority.HIGH;
	}

	@Override
	protected Response<NetworkObject<Publication>> parseNetworkResponse(NetworkResponse response) {
		Response<NetworkObject<Publication>> resp = null;
		try {
			// On a 304 the cache headers are still parsed, but the body is not.
			if (response.notModified) {
				resp = Response.success(NetworkObject.<Publication> notModified(),
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
				NetworkObject<Publication> nwRes = new NetworkObject<Publication>();
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				ObjectMapper mapper = JsonHelper.getObjectMapper();
				// The text is parsed to a tree, and the tree is then bound to Publication by the
				// JsonHelper mapper.
				JsonNode rootNode = mapper.readTree(json);
				Publication obj = mapper.readValue(rootNode, Publication.class);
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
