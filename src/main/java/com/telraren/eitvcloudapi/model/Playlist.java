package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

/**
 * A playlist reply: the playlist's own info, one page of its media and the media it starts with.
 * In a forced-order playlist (playlistInfo.force_list) the server lists in unblocked_media the ids
 * of the media the user may already play; every other media of the list stays locked.
 */
public class Playlist {
    public PlaylistInfo playlistInfo;
    public LinkedList<GeneralMediaInfo> media;
    public Pagination media_pagination;
    public GeneralMediaInfo initial_media;
    /** The user's progress in the playlist, in percent. */
    public int view_percent;
    /** Ids of the media the user may play in a forced-order playlist. */
    public LinkedList<String> unblocked_media;
    /** Whether the parental control lets the user watch initial_media. */
    public boolean user_parental_permission;

    public static class PlaylistInfo {
        public String id;
        public String name;
        public String collection;
        public int num_media;
        public String description;
        public String html_description;
        public Map<String, String> properties;
        /** The media must be watched in order: the next one unlocks once view_percent is reached. */
        public boolean force_list;
        /** The percent of a media to watch before the next one unlocks. */
        public int view_percent;
    }

    /**
     * Sets playlist_blocked on every media of the list: in a forced-order playlist a media is
     * blocked unless its id is in unblocked_media; otherwise nothing is blocked.
     */
    public void markBlockedMedias() {
        // A reply without a media list leaves nothing to mark.
        if (media == null)
            return;
        // A missing playlistInfo counts as not forced, so every media is unblocked.
        boolean forced = playlistInfo != null && playlistInfo.force_list;
        for (GeneralMediaInfo item : media) {
            // Example: a forced list with unblocked_media [a, b] and media a, b, c blocks only c.
            // A null unblocked_media blocks every media of a forced list.
            item.playlist_blocked = forced && (unblocked_media == null || !unblocked_media.contains(item.id));
        }
    }

    /**
     * Whether the media after the one with this id and collection is blocked. False when that
     * media is not in the loaded list or is the last one loaded.
     */
    public boolean isNextMediaBlocked(String id, String collection) {
        // This reads playlist_blocked, so markBlockedMedias must have run on this list first.
        if (media == null)
            return false;
        // The loop stops before the last item, so the last loaded media never reads past the end
        // or into a page not loaded yet.
        for (int i = 0; i < media.size() - 1; i++) {
            GeneralMediaInfo item = media.get(i);
            // Both id and collection must match; two nulls count as equal.
            if (Objects.equals(item.id, id) && Objects.equals(item.collection, collection))
                return media.get(i + 1).playlist_blocked;
        }
        return false;
    }

    /**
     * The media the playlist starts with, in the shape of a single media reply.
     */
    public GeneralMedia getGeneralMedia() {
        // info is null when the reply held no initial_media.
        GeneralMedia generalMedia = new GeneralMedia();
        generalMedia.info = initial_media;
        generalMedia.user_parental_permission = user_parental_permission;
        return generalMedia;
    }
}
