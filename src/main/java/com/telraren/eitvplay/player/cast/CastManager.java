/*
 * A lazily made singleton holds what to cast. setMedia or setChannel chooses the content, each
 * clearing the other, setLive picks the stream type and setPlayer the local player; loadMedia then
 * sends it to the connected session's remote client. Every query goes through getSession, so
 * connection state is read fresh from the cast framework on each call and none of it is kept here.
 * The chosen content and player stay set after stop.
 */
package com.telraren.eitvplay.player.cast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.player.playback.base.PlayerFragment;

/**
 * Casts the current media or channel to the cast device of the session, from the position of the
 * local player, which then pauses and shows the device. Without Play services there is no cast
 * context and nothing is ever connected.
 */
public class CastManager {

    private static CastManager instance;

    /**
     * Null when getSharedInstance threw; getSession then returns null, so isConnected, isCasting
     * and isPlaying give false and getDeviceName null.
     */
    private CastContext castContext;
    /**
     * At most one of media and channel is non-null, as each setter clears the other; both start
     * null.
     */
    private GeneralMediaInfo media;
    private ChannelInfo channel;
    private PlayerFragment player;
    /**
     * Chooses STREAM_TYPE_LIVE instead of buffered in loadMedia.
     */
    private boolean live;

    public static CastManager getInstance() {
        if (instance == null) {
            instance = new CastManager();
            // Any exception is only logged, and the instance is still kept, so the lookup is never
            // retried.
            try {
                instance.castContext = CastContext.getSharedInstance(EitvApplication.getInstance());
            } catch (Exception e) {
                EitvApplication.log(CastManager.class.getSimpleName(), "no cast context: " + e.getMessage());
            }
        }
        return instance;
    }

    private CastSession getSession() {
        return castContext != null ? castContext.getSessionManager().getCurrentCastSession() : null;
    }

    private RemoteMediaClient getClient() {
        // Non-null only while a session is connected; each call asks the session manager again.
        return isConnected() ? getSession().getRemoteMediaClient() : null;
    }

    public boolean isConnected() {
        return getSession() != null && getSession().isConnected();
    }

    /** A media is loaded on the device. */
    public boolean isCasting() {
        return getClient() != null && getClient().hasMediaSession();
    }

    public boolean isPlaying() {
        return getClient() != null && getClient().isPlaying();
    }

    public String getDeviceName() {
        return isConnected() ? getSession().getCastDevice().getFriendlyName() : null;
    }

    public void setMedia(GeneralMediaInfo media) {
        this.media = media;
        this.channel = null;
    }

    public void setChannel(ChannelInfo channel) {
        this.channel = channel;
        this.media = null;
    }

    public void setPlayer(PlayerFragment player) {
        this.player = player;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void loadMedia() {
        RemoteMediaClient client = getClient();
        if (client == null || (media == null && channel == null)) {
            return;
        }
        // A channel uses the collection name "channels" with its id; a media with collection "x"
        // and id "7" gives getDefaultHlsPlayUrl("x", "7").
        String url = channel != null ? HttpRequester.getDefaultHlsPlayUrl("channels", channel.id)
                : HttpRequester.getDefaultHlsPlayUrl(media.collection, media.id);
        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(live ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegURL")
                .build();
        // Autoplay starts the device at once; a buffered media resumes from the local player's
        // current time, a live one or one without a player from 0.
        client.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .setCurrentTime(player != null && !live ? player.getCurrentTime() : 0)
                .build());
        // The local player is paused only after the load is sent, so playback does not go on
        // locally beside the device, and it is given the device name to show.
        if (player != null) {
            player.pause();
            player.onCastStateChanged(true, getDeviceName());
        }
    }

    /**
     * The device's media is stopped only when connected, but the local player is told casting
     * ended either way, so it stops showing the device.
     */
    public void stop() {
        if (getClient() != null) {
            getClient().stop();
        }
        if (player != null) {
            player.onCastStateChanged(false, null);
        }
    }
}
