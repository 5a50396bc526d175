/*
 * Checks model rules by parsing small server-shaped JSON strings with Gson and calling the parsed
 * objects' methods directly, with no network or Android runtime involved. One test covers
 * InstanceInfo's version comparison and menu check; the other covers Playlist's blocking of the
 * media that follows, under a forced list and a free one.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.Gson;
import com.telraren.eitvcloudapi.model.instance.Instance;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the models carry, each fed with server-shaped JSON through Gson.
 */
public class ModelRulesTest {
    private final Gson gson = new Gson();

    @Test
    public void instanceInfoTellsUpdatesAndMenu() {
        // The server's version 200010 is above the 200006 passed in as the running one, so the app
        // counts as out of date, and one enabled menu item is enough for the menu check.
        Instance newer = gson.fromJson("{\"instanceInfo\":{\"app_android_version\":200010,"
                + "\"menu_items\":[{\"enabled\":false},{\"enabled\":true}]}}", Instance.class);
        assertTrue(newer.instanceInfo.isAppOutOfDate(200006));
        assertTrue(newer.instanceInfo.haveAvailableMenuItems());

        Instance current = gson.fromJson("{\"instanceInfo\":{\"app_android_version\":200006,"
                + "\"menu_items\":[{\"enabled\":false}]}}", Instance.class);
        // Equal versions are not out of date, and a list whose only item is disabled gives no
        // available items, as does a missing menu_items in the last case.
        assertFalse(current.instanceInfo.isAppOutOfDate(200006));
        assertFalse(current.instanceInfo.haveAvailableMenuItems());
        assertFalse(gson.fromJson("{\"instanceInfo\":{}}", Instance.class).instanceInfo.haveAvailableMenuItems());
    }

    @Test
    public void onlyAForcedPlaylistBlocksAndOnlyTheMediaThatFollows() {
        String media = "\"media\":[{\"id\":\"1\",\"collection\":\"videos\"},{\"id\":\"2\",\"collection\":\"videos\"},"
                + "{\"id\":\"3\",\"collection\":\"audios\"}]";
        // Only media 1 is listed as unblocked, and markBlockedMedias must run before
        // isNextMediaBlocked is asked about the media after a given one, which is matched by both
        // id and collection.
        Playlist forced = gson.fromJson("{\"playlistInfo\":{\"force_list\":true}," + media + ",\"unblocked_media\":[\"1\"]}", Playlist.class);
        forced.markBlockedMedias();
        assertTrue(forced.isNextMediaBlocked("1", "videos"));
        assertFalse("another collection is another media", forced.isNextMediaBlocked("1", "audios"));
        assertFalse("nothing follows the last media", forced.isNextMediaBlocked("3", "audios"));

        // With force_list false and no unblocked list, the same media yield no block.
        Playlist free = gson.fromJson("{\"playlistInfo\":{\"force_list\":false}," + media + "}", Playlist.class);
        free.markBlockedMedias();
        assertFalse(free.isNextMediaBlocked("1", "videos"));
    }
}
