package com.telraren.eitvplay.ui.media.adapter;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.base.BaseActivity;

/**
 * The media list as a grid of cards: thumbnail above the name.
 */
public class GridMediaAdapter extends BaseInstanceAdapter {

    public GridMediaAdapter(Instance instance, BaseActivity hostActivity, boolean useCustomHeader, boolean hideAdditional, UserGroupInfo userGroup) {
        super(instance, hostActivity, useCustomHeader, hideAdditional, userGroup);
        // Set after the super constructor. channelMode stays false, so the title row still shows,
        // and setChannelMode(false) would switch back to the list layout.
        itemLayout = R.layout.media_grid_item;
    }
}
