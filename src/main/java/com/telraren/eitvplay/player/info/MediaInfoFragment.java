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
 * download gets a button: it starts the download, or plays the finished download offline.
 */
public class MediaInfoFragment extends BaseFragment {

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
        if (media != null && media.info != null) {
            title.setText(media.info.name);
            // A paid item not bought yet shows its offer, whose links go to the action listener.
            if (media.info.tvod_enabled && !media.info.tvod_user && media.info.tvod_html_description != null) {
                PlaylistInfoFragment.showHtml((TextView) rootView.findViewById(R.id.player_info_description),
                        media.info.tvod_html_description, actionListener);
            }
            showDownloadButton();
        } else if (program != null && program.info != null) {
            title.setText(program.info.name);
        }
        return rootView;
    }

    private void showDownloadButton() {
        if (!media.info.app_download || getUser() == null || !EitvApplication.instanceInfo.app_download) {
            return;
        }
        final DownloadManager2 downloads = DownloadManager2.getInstance();
        downloads.init(getInstance(), getUser());
        DownloadInfo finished = null;
        for (DownloadInfo info : downloads.getDownloads()) {
            if (info.status == 3 && media.info.id.equals(info.mediaInfo.id)) {
                finished = info;
            }
        }
        final DownloadInfo done = finished;
        final Button button = rootView.findViewById(R.id.player_info_button);
        button.setText(done != null ? R.string.player_play_offline : R.string.player_download);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (done != null) {
                downloadListener.onDownloadRequested(done);
            } else {
                downloads.startDownload(media.info, null, downloadListener);
                button.setText(R.string.player_downloading);
                button.setEnabled(false);
            }
        });
    }
}
