/*
 * Builds and caches the Retrofit clients that turn service interfaces such as ApiInterface into
 * callable objects. Each getter creates its Retrofit on the first call and returns the cached one
 * afterward. All of them share one lazily built OkHttpClient and use a Gson converter. The public
 * create methods choose which cached Retrofit a service is bound to.
 */
package com.sm.videopopup.datalayers.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private static Retrofit consentRetrofit;
    private static Retrofit adRetrofit;
    private static Retrofit analysisRetrofit;
    /**
     * Logs full bodies at BODY level, but the logger ignores every message, so nothing is printed.
     */
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            // log output is discarded
        }
    })
            .setLevel(HttpLoggingInterceptor.Level.BODY);


    private static OkHttpClient getHttpClient() {
        if (okHttpClient == null) {
            // Connects and reads each time out after 60 seconds.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .build();
        }
        return okHttpClient;
    }

    private static Retrofit getAdRetrofit() {
        if (adRetrofit != null)
            return adRetrofit;
        // Callbacks of enqueued calls are posted to the main thread through a Handler on the main
        // Looper.
        adRetrofit = new Retrofit.Builder()
                .baseUrl("https://ads.example/")
                .client(getHttpClient())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return adRetrofit;
    }

    private static Retrofit getRetrofit() {
        if (retrofit != null)
            return retrofit;
        // No callback executor is set here, unlike the ad and consent instances.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://ads.example/")
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit;
    }

    private static Retrofit getRetrofitForConsent() {
        if (consentRetrofit != null)
            return consentRetrofit;
        // A separate instance because its base URL has a different host and port; it still shares
        // the same HTTP client.
        consentRetrofit = new Retrofit.Builder()
                .baseUrl("https://consent.example:8081/")
                .client(getHttpClient())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return consentRetrofit;
    }

    public static <S> S createConsentService(final Class<S> _service) {
        return getRetrofitForConsent().create(_service);
    }

    public static <S> S createAdService(final Class<S> _service) {
        return getAdRetrofit().create(_service);
    }

    /**
     * Instance method, so callers need a RetrofitProvider object, although the Retrofit it uses is
     * the shared static one.
     */
    public <S> S createService(final Class<S> _service) {
        return getRetrofit().create(_service);
    }
}
