package com.telraren.eitvcloudapi.model;

import com.google.gson.Gson;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.FormUserResponse;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the models carry, each fed with server-shaped JSON through Gson.
 */
public class ModelRulesTest {
    private final Gson gson = new Gson();

    @Test
    public void instanceInfoTellsUpdatesAndMenu() {
        Instance newer = gson.fromJson("{\"instanceInfo\":{\"app_android_version\":200010,"
                + "\"menu_customization\":true,\"menu_items\":[{\"enabled\":false},{\"enabled\":true}]}}", Instance.class);
        assertTrue(newer.instanceInfo.isAppOutOfDate(200006));
        assertTrue(newer.instanceInfo.haveAvailableMenuItems());

        Instance current = gson.fromJson("{\"instanceInfo\":{\"app_android_version\":200006,"
                + "\"menu_items\":[{\"enabled\":false}]}}", Instance.class);
        assertFalse(current.instanceInfo.isAppOutOfDate(200006));
        assertFalse(current.instanceInfo.haveAvailableMenuItems());
        assertFalse(gson.fromJson("{\"instanceInfo\":{}}", Instance.class).instanceInfo.haveAvailableMenuItems());
    }

    @Test
    public void forcedPlaylistBlocksUntilServerUnblocks() {
        String media = "\"media\":[{\"id\":\"1\",\"collection\":\"videos\"},{\"id\":\"2\",\"collection\":\"videos\"},"
                + "{\"id\":\"3\",\"collection\":\"audios\"}],\"initial_media\":{\"id\":\"1\",\"collection\":\"videos\"}";
        Playlist forced = gson.fromJson("{\"playlistInfo\":{\"id\":\"p\",\"force_list\":true,\"view_percent\":75},"
                + media + ",\"unblocked_media\":[\"1\"],\"user_parental_permission\":true}", Playlist.class);
        forced.markBlockedMedias();
        assertTrue(forced.isNextMediaBlocked("1", "videos"));
        assertFalse("another collection is another media", forced.isNextMediaBlocked("1", "audios"));
        assertFalse("nothing follows the last media", forced.isNextMediaBlocked("3", "audios"));

        Playlist progress = gson.fromJson("{\"unblocked_media\":[\"1\",\"2\",\"3\"]}", Playlist.class);
        forced.unblocked_media = progress.unblocked_media;
        forced.markBlockedMedias();
        assertFalse(forced.isNextMediaBlocked("1", "videos"));

        GeneralMedia first = forced.getGeneralMedia();
        assertSame(forced.initial_media, first.info);
        assertTrue(first.user_parental_permission);

        Playlist free = gson.fromJson("{\"playlistInfo\":{\"id\":\"p\",\"force_list\":false}," + media + "}", Playlist.class);
        free.markBlockedMedias();
        assertFalse(free.isNextMediaBlocked("1", "videos"));
    }

    @Test
    public void statusRepliesSucceedOnlyOnSuccess() {
        assertTrue(gson.fromJson("{\"status\":\"success\",\"message\":\"ok\"}", DefaultStatusResponse.class).isSuccessful());
        assertFalse(gson.fromJson("{\"status\":\"error\",\"message\":\"Invalid e-mail or password.\",\"verified\":true}",
                DefaultStatusResponse.class).isSuccessful());
        assertTrue(gson.fromJson("{\"status\":\"success\"}", FormUserResponse.class).isSuccessful());
        assertFalse(gson.fromJson("{\"status\":\"error\",\"message\":\"E-mail taken\"}", FormUserResponse.class).isSuccessful());
    }
}
