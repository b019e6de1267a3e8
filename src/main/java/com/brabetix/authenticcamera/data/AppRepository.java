/*
 * Builds a Retrofit client for the server once per repository and exposes its feedback call as an
 * RxJava Flowable; Gson turns the JSON reply into an ApiResponse holding a String.
 */
package com.brabetix.authenticcamera.data;

import android.content.Context;

import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.data.remote.response.ApiResponse;

import io.reactivex.Flowable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app's server API, at the base URL of the api_base_url setting.
 */
public class AppRepository {

    interface Api {
        /**
         * Sends the four values as an application/x-www-form-urlencoded POST body to the feedback
         * path, resolved against the base URL.
         */
        @FormUrlEncoded
        @POST("feedback")
        Flowable<ApiResponse<String>> submitFeedback(@Field("content") String content, @Field("contact") String contact,
                                                     @Field("type") String type, @Field("device") String device);
    }

    private final Api api;

    public AppRepository(Context context) {
        // Retrofit rejects a base URL whose path does not end in a slash, so api_base_url must end
        // with one.
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    /**
     * The Flowable is cold: nothing is sent until it is subscribed, each subscription sends its
     * own request, and HTTP error codes arrive through onError.
     */
    public Flowable<ApiResponse<String>> submitFeedback(String content, String contact, String type, String device) {
        return api.submitFeedback(content, contact, type, device);
    }
}
