/*
 * Shows the user's donations in a RecyclerView, starting from the page given through setDonations
 * before the view is built. When its last row shows, the adapter calls loadNextPage, which asks
 * HttpRequester for the next page with this fragment as callback. onResponse appends that page
 * through addPage, which also copies the page's pagination into donations so the following request
 * knows where it stands. The loading flag keeps one page request in flight at a time.
 */
package com.telraren.eitvplay.achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Donation;
import com.telraren.eitvcloudapi.model.DonationsList;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's donations. Showing the last row fetches the next page until the last one came.
 */
public class DonationsFragment extends BaseFragment implements Callback {

    /**
     * Holds the pagination of the last page added; its list stays the first page, since later
     * pages go straight to the adapter.
     */
    private DonationsList donations;
    private DonationAdapter adapter;
    private boolean loading;

    public void setDonations(DonationsList donations) {
        this.donations = donations;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_donations_fragment, container, false);
        TextView title = rootView.findViewById(R.id.profile_list_title);
        // instanceInfo must be set before this screen opens; a missing donationInfo falls back to
        // the app's own title.
        TypeInfo donationInfo = EitvApplication.instanceInfo.donationInfo;
        title.setText(donationInfo != null ? donationInfo.title : getString(R.string.profile_donations));
        InstanceStyler.styleBackground(rootView, getInstance());
        InstanceStyler.styleBodyText(title, getInstance());

        adapter = new DonationAdapter(getInstance(), getUser());
        adapter.setLoadMoreListener(this::loadNextPage);
        RecyclerView recyclerView = rootView.findViewById(R.id.donations_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // setDonations must have run first, and this comes after the adapter exists because
        // addPage fills it.
        addPage(donations);
        return rootView;
    }

    private void addPage(DonationsList page) {
        // On the first call page is donations itself, so nothing changes; after page 2 arrives
        // current becomes 2, so the next request asks for page 3.
        donations.pagination = page.pagination;
        if (page.list != null) {
            for (Donation donation : page.list) {
                adapter.addItem(donation);
            }
        }
        adapter.notifyDataSetChanged();
        // Counts every row added so far, not only this page's.
        rootView.findViewById(R.id.profile_list_empty).setVisibility(adapter.getMediaCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void loadNextPage() {
        // Skips while a request is pending, once the last page came, or when there is no
        // pagination at all.
        if (!loading && donations.pagination != null && !donations.pagination.last) {
            loading = true;
            HttpRequester.requestUserDonations(this, getUser().userInfo.id, donations.pagination.current + 1);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Cleared before the checks, so an unusable reply still lets the next scroll try again.
        loading = false;
        // adapter is null if the view was never built; a body of another type is ignored.
        if (response.isSuccessful() && response.body() instanceof DonationsList && adapter != null) {
            addPage((DonationsList) response.body());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        loading = false;
    }
}
