/*
 * Refreshes the stored details of saved downloads one after another. run takes the first entry
 * that is kept and asks HttpRequester for its media info, with this object as the Retrofit
 * callback. Each onResponse or onFailure then saves that entry through DownloadManager2, pops the
 * next entry and starts its request, so the callbacks walk the list in order. current is the entry
 * whose request is pending. The cancelled flag stops new requests from being started, and the
 * listener hears about skipped entries and the end of the queue.
 */
package com.telraren.eitvplay.download;

import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DownloadQueue implements Runnable, Callback {

    /**
     * The caller's list itself, consumed from the head by nextDownload.
     */
    private LinkedList<DownloadInfo> queue;
    /**
     * Entry whose media request is pending; every callback saves it and then replaces it.
     */
    private DownloadInfo current;
    private QueueListener listener;
    /**
     * Once set, no further request is started, though the callback that is pending still runs.
     */
    private boolean cancelled;
    private boolean finished;
    /**
     * Pending Retrofit call, kept so that cancel can abort it.
     */
    private Call call;

    /**
     * Keeps the caller's list rather than a copy, so the entries popped during the run are gone
     * from it afterwards.
     */
    public DownloadQueue(Instance instance, LinkedList<DownloadInfo> queue) {
        this.queue = queue;
    }

    /**
     * Pops entries until it finds one with status 3 or 5. Returns null when the list is empty or
     * when a null entry is popped.
     */
    private DownloadInfo nextDownload() {
        if (queue.size() > 0) {
            DownloadInfo info = queue.pop();
            // A null entry ends the scan even if more entries follow it.
            if (info == null) return null;

            // Only finished (3) or expired (5) downloads are kept; the others are reported and skipped
            if (info.status != 3 &&
                    info.status != 5) {
                if (listener != null)
                    listener.onItemSkipped(info);
                return nextDownload();
            }

            return info;
        } else return null;
    }

    /**
     * Recomputes current's expirationDate from the media info just fetched. It then sets status 5
     * if that time has passed and status 3 otherwise.
     */
    private void updateExpirationAndStatus() {
        SubscriptionInfo info = current.mediaInfo.tvod_subscription;

        if (info != null && info.duration.equals("rental")) {
            String dateToParse = info.current_period_end;
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date dueDate = format.parse(dateToParse);
                current.expirationDate = dueDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                // An end date that cannot be parsed becomes two days in the past, so the check
                // below always marks the entry expired.
                current.expirationDate = System.currentTimeMillis() -
                        TimeUnit.MILLISECONDS.convert(2, TimeUnit.DAYS);
            }
        } else {
            GeneralMediaInfo mediaInfo = current.mediaInfo;
            if (mediaInfo.tvod_enabled && !mediaInfo.tvod_user) {
                // Epoch zero is earlier than now, so TVOD media the user no longer holds is marked
                // expired.
                current.expirationDate = 0L;
            }
        }

        // For other media the expirationDate already stored is kept and only compared here.
        if (current.expirationDate < System.currentTimeMillis()) {
            current.status = 5; // expired
        } else {
            current.status = 3; // finished
        }
    }

    public void cancel() {
        cancelled = true;
        // isCanceled() is checked before cancelling the call; the reference is then dropped so that cancel
        // runs only once.
        if (call != null && !call.isCanceled()) {
            call.cancel();
            call = null;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void setListener(QueueListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, Throwable exception) {
        exception.printStackTrace();

        Long now = System.currentTimeMillis();
        if (current.expirationDate < now) {
            current.status = 5;
        }

        try {
            DownloadManager2.getInstance().saveDownloadInfo(current);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Even after cancel, the next entry is popped (and skipped entries are reported), but no
        // request is made for it.
        current = nextDownload();
        if (current != null && !cancelled) {
            this.call = HttpRequester.requestMedia(DownloadQueue.this,
                    current.mediaInfo.collection, current.mediaInfo.id, 1, true, false);
        }

        // Fires once the list is drained, even while the request for the last entry is still
        // pending; that request's own callback later reports onQueueFinished.
        if (queue.size() == 0 && !finished) {
            finished = true;
            if (listener != null)
                listener.onQueueEmpty();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && !cancelled && (response.body() instanceof GeneralMedia)) {
            GeneralMedia media = (GeneralMedia) response.body();

            if (current.mediaInfo != null) {
                media.info.media_file_type = current.mediaInfo.media_file_type;
                media.info.media_file_sub_type = current.mediaInfo.media_file_sub_type;
            }
            current.mediaInfo = media.info;

            updateExpirationAndStatus();

            try {
                DownloadManager2.getInstance().saveDownloadInfo(current);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (listener != null && !cancelled) {
                listener.onItemSkipped(current);
            }
        }

        current = nextDownload();
        if (current != null && !cancelled) {
            this.call = HttpRequester.requestMedia(DownloadQueue.this,
                    current.mediaInfo.collection, current.mediaInfo.id, 1, true, false);
        } else {
            // Reached when the list is exhausted or after cancel; either way the queue reports
            // finished.
            finished = true;
            if (listener != null)
                listener.onQueueFinished();
        }
    }

    @Override
    public void run() {
        current = nextDownload();
        if (current == null || cancelled || current.status == 1
                || current.status == 4) {
            finished = true;
            if (listener != null)
                listener.onQueueFinished();
            return;
        }

        call = HttpRequester.requestMedia(DownloadQueue.this,
                current.mediaInfo.collection, current.mediaInfo.id, 1, true, false);
    }
}
