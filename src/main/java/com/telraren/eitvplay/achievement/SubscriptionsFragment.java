package com.telraren.eitvplay.achievement;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvplay.EitvApplication;

import java.util.LinkedList;
import java.util.List;

/**
 * The user's subscriptions: a row opens its user group, its button the subscription screen; the
 * last row shows every user group that can be subscribed to.
 */
public class SubscriptionsFragment extends ProfileListFragment {

    private Subscriptions subscriptions;
    private SubscriptionPlansFragment plansListener;

    public void setSubscriptions(Subscriptions subscriptions) {
        this.subscriptions = subscriptions;
    }

    public void setPlansListener(SubscriptionPlansFragment plansListener) {
        this.plansListener = plansListener;
    }

    @Override
    protected String getTitle() {
        return title(EitvApplication.instanceInfo.userGroupInfo, R.string.profile_plans);
    }

    @Override
    protected int addRows() {
        List<SubscriptionInfo> list = subscriptions.subscriptions != null ? subscriptions.subscriptions : new LinkedList<>();
        for (SubscriptionInfo subscription : list) {
            addRow(subscription.name, subscription.status + " · " + subscription.current_period_end, null,
                    v -> plansListener.onUserGroupSelected(subscription.user_group_id),
                    getString(R.string.profile_manage), v -> plansListener.onSubscribeClick(subscription.user_group_id));
        }
        addRow(getString(R.string.profile_all_plans), null, null, v -> plansListener.onUserGroupsClick(), null, null);
        return list.size();
    }
}
