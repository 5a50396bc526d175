/*
 * Adds a row of channel buttons above the single-channel guide. setGuide selects the guide's first
 * channel before the view exists, so the base requests its programmes on creation. A button
 * switches the channel, empties the list, and requests that channel's guide. The response replaces
 * the programmes through the inherited callback.
 */
package com.telraren.eitvplay.player.epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.utils.InstanceStyler;

/**
 * The guide of the TV-guide mode: a button per channel of the guide above the programmes of the
 * channel chosen, the first one at the start.
 */
public class MultiEpgFragment extends EpgFragment {

    private Guide guide;

    /**
     * Must run before onCreateView, which iterates guide.list; the list needs at least one
     * channel, because the first one is read here.
     */
    public void setGuide(Guide guide) {
        this.guide = guide;
        setChannelInfo(guide.list.get(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout channelList = view.findViewById(R.id.epg_channel_list);
        channelList.setVisibility(View.VISIBLE);
        for (final ChannelInfo channel : guide.list) {
            AppCompatButton button = new AppCompatButton(channelList.getContext());
            button.setText(channel.name);
            InstanceStyler.styleSecondaryButton(button, getInstance());
            button.setOnClickListener(v -> {
                setChannelInfo(channel);
                // The list is emptied at once, so the old channel's programmes are not shown while
                // the new guide loads.
                programList.removeAllViews();
                httpCall = HttpRequester.requestChannelGuide(this, channel.id, "");
            });
            channelList.addView(button);
        }
        return view;
    }
}
