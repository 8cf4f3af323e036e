/*
 * Retrofit interface for the app's remote calls. Every method takes the full URL through @Url, so
 * one service reaches the content server, the Citizen service and Spotify. Calls typed
 * Single<String> or Single<ResponseBody> fail with an error on a non-2xx status.
 * Single<Response<...>> calls hand every HTTP response to the caller, who checks isSuccessful.
 */
package com.bridania.master.api;

import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;

import java.util.Map;

import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The calls the app makes to its servers; each takes the full URL.
 */
public interface FestApiService {

    // Content server

    @GET
    Single<String> getAppSettings(@Url String url, @Query("appId") int appId);

    @Streaming
    @GET
    Single<ResponseBody> getPackage(@Url String url, @Query("appId") int appId);

    /**
     * FestApiClient.fetchAndSaveItem passes the model name and id here and parses the body into
     * the app's database.
     */
    @GET
    Single<ResponseBody> getItem(@Url String url, @Query("appId") int appId, @Query("model") String model,
                                 @Query("id") long id);

    @GET
    Single<String> getPhotoBingo(@Url String url, @Query("appId") int appId);

    @POST
    Single<Response<String>> postForm(@Url String url, @Body String body, @HeaderMap Map<String, String> headers);

    /**
     * Like the other Citizen calls, Authorization here carries the Citizen token.
     */
    @GET
    Single<Response<String>> getLiveChatPushSettings(@Url String url, @Header("Authorization") String citizenToken);

    @POST
    Single<Response<String>> updateLiveChatPushSettings(@Url String url, @Header("Authorization") String citizenToken,
                                                        @Body String settings);

    @POST
    Single<Response<String>> postRegistration(@Url String url, @Query("appId") int appId, @Body String registration);

    // Citizen user service

    @POST
    Single<String> createCitizenSession(@Url String url, @Header("X-App-Token") String appToken, @Body String device);

    /**
     * Authorization carries "Bearer " plus the Citizen token. CitizenManager stores isSuccessful()
     * of the reply as its posted flag.
     */
    @POST
    Single<Response<String>> postCitizenPushToken(@Url String url, @Header("Authorization") String citizenToken,
                                                  @Body String pushToken);

    // Spotify

    @FormUrlEncoded
    @POST
    Single<Response<RefreshResponse>> getSpotifyRefreshToken(@Url String url, @Field("refresh_token") String refreshToken);

    @GET
    Single<Response<SpotifyUser>> getSpotifyUser(@Url String url, @Header("Authorization") String authorization);
}
