package com.telraren.eitvplay.screens.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.CommunityInfoList;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.utils.InstanceStyler;

/**
 * The communities it is given, one row each.
 */
public class CommunityListFragment extends BaseFragment {

    private CommunityInfoList communityInfoList;
    private CommunityListener communityListener;

    public void setCommunityInfoList(CommunityInfoList communityInfoList) {
        this.communityInfoList = communityInfoList;
    }

    public void setCommunityListener(CommunityListener communityListener) {
        this.communityListener = communityListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.browse_list_layout, container, false);
        InstanceStyler.styleBackground(rootView, getInstance());
        // Built without the host activity: a row is not played when tapped.
        BaseInstanceAdapter adapter = new BaseInstanceAdapter(getInstance(), getUser(), false, true, null);
        if (communityInfoList != null && communityInfoList.list != null) {
            for (GeneralMediaInfo community : communityInfoList.list) {
                adapter.addItem(community);
            }
        }
        if (adapter.getMediaCount() == 0) {
            adapter.showEmptyState();
        }
        RecyclerView list = rootView.findViewById(R.id.browse_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return rootView;
    }
}
