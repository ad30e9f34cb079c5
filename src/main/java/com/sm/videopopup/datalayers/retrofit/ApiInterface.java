/*
 * Retrofit endpoint declarations: fetch ads by app key, fetch a consent policy with arbitrary
 * query parameters, and post a consent selection as a request body.
 */
package com.sm.videopopup.datalayers.retrofit;

import com.sm.videopopup.datalayers.model.AdDataResponse;
import com.sm.videopopup.datalayers.model.Consent;
import com.sm.videopopup.datalayers.model.ConsentResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiInterface {
    @GET(value = "/app/getAds")
    Call<AdDataResponse> getServerAdsUsingAppKey(@Query(value = "appKey") String str);

    @GET(value = "/consent/privacy-policy")
    Call<Consent> getConsent(@QueryMap HashMap<String, Object> params);

    /**
     * No leading slash, so this path resolves relative to the base URL's path, unlike the two GET
     * paths, which resolve from the host root.
     */
    @POST("consent/policy-button")
    Call<ConsentResponse> postSelection(@Body HashMap<String, Object> params);

}
