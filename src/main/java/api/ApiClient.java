/*
 * Builds a Retrofit ApiService whose base URL is the api.baseUrl system property, or a built-in
 * default when that property is unset. Retrofit tries converters in the order they were added, so
 * String and primitive bodies use the scalars converter and other types use a lenient Gson. RxJava
 * 2 return types are also accepted.
 */
package api;

import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class ApiClient {
    public static ApiService createService() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.baseUrl", "https://www.appserver.example/api/mobileapp/myapi/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .build()
                .create(ApiService.class);
    }
}
