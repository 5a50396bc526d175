package com.telraren.eitvcloudapi.network.requests.gets;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The body is returned as raw ResponseBody, without conversion, so parsing and closing it are left
 * to the caller.
 */
public interface CloudCommandRequest {
    /**
     * The remote commands sent to the screens of a live event since the last request, as JSON
     * read by the app's cloud control client.
     */
    @GET("events/{event_id}/commands.json")
    Call<ResponseBody> get(@Path("event_id") String eventId);
}
