/*
 * Lists the user's subscriptions through ProfileListFragment, which calls addRows when the view is
 * built and again from showRows. setSubscriptions and setPlansListener must be called before the
 * view is built, since addRows reads both and the row clicks go to the listener. reload fetches
 * the subscriptions again and rebuilds the rows while the fragment is still added.
 */
package com.telraren.eitvplay.achievement;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
        // The instance's user group title, or the app's plans text when it has none.
        return title(EitvApplication.instanceInfo.userGroupInfo, R.string.profile_plans);
    }

    /** Asks for the user's subscriptions again, after a change on the subscription screen, and shows them. */
    @Override
    public void reload() {
        // Always asks for page 1, so after a reload only the first page of subscriptions is shown.
        HttpRequester.requestUserSubscriptions(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Skips replies that arrive once the fragment is no longer added, and bodies of
                // another type.
                if (response.body() instanceof Subscriptions && isAdded()) {
                    subscriptions = (Subscriptions) response.body();
                    showRows();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        }, getUser().userInfo.id, 1, false);
    }

    @Override
    protected int addRows() {
        // A null list counts as empty, so the all-plans row still appears.
        List<SubscriptionInfo> list = subscriptions.subscriptions != null ? subscriptions.subscriptions : new LinkedList<>();
        for (SubscriptionInfo subscription : list) {
            // The detail line joins status and period end: status "active" and end "X" give
            // "active · X".
            addRow(subscription.name, subscription.status + " · " + subscription.current_period_end, null,
                    v -> plansListener.onUserGroupSelected(subscription.user_group_id),
                    getString(R.string.profile_manage), v -> plansListener.onSubscribeClick(subscription.user_group_id));
        }
        // This row is left out of the count returned, so the empty text shows beside it when the
        // user has no subscriptions.
        addRow(getString(R.string.profile_all_plans), null, null, v -> plansListener.onUserGroupsClick(), null, null);
        return list.size();
    }
}
