/*
 * Fetches one Article as JSON through Volley and wraps it in a NetworkObject together with the
 * response headers. The public constructor picks GET or POST from whether a JSON body is given and
 * stores an optional ETag. When the request is sent, getHeaders adds that ETag as If-None-Match.
 * If the server answers 304, parseNetworkResponse sees notModified and returns
 * NetworkObject.notModified() instead of a parsed Article. Any decoding or JSON failure is
 * reported as a Volley ParseError.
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
import com.calnoria.services.model.article.Article;
import com.calnoria.services.utils.JsonHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class ArticleRequest extends JsonRequest<NetworkObject<Article>> {

	/**
	 * ETag sent as If-None-Match; null leaves the request unconditional.
	 */
	private String localETag;

	private ArticleRequest(int method, String url, JSONObject jsonRequest, Response.Listener<NetworkObject<Article>> listener,
			Response.ErrorListener errorListener) {
		// The URL goes through the device info's appendDeviceParams before Volley keeps it, and a
		// null body is passed on as null rather than as text.
		super(method, ServiceFactory.getDeviceInfo().appendDeviceParams(url), jsonRequest == null ? null : jsonRequest
				.toString(), listener, errorListener);
	}

	public ArticleRequest(String url, String eTag, JSONObject jsonRequest, Response.Listener<NetworkObject<Article>> listener,
			Response.ErrorListener errorListener) {
		// The method is fixed before super runs: a non-null jsonRequest gives POST with that body,
		// and null gives a bodyless GET.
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
		// Volley's queue serves IMMEDIATE and HIGH requests ahead of NORMAL ones and LOW ones
		// after.
		return Priority.NORMAL;
	}

	@Override
	protected Response<NetworkObject<Article>> parseNetworkResponse(NetworkResponse response) {
		Response<NetworkObject<Article>> resp = null;
		// UnsupportedEncodingException and JsonProcessingException both extend IOException, so
		// their catches must come before the IOException one or the code will not compile; every
		// caught path sets resp.
		try {
			if (response.notModified) {
				resp = Response.success(NetworkObject.<Article> notModified(),
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
				NetworkObject<Article> nwRes = new NetworkObject<Article>();
				// parseCharset takes the charset from Content-Type and falls back to ISO-8859-1
				// when none is named.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				ObjectMapper mapper = JsonHelper.getObjectMapper();
				// Parsing is two steps, text to a tree and then the tree bound to Article.
				JsonNode rootNode = mapper.readTree(json);
				Article obj = mapper.readValue(rootNode, Article.class);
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
