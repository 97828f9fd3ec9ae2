/*
 * Retrieves an Issue as JSON and hands it back in a NetworkObject together with the response
 * headers. GET or POST is picked by whether a JSON body is given. An optional ETag makes the call
 * conditional through If-None-Match. On a 304 reply the result is NetworkObject.notModified(), and
 * no body is parsed. A charset or Jackson failure produces a ParseError instead of a result.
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
import com.calnoria.services.model.issue.Issue;
import com.calnoria.services.utils.JsonHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class IssueRequest extends JsonRequest<NetworkObject<Issue>> {

	/**
	 * ETag for the conditional header; stays null when the caller passes none.
	 */
	private String localETag;

	private IssueRequest(int method, String url, JSONObject jsonRequest, Response.Listener<NetworkObject<Issue>> listener,
			Response.ErrorListener errorListener) {
		// Device parameters are appended to the URL here, and a null body stays null.
		super(method, ServiceFactory.getDeviceInfo().appendDeviceParams(url), jsonRequest == null ? null : jsonRequest
				.toString(), listener, errorListener);
	}

	public IssueRequest(String url, String eTag, JSONObject jsonRequest, Response.Listener<NetworkObject<Issue>> listener,
			Response.ErrorListener errorListener) {
		// Example: new IssueRequest(url, null, null, ...) builds an unconditional GET, and a
		// non-null JSONObject builds a POST.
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
		// Same HIGH priority as the home screens and publication requests.
		return Priority.HIGH;
	}

	@Override
	protected Response<NetworkObject<Issue>> parseNetworkResponse(NetworkResponse response) {
		Response<NetworkObject<Issue>> resp = null;
		try {
			// notModified is Volley's flag for a 304, which the If-None-Match header can trigger.
			if (response.notModified) {
				resp = Response
						.success(NetworkObject.<Issue> notModified(), HttpHeaderParser.parseCacheHeaders(response));
			} else {
				NetworkObject<Issue> nwRes = new NetworkObject<Issue>();
				// HttpHeaderParser.parseCharset picks the decoding from Content-Type, defaulting
				// to ISO-8859-1.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				ObjectMapper mapper = JsonHelper.getObjectMapper();
				// readTree parses the text and readValue then binds the tree to Issue; malformed
				// JSON fails in the first step.
				JsonNode rootNode = mapper.readTree(json);
				Issue obj = mapper.readValue(rootNode, Issue.class);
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
