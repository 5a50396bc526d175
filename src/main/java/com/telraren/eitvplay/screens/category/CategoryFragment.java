/*
 * Shows a Category that was fetched together with its first page, then asks the server for further
 * pages by the category's id. Each reply's pagination replaces the stored one, and its media are
 * appended below the rows already shown.
 */
package com.telraren.eitvplay.screens.category;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.media.list.BrowseListFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One category's media under its name. At the bottom of the list a load more button asks for
 * the next page while there is one.
 */
public class CategoryFragment extends BrowseListFragment {

    private Category category;
    private MediaItemListener itemListener;
    private CategoryClickListener categoryClickListener;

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
    protected BaseInstanceAdapter createAdapter() {
        // The list's title is the category's name, and picked items go straight to itemListener.
        BaseInstanceAdapter adapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, false, null);
        adapter.setTitle(category.categoryInfo.name);
        adapter.setItemListener(itemListener);
        return adapter;
    }

    @Override
    protected void addFirstRows() {
        // The first page comes with the category, so no request is made here; its pagination is
        // stored the same way as for any later page.
        pagination = category.pagination;
        addRows(category.medias);
    }

    @Override
    protected void requestPage(int page) {
        HttpRequester.requestCategory(this, category.categoryInfo.id, page);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A reply that is not a Category, or one that arrives while there is no adapter, is
        // dropped.
        if (response.isSuccessful() && response.body() instanceof Category && adapter != null) {
            Category page = (Category) response.body();
            pagination = page.pagination;
            addRows(page.medias);
        }
    }
}
