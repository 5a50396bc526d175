package com.telraren.eitvplay.player;

import android.os.Bundle;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.player.subchannel.SubChannelFragment;

/**
 * The player of a sub-channel: it plays the media chosen (the sub-channel's first one when none
 * is) and lists the sub-channel's media below it; a tap plays that one.
 */
public class SubChannelPlayerActivity extends EitvPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SubChannel subChannel = (SubChannel) getIntent().getSerializableExtra("sub_channel");
        GeneralMediaInfo media = (GeneralMediaInfo) getIntent().getSerializableExtra("selected_media");
        // For an empty sub-channel, media stays null.
        if (media == null && !subChannel.medias.isEmpty()) {
            media = subChannel.medias.getFirst();
        }
        // Set before super.onCreate runs, so the media chosen here is already in the intent at
        // that point.
        getIntent().putExtra("media_info", media);
        super.onCreate(savedInstanceState);
        SubChannelFragment fragment = new SubChannelFragment();
        fragment.setInstance(EitvApplication.getInstance().getCurrentInstance());
        fragment.setSubChannel(subChannel);
        // With this activity as the item callback, a tap in the list reaches the player.
        fragment.setItemCallback(this);
        // The list goes into the player's related-content container.
        getSupportFragmentManager().beginTransaction().add(R.id.eitv_player_media_related_content, fragment, "subchannellist").commit();
    }
}
