package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Playlist;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * Both methods return a Playlist. get takes options, but getMedia takes none.
 */
public interface PlaylistRequest {
    /**
     * The id is URL-encoded into a single path segment.
     */
    @GET("playlists/{id}.json")
    Call<Playlist> get(@Path("id") String id, @QueryMap Map<String, String> opts);

    /**
     * The playlist seen from one of its medias, which tells the medias the user may play next.
     */
    @GET("playlists/{playlist_id}/{collection}/{media_id}.json")
    Call<Playlist> getMedia(
            @Path("playlist_id") String playlistId,
            @Path("collection") String media_collection,
            @Path("media_id") String media_id);
}
