/*
 * Builds the Retrofit service for the YouTube Data API v3 base URL. An OkHttp interceptor stamps
 * each request with a fixed package-name header and the app's certificate fingerprint. init must
 * run before getYoutubeApi, which otherwise returns null. The built service sits in a static field
 * shared by all callers.
 */
package com.yy.adam.yplayer.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class YoutubeClient {
    public static final YoutubeClient instance = new YoutubeClient();
    private static YoutubeApi youtubeApi;

    static final class HeaderInterceptor implements Interceptor {
        public static final HeaderInterceptor instance = new HeaderInterceptor();

        @Override
        public final Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The fingerprint is recomputed for each request, and the rebuilt request keeps its
            // original method and body.
            return chain.proceed(request.newBuilder()
                    .header("X-Android-Package", "com.yy.adam.music")
                    .header("X-Android-Cert", AppSignature.getSignatureSha1())
                    .method(request.method(), request.body()).build());
        }
    }

    private YoutubeClient() {
    }

    public final void init() {
        Retrofit.Builder builder = new Retrofit.Builder();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor.instance);
        // Retrofit needs the base URL to end with a slash so that relative endpoint paths append
        // to it.
        builder.baseUrl("https://www.googleapis.com/youtube/v3/")
                .client(okHttpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create());
        youtubeApi = builder.build().create(YoutubeApi.class);
    }

    public final YoutubeApi getYoutubeApi() {
        return youtubeApi;
    }
}
