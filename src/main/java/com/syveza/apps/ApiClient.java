package com.syveza.apps;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class ApiClient {
	
	/**
	 * Each call builds a new OkHttpClient and Retrofit instance; nothing is cached between
	 * callers.
	 */
	public static Retrofit getClient(String _baseUrl) {
		// Replies are handed to the main thread, as Retrofit does by itself on a device.
		return new Retrofit.Builder().baseUrl(_baseUrl).client(new OkHttpClient()).callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
	}
}
