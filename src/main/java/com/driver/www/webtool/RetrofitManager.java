/*
 * Holds one OkHttp client, one Gson and a lazily built Retrofit. creat reads the base URL on every
 * call and rebuilds Retrofit only when the URL has changed, so services created before a change
 * keep the old URL.
 */
package com.driver.www.webtool;

import com.driver.www.util.Property;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the services of the backend. The base URL is the JVM property {@code driver.baseUrl} when it is set
 * (runs and tests point it at the backend stand-in), else {@link Property#baseUrl}; it is read on every
 * {@link #creat}, and Retrofit is built again when it has changed.
 */
public class RetrofitManager {
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
    private Retrofit retrofit;
    private String baseUrl;

    public enum RetrofitManagerBuild {
        INSTANCE;

        /**
         * The enum only hosts a static singleton, created when RetrofitManagerBuild is first
         * loaded.
         */
        public static final RetrofitManager instance = new RetrofitManager();

        public static RetrofitManager getInstance() {
            return instance;
        }
    }

    /**
     * Synchronized so that two threads cannot both see a changed URL and build two Retrofit
     * instances at once.
     */
    public synchronized <T> T creat(Class<T> service) {
        String url = System.getProperty("driver.baseUrl", Property.baseUrl);
        // Retrofit requires a base URL ending in a slash, like the "/lsm/" that AppStart sets.
        if (retrofit == null || !url.equals(baseUrl)) {
            baseUrl = url;
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(new IConverterFactory(gson))
                    .build();
        }
        return retrofit.create(service);
    }
}
