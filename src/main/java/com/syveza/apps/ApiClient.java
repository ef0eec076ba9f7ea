package com.syveza.apps;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class ApiClient {
	
	public static Retrofit getClient(String _baseUrl) {
		return new Retrofit.Builder().baseUrl(_baseUrl).client(new OkHttpClient()).build();
	}
}
