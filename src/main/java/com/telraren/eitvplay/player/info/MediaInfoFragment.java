/*
 * Fills the shared info layout from a media or, if there is none, from a programme; only the media
 * branch shows a description and may get a download button. The button appears only when the media
 * allows app downloads, a user is logged in, and the instance allows them. It offers offline play
 * when a finished download (status 3) of the media is found, or starts a new one. The download
 * task's updates are posted to the button's thread, which shows the percentage while status is 1
 * and otherwise rebinds the button.
 */
package com.telraren.eitvplay.player.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.Program;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.download.DownloadListener;
import com.telraren.eitvplay.download.DownloadManager2;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.userinterface.html.HtmlNavigationListener;

/**
 * The info panel of the item being played (a media or a channel's programme). A media the app may
 * download gets a button: it starts the download and shows its progress, or plays the finished
 * download offline.
 */
public class MediaInfoFragment extends BaseFragment {

    /**
     * When both are set, media wins and program is not shown.
     */
    private GeneralMedia media;
    private Program program;
    private HtmlNavigationListener actionListener;
    private DownloadListener downloadListener;

    public void setMedia(GeneralMedia media) {
        this.media = media;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public void setActionListener(HtmlNavigationListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.player_info_fragment, container, false);
        TextView title = rootView.findViewById(R.id.player_info_title);
        // Media is checked first; a programme shows only its name.
        if (media != null && media.info != null) {
            title.setText(media.info.name);
            TextView description = rootView.findViewById(R.id.player_info_description);
            // A paid item not bought yet shows its offer, whose links go to the action listener.
            if (media.info.tvod_enabled && !media.info.tvod_user && media.info.tvod_html_description != null) {
                PlaylistInfoFragment.showHtml(description, media.info.tvod_html_description, actionListener);
            } else {
                PlaylistInfoFragment.showText(description, media.info.description);
            }
            showDownloadButton();
        } else if (program != null && program.info != null) {
            title.setText(program.info.name);
        }
        return rootView;
    }

    private void showDownloadButton() {
        // All three checks must pass: the media's flag, a logged-in user, and the instance's flag.
        if (!media.info.app_download || getUser() == null || !EitvApplication.instanceInfo.app_download) {
            return;
        }
        final DownloadManager2 downloads = DownloadManager2.getInstance();
        // The manager is initialised with the current instance and user before its download list
        // is read.
        downloads.init(getInstance(), getUser());
        DownloadInfo finished = null;
        for (DownloadInfo info : downloads.getDownloads()) {
            // Status 3 marks a finished download, the same value showDownloadAction tests; with
            // several finished matches, the last one in the list is kept.
            if (info.status == 3 && media.info.id.equals(info.mediaInfo.id)) {
                finished = info;
            }
        }
        Button button = rootView.findViewById(R.id.player_info_button);
        button.setVisibility(View.VISIBLE);
        showDownloadAction(button, finished);
    }

    /**
     * Plays the finished download offline, or starts the download and follows it: its progress
     * while it runs, then this action again. The task reports from its background thread too.
     */
    private void showDownloadAction(final Button button, final DownloadInfo done) {
        // Enabling again undoes the disabling done when a download starts, so a rebind after an
        // update makes the button usable.
        button.setText(done != null ? R.string.player_play_offline : R.string.player_download);
        button.setEnabled(true);
        button.setOnClickListener(v -> {
            if (done != null) {
                // downloadListener must be set whenever a finished download exists; it receives
                // the DownloadInfo to play offline.
                downloadListener.onDownloadRequested(done);
            } else {
                DownloadManager2.getInstance().startDownload(media.info, null, new DownloadListener() {
                    @Override
                    public void onDownloadRequested(DownloadInfo downloadInfo) {
                    }

                    @Override
                    public void onDownloadUpdated(DownloadInfo downloadInfo) {
                        // Updates may come from the task's background thread, so the button is
                        // changed only inside the posted runnable.
                        button.post(() -> {
                            // Status 1 shows the running percentage; any other status, or null,
                            // rebinds the button: status 3 to play offline, anything else back to
                            // a fresh download.
                            if (downloadInfo != null && downloadInfo.status == 1) {
                                button.setText(button.getContext().getString(R.string.download_status_downloading,
                                        downloadInfo.downloadedPercentage));
                            } else {
                                showDownloadAction(button, downloadInfo != null && downloadInfo.status == 3 ? downloadInfo : null);
                            }
                        });
                    }
                });
                // This label stays until the first update arrives, and the button is disabled
                // meanwhile so a second tap cannot start another download.
                button.setText(R.string.player_downloading);
                button.setEnabled(false);
            }
        });
    }
}
