/*
 * Shows one sub-channel's media in the shared browse list. Both setters must run before the list
 * is built: createAdapter reads itemListener only once, and addFirstRows reads subChannel.medias
 * directly.
 */
package com.telraren.eitvplay.screens.channel;

import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvplay.media.list.BrowseListFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;

/**
 * A sub-channel's media; a picked one goes to the item listener.
 */
public class SubChannelListFragment extends BrowseListFragment {

    private SubChannel subChannel;
    private MediaItemListener itemListener;

    public void setSubChannel(SubChannel subChannel) {
        this.subChannel = subChannel;
    }

    public void setItemListener(MediaItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    protected BaseInstanceAdapter createAdapter() {
        // Built with the host activity, so with no item listener set a picked media is played
        // there instead.
        BaseInstanceAdapter adapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, false, null);
        adapter.setItemListener(itemListener);
        return adapter;
    }

    @Override
    protected void addFirstRows() {
        // A null subChannel throws here, so setSubChannel is a precondition.
        addRows(subChannel.medias);
    }
}
