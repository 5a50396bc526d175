package com.telraren.eitvplay.achievement;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.TvOdInfoList;
import com.telraren.eitvplay.EitvApplication;

/**
 * The user's rentals and purchases: a paid one can be watched, any other paid for. Either opens its
 * media, whose lock offers the payment while it is unpaid; a tap on the row opens the rental's own
 * subscription screen.
 */
public class TvOdListFragment extends ProfileListFragment {

    private TvOdInfoList tvOdInfoList;
    private TvOdFragment tvOdListener;

    public void setTvOdInfoList(TvOdInfoList tvOdInfoList) {
        this.tvOdInfoList = tvOdInfoList;
    }

    public void setTvOdListener(TvOdFragment tvOdListener) {
        this.tvOdListener = tvOdListener;
    }

    @Override
    protected String getTitle() {
        return title(EitvApplication.instanceInfo.tvodInfo, R.string.profile_tvods);
    }

    @Override
    protected int addRows() {
        // No list means no rows, so only the empty text shows.
        if (tvOdInfoList.list == null) {
            return 0;
        }
        for (SubscriptionInfo tvod : tvOdInfoList.list) {
            // Only the exact status "paid" counts; any other status, or null, offers payment.
            boolean paid = "paid".equals(tvod.status);
            // The row reopens the rental's subscription screen, the button opens its media;
            // tvod.media must be set.
            addRow(tvod.name, tvod.duration + " · " + tvod.status, null, v -> tvOdListener.onTvodSubscribeClick(tvod.id),
                    getString(paid ? R.string.profile_watch : R.string.profile_pay),
                    v -> tvOdListener.onPlayMediaRequested(tvod.media.id, tvod.media.collection, tvod.media.type));
        }
        return tvOdInfoList.list.size();
    }
}
