package com.telraren.eitvplay.screens.community;

import com.telraren.eitvcloudapi.model.CommunityInfoList;
import com.telraren.eitvplay.media.list.BrowseListFragment;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;

/**
 * The communities it is given, one row each.
 */
public class CommunityListFragment extends BrowseListFragment {

    private CommunityInfoList communityInfoList;
    private CommunityListener communityListener;

    public void setCommunityInfoList(CommunityInfoList communityInfoList) {
        this.communityInfoList = communityInfoList;
    }

    public void setCommunityListener(CommunityListener communityListener) {
        this.communityListener = communityListener;
    }

    /** Built without the host activity: a row is not played when tapped. */
    @Override
    protected BaseInstanceAdapter createAdapter() {
        // hideAdditional is true, so each row shows the community name only.
        return new BaseInstanceAdapter(getInstance(), getUser(), false, true, null);
    }

    @Override
    protected void addFirstRows() {
        // With no list set, addRows gets null instead of this line failing.
        addRows(communityInfoList != null ? communityInfoList.list : null);
    }
}
