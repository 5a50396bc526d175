/*
 * Lists one channel's programmes as text rows, each with its start time, and marks the one whose
 * start-end span holds the current time. The guide comes from setChannelGuide or, if the view is
 * created without one, from a request for the set channel's guide. That request's response feeds
 * setChannelGuide. showGuide runs from both setChannelGuide and onCreateView and draws only once
 * both the view and a guide exist, so either order of setting and creating works. select stores
 * the chosen programme, so playNext can step to the next one.
 */
package com.telraren.eitvplay.player.epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The programme guide of one channel: a row per programme, the one on air marked. A tap on a
 * programme hands it to the program listener. Without a guide given, it loads the channel's own.
 */
public class EpgFragment extends BaseFragment implements Callback {

    /**
     * Start and end timestamps carry milliseconds and a literal trailing Z, and are parsed as UTC.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    protected LinearLayout programList;
    private ChannelInfo channelInfo;
    private ChannelGuide channelGuide;
    private EpgProgramListener programListener;
    /**
     * The programme chosen last; playNext finds it again in the current guide.
     */
    private ProgramInfo selectedProgram;

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setChannelGuide(ChannelGuide channelGuide) {
        this.channelGuide = channelGuide;
        showGuide();
    }

    public void setProgramListener(EpgProgramListener programListener) {
        this.programListener = programListener;
    }

    /**
     * Plays the programme after the one chosen last, when there is one.
     */
    public void playNext() {
        if (selectedProgram == null) {
            return;
        }
        // indexOf uses ProgramInfo's equals; a programme not in the current guide gives -1, and so
        // does the last one, with no next, leaving playback unchanged.
        int index = channelGuide.programs.indexOf(selectedProgram);
        if (index >= 0 && index + 1 < channelGuide.programs.size()) {
            select(channelGuide.programs.get(index + 1));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.epg_fragment, container, false);
        programList = rootView.findViewById(R.id.epg_program_list);
        // A guide set before creation is used as it is; only a missing guide with a known channel
        // triggers the request, and its reply arrives in onResponse.
        if (channelGuide == null && channelInfo != null) {
            httpCall = HttpRequester.requestChannelGuide(this, channelInfo.id, "");
        }
        showGuide();
        return rootView;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // This fragment is the callback itself, so the body type is checked; other bodies and
        // failed responses leave the list unchanged.
        if (response.isSuccessful() && response.body() instanceof ChannelGuide) {
            setChannelGuide((ChannelGuide) response.body());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }

    private void showGuide() {
        if (programList == null || channelGuide == null) {
            return;
        }
        programList.removeAllViews();
        SimpleDateFormat parser = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        // This format has no zone set, so the hour shows in the device zone; a 12:30 UTC start
        // shows as 09:30 on a device at UTC-3.
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date now = new Date();
        for (final ProgramInfo program : channelGuide.programs) {
            TextView row = new AppCompatTextView(programList.getContext());
            String time = "";
            boolean onAir = false;
            try {
                Date start = parser.parse(program.start);
                // Both comparisons are strict, so a programme starting exactly now is not marked;
                // the end is parsed only when the start is already past.
                onAir = start.before(now) && parser.parse(program.end).after(now);
                time = hours.format(start);
            } catch (Exception e) {
                e.printStackTrace();
            }
            row.setText(getString(onAir ? R.string.epg_program_on_air : R.string.epg_program, time, program.name));
            // setPadding takes pixels, so the spacing varies with screen density.
            row.setPadding(16, 16, 16, 16);
            InstanceStyler.styleBodyText(row, getInstance());
            row.setOnClickListener(v -> select(program));
            programList.addView(row);
        }
    }

    private void select(ProgramInfo program) {
        selectedProgram = program;
        if (programListener != null) {
            programListener.onProgramSelected(program);
        }
    }
}
