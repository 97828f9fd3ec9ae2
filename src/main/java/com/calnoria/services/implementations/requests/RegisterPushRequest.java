/*
 * Posts a push-registration JSON body and parses the reply into a PushRegistrationStatus. Unlike
 * the other JSON requests here, it always uses POST, sends no ETag and has no not-modified branch.
 * The reply is read straight from the decoded text, and encoding or JSON failures come back as
 * ParseError.
 */
package com.calnoria.services.implementations.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.PushRegistrationStatus;
import com.calnoria.services.utils.JsonHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class RegisterPushRequest extends JsonRequest<PushRegistrationStatus> {

	/**
	 * jsonRequest must be non-null: its toString() is called right away, so null throws
	 * NullPointerException here.
	 */
	public RegisterPushRequest(String url, JSONObject jsonRequest, Response.Listener<PushRegistrationStatus> listener,
			Response.ErrorListener errorListener) {
		// The method is always POST, and the URL gets the device parameters like the other JSON
		// requests.
		super(Method.POST, ServiceFactory.getDeviceInfo().appendDeviceParams(url), jsonRequest.toString(), listener,
				errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Only the device header map is sent; there is no If-None-Match header.
		return ServiceFactory.getDeviceInfo().getHeaderMap();
	}

	@Override
	public Priority getPriority() {
		// LOW, so it waits behind IMMEDIATE, HIGH and NORMAL requests in the queue.
		return Priority.LOW;
	}

	@Override
	protected Response<PushRegistrationStatus> parseNetworkResponse(NetworkResponse response) {
		Response<PushRegistrationStatus> resp = null;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			ObjectMapper mapper = JsonHelper.getObjectMapper();
			// Binds directly from the string without building a tree first.
			PushRegistrationStatus obj = mapper.readValue(json, PushRegistrationStatus.class);
			resp = Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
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
