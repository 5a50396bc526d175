package com.telraren.eitvplay.screens.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.ui.media.listener.MediaListListener;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One category's media under its name. At the bottom of the list a load more button asks for
 * the next page while there is one.
 */
public class CategoryFragment extends BaseFragment implements MediaListListener, Callback {

    private Category category;
    private MediaItemListener itemListener;
    private CategoryClickListener categoryClickListener;
    private Pagination pagination;
    private BaseInstanceAdapter adapter;
    private View loadMoreButton;

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setItemListener(MediaItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setCategoryClickListener(CategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.browse_list_layout, container, false);
        InstanceStyler.styleBackground(rootView, getInstance());
        loadMoreButton = rootView.findViewById(R.id.browse_load_more);
        loadMoreButton.setOnClickListener(v -> {
            loadMoreButton.setVisibility(View.GONE);
            HttpRequester.requestCategory(this, category.categoryInfo.id, pagination.current + 1);
        });
        adapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, false, null);
        adapter.setTitle(category.categoryInfo.name);
        adapter.setItemListener(itemListener);
        adapter.setListListener(this);
        pagination = category.pagination;
        addMedias(category.medias);
        RecyclerView list = rootView.findViewById(R.id.browse_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return rootView;
    }

    private void addMedias(List<GeneralMediaInfo> medias) {
        if (medias != null) {
            for (GeneralMediaInfo media : medias) {
                adapter.addItem(media);
            }
        }
        if (adapter.getMediaCount() == 0) {
            adapter.showEmptyState();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBottomReached() {
        loadMoreButton.setVisibility(pagination != null && !pagination.last ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.body() instanceof Category && adapter != null) {
            Category page = (Category) response.body();
            pagination = page.pagination;
            addMedias(page.medias);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }
}
