/*
 * Shows every download DownloadManager2 holds as a row keyed by media id, so a progress callback
 * updates one row in place instead of rebuilding the list. Opened with setMediaInfo, it starts or
 * resumes that media's download with itself as listener; opened as the downloads list, it has the
 * manager refresh the saved downloads through a queue whose callbacks redraw the rows. Status
 * codes drive both the row text and the tap action: 1 downloading, 2 paused, 3 finished, 5
 * expired, any other failed.
 */
package com.telraren.eitvplay.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's downloads, each with its state and progress: pause or resume one, delete it, or open
 * a finished one (an archive file, or the video offline in the player). Opened for one media
 * (setMediaInfo), it starts or resumes that media's download; opened from the menu, it refreshes
 * the saved downloads and their expiry.
 */
public class DownloadFragment extends BaseFragment implements DownloadListener, QueueListener {

    /**
     * Only DOWNLOADS triggers the refresh, and only when no media was given.
     */
    private DownloadSource downloadSource;
    private GeneralMediaInfo mediaInfo;
    private LinearLayout listLayout;
    private TextView emptyText;
    /**
     * The refresh queue, kept so onDestroyView can cancel it.
     */
    private DownloadQueue queue;
    /**
     * Media id to shown row; cleared with the views so callbacks never touch a row from an earlier
     * view.
     */
    private final Map<String, View> rows = new HashMap<>();

    public void setDownloadSource(DownloadSource downloadSource) {
        this.downloadSource = downloadSource;
    }

    public void setMediaInfo(GeneralMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.download_layout, container, false);
        listLayout = rootView.findViewById(R.id.download_list);
        emptyText = rootView.findViewById(R.id.download_empty);
        InstanceStyler.styleBackground(rootView, getInstance());
        InstanceStyler.styleBodyText(emptyText, getInstance());

        DownloadManager2 manager = DownloadManager2.getInstance();
        // Rows are drawn before any download starts, so an existing entry shows at once and later
        // callbacks update it.
        showDownloads();
        if (mediaInfo != null) {
            DownloadInfo saved = null;
            // Keeps the last match, so with two entries for one media the later one in the list is
            // used.
            for (DownloadInfo info : manager.getDownloads()) {
                if (info.mediaInfo.id.equals(mediaInfo.id)) saved = info;
            }
            // A finished or expired download stays as it is; a stopped or failed one resumes.
            if (saved == null || saved.status != 3 && saved.status != 5) {
                manager.startDownload(mediaInfo, saved, this);
            }
        } else if (downloadSource == DownloadSource.DOWNLOADS) {
            queue = manager.refreshDownloads(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops queue callbacks after the views are gone, and the null listLayout turns
        // any late showDownload into a no-op.
        if (queue != null) queue.cancel();
        listLayout = null;
        rows.clear();
    }

    private void showDownloads() {
        // Does nothing once the view is destroyed.
        if (listLayout == null) return;
        listLayout.removeAllViews();
        rows.clear();
        for (DownloadInfo info : DownloadManager2.getInstance().getDownloads()) {
            showDownload(info);
        }
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Adds the download's row, or updates it when shown already. */
    private void showDownload(final DownloadInfo info) {
        // Without a media id a download cannot be keyed, so it never gets a row.
        if (listLayout == null || info == null || info.mediaInfo == null) return;
        View row = rows.get(info.mediaInfo.id);
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.download_item, listLayout, false);
            rows.put(info.mediaInfo.id, row);
            listLayout.addView(row);
            emptyText.setVisibility(View.GONE);
        }
        TextView name = row.findViewById(R.id.download_item_name);
        name.setText(info.mediaInfo.name);
        InstanceStyler.styleBodyText(name, getInstance());
        ImageView thumb = row.findViewById(R.id.download_item_thumb);
        // Without a thumbnail file the row keeps the layout's default picture.
        File thumbFile = DownloadManager2.getInstance().getThumbnailFile(info);
        if (thumbFile != null) {
            ImageLoader.load(this, thumbFile.getPath(), thumb);
        }

        TextView status = row.findViewById(R.id.download_item_status);
        Button action = row.findViewById(R.id.download_item_action);
        // Stays the error colour for expired, paused and failed rows, since only cases 1 and 3
        // change it.
        int color = R.color.download_status_error;
        // Reset on every update because a reused row may have hidden it while expired.
        action.setVisibility(View.VISIBLE);
        switch (info.status) {
            case 1: // downloading
                status.setText(getString(R.string.download_status_downloading, info.downloadedPercentage));
                color = R.color.download_status_active;
                action.setText(R.string.download_pause);
                break;
            case 3: // finished
                status.setText(getString(R.string.download_status_finished,
                        DateFormat.getDateInstance().format(new Date(info.expirationDate))));
                color = R.color.download_status_done;
                action.setText(R.string.download_open);
                break;
            case 5: // expired
                status.setText(R.string.download_status_expired);
                action.setVisibility(View.GONE);
                break;
            default: // stopped or failed
                status.setText(info.status == 2 ? R.string.download_status_paused : R.string.download_status_failed);
                action.setText(R.string.download_resume);
        }
        status.setTextColor(ContextCompat.getColor(requireContext(), color));
        InstanceStyler.styleButton(action, getInstance());
        // Button and row run the same action for the row's status.
        action.setOnClickListener(v -> onAction(info));
        row.setOnClickListener(v -> onAction(info));
        // Deleting rebuilds the whole list, so the empty text returns when the last row goes.
        row.findViewById(R.id.download_item_delete).setOnClickListener(v -> {
            DownloadManager2.getInstance().deleteDownload(info);
            showDownloads();
        });
    }

    /**
     * Same codes as the row text: 1 pauses, 3 opens, 5 explains the expiry, any other resumes from
     * the saved record.
     */
    private void onAction(DownloadInfo info) {
        DownloadManager2 manager = DownloadManager2.getInstance();
        if (info.status == 1) {
            manager.pauseDownload(info.mediaInfo.id);
        } else if (info.status == 3) {
            onDownloadRequested(info);
        } else if (info.status == 5) {
            DialogHelper.showMessage(requireContext(), getInstance(), getString(R.string.download_expired_message));
        } else {
            manager.startDownload(info.mediaInfo, info, this);
        }
    }

    @Override
    public void onDownloadRequested(DownloadInfo downloadInfo) {
        // Reached from a tap on a finished row as well as through the DownloadListener callback.
        getHostActivity().openDownload(downloadInfo, getInstance(), getUser());
    }

    /** Task callbacks may come from its background thread: the row is updated on the UI thread. */
    @Override
    public void onDownloadUpdated(final DownloadInfo downloadInfo) {
        // A detached fragment has no activity, so late updates are dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showDownload(downloadInfo));
        }
    }

    @Override
    public void onItemSkipped(DownloadInfo info) {
        showDownload(info);
    }

    @Override
    public void onQueueFinished() {
        // Rebuilds every row so entries the refresh changed show their new state.
        showDownloads();
    }

    @Override
    public void onQueueEmpty() {
        showDownloads();
    }
}
