package com.telraren.eitvplay.media.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.ui.media.listener.MediaListListener;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list screen of the browsing area: the rows of an instance adapter on the instance's colours.
 * While the pagination says the server has more, the end of the list shows a load more button,
 * which asks for the next page; the reply comes to onResponse.
 */
public abstract class BrowseListFragment extends BaseFragment implements MediaListListener, Callback {

    protected BaseInstanceAdapter adapter;
    protected Pagination pagination;
    /**
     * Shown only by onBottomReached.
     */
    private View loadMoreButton;

    /** The adapter of the rows, its title and listeners set. */
    protected abstract BaseInstanceAdapter createAdapter();

    /** Adds the rows the screen was given. */
    protected abstract void addFirstRows();

    /** Asks for a further page; a list of one page never does. */
    protected void requestPage(int page) {
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.browse_list_layout, container, false);
        InstanceStyler.styleBackground(rootView, getInstance());
        loadMoreButton = rootView.findViewById(R.id.browse_load_more);
        loadMoreButton.setOnClickListener(v -> {
            // The button is hidden at once, so a second tap cannot ask for the same page twice;
            // onBottomReached shows it again.
            loadMoreButton.setVisibility(View.GONE);
            // This asks for the page after the current one: with current 2, page 3 is requested.
            // The button is only ever shown once pagination is set.
            requestPage(pagination.current + 1);
        });
        adapter = createAdapter();
        // Set before any rows are added, so the adapter's callbacks already reach this fragment.
        adapter.setListListener(this);
        RecyclerView list = rootView.findViewById(R.id.browse_list);
        list.setLayoutManager(createLayoutManager());
        list.setAdapter(adapter);
        // Runs last, once the adapter is attached to the list.
        addFirstRows();
        return rootView;
    }

    /** Adds the rows; a list left without any shows its empty state. */
    protected void addRows(List<?> rows) {
        // A null list adds nothing, but the empty check below still runs.
        if (rows != null) {
            for (Object row : rows) {
                adapter.addItem(row);
            }
        }
        // Shown only when there are no media at all, so an empty later page keeps the rows already
        // shown.
        if (adapter.getMediaCount() == 0) {
            adapter.showEmptyState();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBottomReached() {
        // Hidden while pagination is unset or on the last page.
        loadMoreButton.setVisibility(pagination != null && !pagination.last ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResponse(Call call, Response response) {
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }
}
