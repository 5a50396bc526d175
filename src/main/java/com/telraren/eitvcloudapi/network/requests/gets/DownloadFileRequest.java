package com.telraren.eitvcloudapi.network.requests.gets;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadFileRequest {
    /**
     * Fetches any file by its full URL. The body is streamed, not held in memory, so the caller
     * must read or close it.
     */
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
