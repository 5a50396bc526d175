/*
 * Turns one UserGroupInfo into profile-list rows in a fixed order, skipping each section whose
 * list is null, and returns the total count. Taps are routed to three listeners set beforehand.
 * Plans reach userGroupListener through the subscribe button, media and categories reach
 * mediaItemListener, and channels reach playerListener.
 */
package com.telraren.eitvplay.ui.usergroup;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.achievement.ProfileListFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.screens.channel.ChannelItemListener;
import com.telraren.eitvplay.screens.usergroup.UserGroupListener;

import java.util.Locale;

/**
 * One user group: its plans (each with a subscribe button), then its media, categories and channels.
 */
public class UserGroupFragment extends ProfileListFragment {

    private UserGroupInfo userGroupInfo;
    private UserGroupListener userGroupListener;
    private MediaItemListener mediaItemListener;
    private ChannelItemListener playerListener;

    public void setUserGroupInfo(UserGroupInfo userGroupInfo) {
        this.userGroupInfo = userGroupInfo;
    }

    public void setUserGroupListener(UserGroupListener userGroupListener) {
        this.userGroupListener = userGroupListener;
    }

    public void setMediaItemListener(MediaItemListener mediaItemListener) {
        this.mediaItemListener = mediaItemListener;
    }

    public void setPlayerListener(ChannelItemListener playerListener) {
        this.playerListener = playerListener;
    }

    @Override
    protected String getTitle() {
        // userGroupInfo must be set before the title is requested.
        return userGroupInfo.name;
    }

    @Override
    protected int addRows() {
        int count = 0;
        // Either the plans holder or its list may be null; both cases skip the section.
        if (userGroupInfo.plans != null && userGroupInfo.plans.plans != null) {
            for (UserGroupInfo.PlanItem plan : userGroupInfo.plans.plans) {
                // The currency symbol goes before a two-decimal price in the default locale; for
                // example, "$" and 9.5 give "$9.50", and a comma-decimal locale gives "$9,50".
                String price = String.format(Locale.getDefault(), "%s%.2f", EitvApplication.instanceInfo.subscription_currency_symbol, plan.price);
                // Plan rows have no thumbnail and no row click; only the subscribe button calls
                // back.
                addRow(plan.name, price, null, null, getString(R.string.profile_subscribe),
                        v -> userGroupListener.onPlanClick(userGroupInfo, plan));
                count++;
            }
        }
        if (userGroupInfo.medias != null) {
            for (GeneralMediaInfo media : userGroupInfo.medias) {
                // Media and category taps dereference mediaItemListener without a check, so it
                // must be set whenever these sections are non-empty.
                addRow(media.name, media.type, media.thumb_url, v -> mediaItemListener.onMediaClick(media), null, null);
                count++;
            }
        }
        if (userGroupInfo.categories != null) {
            for (Category.CategoryInfo category : userGroupInfo.categories) {
                addRow(category.name, null, null, v -> mediaItemListener.onCategoryClick(category), null, null);
                count++;
            }
        }
        if (userGroupInfo.channels != null) {
            for (ChannelInfo channel : userGroupInfo.channels) {
                // Channel rows likewise need playerListener set, and each tap passes false as the
                // second argument.
                addRow(channel.name, channel.type, channel.thumb_url, v -> playerListener.onChannelClick(channel, false), null, null);
                count++;
            }
        }
        return count;
    }
}
