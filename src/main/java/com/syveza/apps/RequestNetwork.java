/*
 * Sends a parameter map as a JSON body over one OkHttp client shared by all instances, and reports
 * each outcome to a RequestListener on the UI thread. Each outcome carries a tag, so one listener
 * can serve several requests. A caller sets params first and then starts the request; building
 * errors, transport failures and replies each end in a listener call.
 */
package com.syveza.apps;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestNetwork {
	
	/**
	 * Static, so the requests of every screen share one connection pool and dispatcher.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	
	private HashMap<String, Object> params = new HashMap<>();
	private Activity activity;
	
	public RequestNetwork(Activity _activity) {
		activity = _activity;
	}
	
	// Request type 1, the only one the screens use: the params go as a JSON body.
	public void setParams(HashMap<String, Object> _params, int _requestType) {
		// Stored by reference, so changes made to the map before startRequestNetwork still reach
		// the body.
		params = _params;
	}
	
	public void startRequestNetwork(String _method, String _url, final String _tag, final RequestListener _listener) {
		final Request _request;
		try {
			// Every method gets a JSON body. OkHttp rejects a body on GET with
			// IllegalArgumentException, as it does a malformed URL, and both cases land in the
			// catch.
			_request = new Request.Builder().url(_url).method(_method, RequestBody.create(new Gson().toJson(params), MediaType.parse("application/json; charset=utf-8"))).build();
		} catch (IllegalArgumentException _e) {
			// Posted rather than called directly, so the listener runs after the caller returns,
			// as it does for network results.
			new Handler(Looper.getMainLooper()).post(() -> _listener.onErrorResponse(_tag, _e.getMessage()));
			return;
		}
		client.newCall(_request).enqueue(new Callback() {
			@Override
			public void onFailure(Call _call, IOException _e) {
				// OkHttp calls back on its own thread, so the listener call is moved to the
				// activity's UI thread.
				activity.runOnUiThread(() -> _listener.onErrorResponse(_tag, _e.getMessage()));
			}
			
			@Override
			public void onResponse(Call _call, Response _response) throws IOException {
				// string() blocks and consumes the body, which also closes the response, so it
				// runs here before the hop to the UI thread.
				final String _body = _response.body().string();
				final HashMap<String, Object> _headers = new HashMap<>();
				for (String _name : _response.headers().names()) {
					// header(name) returns only the last value, so repeated headers such as
					// several Set-Cookie lines keep just one.
					_headers.put(_name, _response.header(_name));
				}
				activity.runOnUiThread(() -> _listener.onResponse(_tag, _body, _headers));
			}
		});
	}
	
	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);
		
		void onErrorResponse(String tag, String message);
	}
}
