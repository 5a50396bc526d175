package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.SignedLink;
import com.telraren.eitvcloudapi.model.SubtitleList;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * The collection is a path segment, so each method serves every media kind. The collection and id
 * must not be null.
 */
public interface MediaRequest {
    @GET("{collection}/{id}.json")
    Call<GeneralMedia> get(
            @Path("collection") String media_collection,
            @Path("id") String id,
            @QueryMap Map<String, String> opts);

    /**
     * A link to the media's stream, signed for the current session.
     */
    @GET("{collection}/{id}/signed_link.json")
    Call<SignedLink> getSignedLink(
            @Path("collection") String media_collection,
            @Path("id") String id);

    /**
     * Takes no options, so subtitles come back the same regardless of any query.
     */
    @GET("{collection}/{id}/subtitles.json")
    Call<SubtitleList> getSubtitles(
            @Path("collection") String media_collection,
            @Path("id") String id);

    /**
     * The playlist, chunk list and key to download the media offline in the quality named by the
     * format option.
     */
    @GET("{collection}/{id}/download.json")
    Call<DownloadInfo> getDownloadInfo(
            @Path("collection") String media_collection,
            @Path("id") String id,
            @QueryMap Map<String, String> opts);
}
