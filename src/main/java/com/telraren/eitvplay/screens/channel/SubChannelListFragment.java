package com.telraren.eitvplay.screens.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.utils.InstanceStyler;

/**
 * A sub-channel's media; a picked one goes to the item listener.
 */
public class SubChannelListFragment extends BaseFragment {

    private SubChannel subChannel;
    private MediaItemListener itemListener;

    public void setSubChannel(SubChannel subChannel) {
        this.subChannel = subChannel;
    }

    public void setItemListener(MediaItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.browse_list_layout, container, false);
        InstanceStyler.styleBackground(rootView, getInstance());
        BaseInstanceAdapter adapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, false, null);
        if (subChannel.medias != null) {
            for (GeneralMediaInfo media : subChannel.medias) {
                adapter.addItem(media);
            }
        }
        if (adapter.getMediaCount() == 0) {
            adapter.showEmptyState();
        }
        adapter.setItemListener(itemListener);
        RecyclerView list = rootView.findViewById(R.id.browse_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return rootView;
    }
}
