/*
 * Converts player events into view reports sent through HttpRequester: one for the current media
 * and one for the channel, when each is set. Callers set the player, media, channel, program and
 * playlist, then pass action codes to dispatchPlaybackAction, which runs each state change on the
 * UI thread. Start arms a timer whose ticks dispatch the periodic code; pause and ended stop it
 * and resume rearms it. Live streams count watched time from the wall clock, other media from the
 * player position. reset clears all state and stops the timer.
 */
package com.telraren.eitvplay.player.analytics;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.TooManyRequestsException;
import com.telraren.eitvplay.player.core.view.MediaPlayerView;
import com.telraren.eitvplay.base.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Turns playback actions into view-statistics requests. Codes: 0 start, 1 pause, 2 resume, 3
 * ended, 4 impression, 5 periodic. Positions are kept in seconds. The reports are kept out of
 * HttpRequester.cancelAllRequests, so the one sent as the player closes still reaches the server.
 */
public class StatisticsManager extends BaseActivity implements Callback {

    /**
     * Timer period, shared by all instances because it is static; start sets it to 300000 ms for
     * live streams and 60000 ms otherwise, before arming the timer.
     */
    private static int sendIntervalMillis = 60_000;
    private PositionSaveCallback positionSaveCallback;
    private MediaPlayerView mediaPlayer;
    private GeneralMediaInfo currentMedia;
    private ChannelInfo channel;
    private ProgramInfo program;
    private Playlist playlist;
    /**
     * For non-live media, the player position in seconds at the last report; for live streams, the
     * seconds watched, summed since the last resume.
     */
    private long lastPositionSent;
    /**
     * Media duration in seconds, read at start for non-live media and at ended for live streams.
     */
    private long totalTimeSeconds;
    /**
     * Wall-clock seconds at the last live start, resume or periodic tick. A value of 0 means no
     * live start has been seen, and then pause and ended send nothing for live.
     */
    private long lastSystemTimeSent;
    private Timer statsTimer;
    /**
     * started gates pause and resume until a start has been seen; paused stops a later start from
     * sending a second start report.
     */
    private boolean started, paused;

    public StatisticsManager() {
        mediaPlayer = null;
        currentMedia = null;
        channel = null;
        program = null;
        playlist = null;
        lastPositionSent = 0;
        totalTimeSeconds = 0;
        lastSystemTimeSent = 0;
        started = false;
    }

    /** A refused report may come back after reset, when the player has gone. */
    private void handleTooManyRequests() {
        if (mediaPlayer != null) {
            mediaPlayer.onTooManyRequests();
        }
    }

    /**
     * Sends one report that carries both the seconds played since the last report and the position
     * or running total. It goes to the media views endpoint when a media is set and to the channel
     * views endpoint when a channel is set, so both go out when both are set. A missing program is
     * reported as 'undefined'. The playlist id is passed only when a playlist is set, and an empty
     * string otherwise.
     */
    private void sendTimedStatistics(String action, long played, long time) {
        Log.d("EitvStatisticsManager", "sendSingleStatisticsToServer - action: " + action + " - played: " + played + " - time: " + time);

        boolean withPlaylist = playlist != null;

        if (currentMedia != null) {
            HttpRequester.setKeepRunningCalls(true);
            HttpRequester.newMediaViews(this, currentMedia.collection, currentMedia.id, action, played, time, withPlaylist, withPlaylist ? playlist.playlistInfo.id : "");
        }

        if (channel != null) {
            HttpRequester.setKeepRunningCalls(true);
            if (program != null) {
                HttpRequester.newChannelViews(this, channel.id, program.id, action, played, time, withPlaylist);
            } else {
                HttpRequester.newChannelViews(this, channel.id, "undefined", action, played, time, withPlaylist);
            }
        }
    }

    /**
     * Same routing as sendTimedStatistics, but for a single value under one action name, such as
     * start, impression, played or time.
     */
    private void sendStatistics(String action, long data) {
        Log.d("EitvStatisticsManager", "sendStatisticsToServer - action: " + action + " - value: " + data);

        boolean withPlaylist = playlist != null;

        if (currentMedia != null) {
            HttpRequester.setKeepRunningCalls(true);
            HttpRequester.mediaViews(this, currentMedia.collection, currentMedia.id, action, data, withPlaylist, withPlaylist ? playlist.playlistInfo.id : "");
        }

        if (channel != null) {
            HttpRequester.setKeepRunningCalls(true);
            if (program != null) {
                HttpRequester.channelViews(this, channel.id, program.id, action, data, withPlaylist);
            } else {
                HttpRequester.channelViews(this, channel.id, "undefined", action, data, withPlaylist);
            }
        }
    }

    /**
     * Always cancels any running timer first, so at most one is live. The first tick comes one
     * full interval after arming, not at once: a live start fires its first periodic report after
     * 300 seconds. Ticks run on the timer's thread and only dispatch code 5, which moves the work
     * to the UI thread.
     */
    private void setStatsTimerEnabled(boolean enabled) {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }

        if (enabled) {
            Log.d("viewsStatistic", "------------------ SETTING triggerStatsTimer ------------------");

            statsTimer = new Timer();

            TimerTask statsTask = new TimerTask() {
                @Override
                public void run() {
                    // periodic statistics
                    dispatchPlaybackAction(5);
                }
            };

            statsTimer.scheduleAtFixedRate(statsTask, sendIntervalMillis, sendIntervalMillis);
        }
    }

    //----------------------------------------------------------------------------------------------------
    // PUBLIC METHODS
    //----------------------------------------------------------------------------------------------------

    public void reset() {
        // With mediaPlayer null, any later action only releases a waiting position callback and
        // sends nothing until setMediaPlayer is called again.
        this.mediaPlayer = null;
        this.positionSaveCallback = null;
        this.currentMedia = null;
        this.channel = null;
        this.program = null;
        this.playlist = null;
        this.totalTimeSeconds = 0;
        this.lastPositionSent = 0;
        this.lastSystemTimeSent = 0;
        this.started = false;
        this.paused = false;

        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    /**
     * The callback gets true once the pause report is handed to HttpRequester, or at once when
     * nothing is playing or nothing has started; it does not wait for the server's reply.
     */
    public void saveCurrentPosition(PositionSaveCallback positionSaveCallback) {
        this.positionSaveCallback = positionSaveCallback;

        Log.d("viewsStatistic", "****** will send pause statistic to save media current time ******");
        // pause
        dispatchPlaybackAction(1);
    }


    //----------------------------------------------------------------------------------------------------
    // Callback implementation
    //----------------------------------------------------------------------------------------------------

    @Override
    public void onFailure(Call call, Throwable t) {

        Log.d("EitvStatisticsManager", "onFailure: " + t);

        // Other failures are only logged.
        if (t instanceof TooManyRequestsException) {
            handleTooManyRequests();
        }
    }


    @Override
    public void onResponse(Call call, Response response) {

        Log.d("EitvStatisticsManager", "onResponse: " + response.code());

        // Only an HTTP 429 reply is passed on to the player; other error codes are only logged.
        if (!response.isSuccessful() && response.raw() != null) {
            if (response.raw().code() == 429) {
                handleTooManyRequests();
            }
        }

    }



    //----------------------------------------------------------------------------------------------------
    // BaseActivity overrides
    //----------------------------------------------------------------------------------------------------

    @Override
    public void showFragment(Fragment fragment) {
    }

    @Override
    public void showProgress(boolean show) {
    }

    @Override
    public void onCookiesCleanup() {

    }

    //----------------------------------------------------------------------------------------------------
    // PLAYBACK STATUS HANDLING
    //----------------------------------------------------------------------------------------------------

    public void dispatchPlaybackAction(final int playbackAction) {
        // The switch and the timer ticks both run on the UI thread. Codes other than 0 to 5 fall
        // through the switch and do nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no player attached, no report is built, but a waiting position callback is
                // still released so its caller is not left waiting.
                if (mediaPlayer == null) {
                    if (positionSaveCallback != null) {
                        positionSaveCallback.onPositionSaved(true);
                        positionSaveCallback = null;
                    }

                    return;
                }

                switch (playbackAction) {
                    case 4: // impression
                        Log.d("viewsStatistic", "PLAYBACK_ACTION_IMPRESSION");
                        // Sent whether or not playback has started.
                        sendStatistics("impression", 0);
                        break;
                    case 2: // resume
                        // A resume before any start is ignored.
                        if (!started) return;

                        Log.d("viewsStatistic", "PLAYBACK_ACTION_RESUME");

                        if (mediaPlayer.isLiveStream()) {
                            // For live streams the accumulated position is cleared on resume.
                            // lastSystemTimeSent is refreshed here, so the next pause measures
                            // from the resume and leaves out the paused time.
                            lastPositionSent = 0;
                            lastSystemTimeSent = System.currentTimeMillis() / 1000;
                        }

                        paused = false;

                        // Rearming restarts the interval, so the next periodic report comes one
                        // full interval after the resume.
                        setStatsTimerEnabled(true);
                        break;
                    case 0: // start
                        // stats interval: 5 minutes for live streams, 1 minute otherwise
                        sendIntervalMillis = (mediaPlayer.isLiveStream()) ? 300_000 : 60_000;

                        // The interval is set before arming, so this timer already uses the live
                        // or non-live period.
                        setStatsTimerEnabled(true);

                        started = true;

                        // After a pause or ended, paused is still true, so starting again sends no
                        // second start report. A pause made through saveCurrentPosition clears
                        // paused, so the next start does send one.
                        if (!paused) {
                            sendStatistics("start", 0);
                            paused = false;
                        }

                        if (mediaPlayer.isLiveStream()) {
                            lastSystemTimeSent = System.currentTimeMillis() / 1000;
                            Log.d("viewsStatistic", " PLAYBACK_ACTION_START ===== - LIVESTREAM - last_system_time_sent: " + lastSystemTimeSent);
                        } else {
                            // The division runs on whole milliseconds first, so 125900 ms becomes
                            // 125 seconds; this is the base that the first pause or tick subtracts
                            // from.
                            lastPositionSent = Math.round(mediaPlayer.getCurrentTime() / 1000L);
                            totalTimeSeconds = mediaPlayer.getDuration() / 1000L;

                            Log.d("viewsStatistic", "PLAYBACK_ACTION_START ===== total_time_seconds: " + totalTimeSeconds + " - last_position_statistics_sent: " + lastPositionSent);
                        }
                        break;
                    case 1: // pause
                        // Before a start there is nothing to measure, so only the position
                        // callback is released.
                        if (!started) {
                            if (positionSaveCallback != null) {
                                positionSaveCallback.onPositionSaved(true);
                                positionSaveCallback = null;
                            }

                            return;
                        }

                        paused = true;
                        // Stops periodic reports while paused; resume arms a new timer.
                        setStatsTimerEnabled(false);

                        if (mediaPlayer.isLiveStream()) {
                            if (lastSystemTimeSent > 0) {
                                long current_system_time = System.currentTimeMillis() / 1000;
                                // Example: a resume at wall second 1000 and a pause at 1090 give
                                // playedTime 90 and, from a total of 0, lastPositionSent 90, sent
                                // as statistics(90, 90). lastSystemTimeSent is not moved here, so
                                // only a resume or a tick starts a new measuring span.
                                long playedTime = current_system_time - lastSystemTimeSent;

                                lastPositionSent += playedTime;

                                Log.d("viewsStatistic", "PLAYBACK_ACTION_PAUSED ==== - LIVESTREAM - last_system_time_sent: " + lastSystemTimeSent + " - playedTime: " + playedTime);

                                // When both values are positive they go in one combined report.
                                // When only one is positive it goes alone, as played or time. When
                                // neither is, nothing is sent and only the logs remain.
                                if (playedTime > 0 && lastPositionSent > 0) {
                                    sendTimedStatistics("statistics", playedTime, lastPositionSent);
                                } else if (playedTime > 0) {
                                    sendStatistics("played", playedTime);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid last_position_statistics_sent: " + lastPositionSent);
                                } else if (lastPositionSent > 0) {
                                    sendStatistics("time", lastPositionSent);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid playedTime: " + playedTime);
                                } else {
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid playedTime: " + playedTime);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid last_position_statistics_sent: " + lastPositionSent);
                                }
                            }
                        } else {
                            long currentPositionSeconds = Math.round(mediaPlayer.getCurrentTime() / 1000L);
                            // Example: a last report at 120 s and a position now of 185 s give
                            // playedTime 65, sent as statistics(65, 185). A seek backwards makes
                            // playedTime zero or negative, and then only the time is sent.
                            long playedTime = currentPositionSeconds - lastPositionSent;

                            Log.d("viewsStatistic", "PLAYBACK_ACTION_PAUSED ==== currentPositionSeconds: " + currentPositionSeconds + " - last_position_statistics_sent: " + lastPositionSent + " - playedTime: " + playedTime);

                            if (playedTime > 0 && currentPositionSeconds > 0) {
                                sendTimedStatistics("statistics", playedTime, currentPositionSeconds);
                            } else if (playedTime > 0) {
                                sendStatistics("played", playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid currentPositionSeconds: " + currentPositionSeconds);
                            } else if (currentPositionSeconds > 0) {
                                sendStatistics("time", currentPositionSeconds);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid playedTime: " + playedTime);
                            } else {
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid playedTime: " + playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid currentPositionSeconds: " + currentPositionSeconds);
                            }

                            // The new position is the base for the next pause, tick or ended.
                            lastPositionSent = currentPositionSeconds;
                        }

                        if (positionSaveCallback != null) {
                            positionSaveCallback.onPositionSaved(true);
                            positionSaveCallback = null;
                            // Clearing paused after a save lets the next start send a fresh start
                            // report.
                            paused = false;
                        }

                        break;
                    case 3: // ended
                        // Ended is not gated by started.
                        paused = true;
                        setStatsTimerEnabled(false);

                        if (mediaPlayer.isLiveStream()) {
                            if (lastSystemTimeSent > 0) {
                                long current_system_time = System.currentTimeMillis() / 1000;
                                // Unlike pause, the played seconds are not added to
                                // lastPositionSent; the duration read now is sent as the time
                                // instead.
                                long playedTime = current_system_time - lastSystemTimeSent;

                                totalTimeSeconds = mediaPlayer.getDuration() / 1000L;

                                Log.d("viewsStatistic", "PLAYBACK_ACTION_ENDED ==== - LIVE STREAM - total_time_seconds: " + totalTimeSeconds + " - playedTime: " + playedTime);

                                if (playedTime > 0 && totalTimeSeconds > 0) {
                                    sendTimedStatistics("statistics", playedTime, totalTimeSeconds);
                                } else if (playedTime > 0) {
                                    sendStatistics("played", playedTime);
                                } else if (totalTimeSeconds > 0) {
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - LIVESTREAM - invalid playedTime: " + playedTime);
                                    sendStatistics("time", totalTimeSeconds);
                                } else {
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - LIVESTREAM - invalid playedTime: " + playedTime);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - LIVESTREAM - invalid total_time_seconds: " + totalTimeSeconds);
                                }
                            }
                        } else {
                            // Example: a duration of 600 s and a last report at 540 s give
                            // playedTime 60, sent as statistics(60, 600). If a seek left
                            // lastPositionSent at or past the duration, only the time is sent.
                            long playedTime = totalTimeSeconds - lastPositionSent;

                            Log.d("viewsStatistic", "PLAYBACK_ACTION_ENDED ==== total_time_seconds: " + totalTimeSeconds + " - last_position_statistics_sent: " + lastPositionSent + " - playedTime: " + playedTime);

                            if (playedTime > 0) {
                                sendTimedStatistics("statistics", playedTime, totalTimeSeconds);
                            } else {
                                sendStatistics("time", totalTimeSeconds);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - invalid playedTime: " + playedTime);
                            }

                            // A time of 0 is always sent after non-live media ends.
                            sendStatistics("time", 0);
                        }

                        break;
                    case 5: // periodic statistics
                        if (mediaPlayer.isLiveStream()) {
                            // Live ticks take exactly 300 seconds as passed, the live interval,
                            // rather than measuring. The clock is reset so that the next pause
                            // counts only the seconds after this tick. Two ticks after a resume
                            // give totals of 300, then 600.
                            lastSystemTimeSent = System.currentTimeMillis() / 1000;
                            lastPositionSent += 300;

                            Log.d("viewsStatistic", "PLAYBACK_ACTION_STATS ==== LIVE STREAM - playedTime: 300 - last_position_statistics_sent: " + lastPositionSent);

                            sendTimedStatistics("statistics", 300, lastPositionSent);
                        } else {
                            // Non-live ticks measure from the last report as a pause does, then
                            // move the base forward.
                            long currentPositionSeconds = Math.round(mediaPlayer.getCurrentTime() / 1000L);
                            long playedTime = currentPositionSeconds - lastPositionSent;

                            Log.d("viewsStatistic", "PLAYBACK_ACTION_STATS ==== currentPositionSeconds: " + currentPositionSeconds + " - last_position_statistics_sent: " + lastPositionSent + " - playedTime: " + playedTime);

                            if (playedTime > 0 && currentPositionSeconds > 0) {
                                sendTimedStatistics("statistics", playedTime, currentPositionSeconds);
                            } else if (playedTime > 0) {
                                sendStatistics("played", playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid currentPositionSeconds: " + currentPositionSeconds);
                            } else if (currentPositionSeconds > 0) {
                                sendStatistics("time", currentPositionSeconds);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid playedTime: " + playedTime);
                            } else {
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid playedTime: " + playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid currentPositionSeconds: " + currentPositionSeconds);
                            }

                            lastPositionSent = currentPositionSeconds;
                        }

                        break;
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------------
    // SETTERS
    //----------------------------------------------------------------------------------------------------

    public void setChannel(ChannelInfo channel) {
        this.channel = channel;
    }

    public void setCurrentMedia(GeneralMediaInfo currentMedia) {
        this.currentMedia = currentMedia;
    }

    public void setProgram(ProgramInfo program) {
        this.program = program;
    }

    /**
     * Must be set for any report to be sent; while it is null, every action only releases a
     * waiting position callback.
     */
    public void setMediaPlayer(MediaPlayerView mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * success is true on every path in this class.
     */
    public interface PositionSaveCallback {
        void onPositionSaved(boolean success);
    }
}
