/*
 * Turns each category of the given list into a row holding only its id and name. When a row is
 * picked, the category with that id is found again and handed to the listener. A null list, or one
 * with no entries, gives an empty list.
 */
package com.telraren.eitvplay.screens.category;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvplay.media.list.BrowseListFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * The instance's categories, one row each; a picked one goes to the listener.
 */
public class CategoryInfoFragment extends BrowseListFragment implements MediaItemListener {

    private CategoryInfoList categoryInfoList;
    private CategoryInfoListener listener;

    public void setCategoryInfoList(CategoryInfoList categoryInfoList) {
        this.categoryInfoList = categoryInfoList;
    }

    public void setListener(CategoryInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected BaseInstanceAdapter createAdapter() {
        BaseInstanceAdapter adapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, true, null);
        // The title is set only when the instance has category settings.
        if (getInstance().instanceInfo.categoryInfo != null) {
            adapter.setTitle(getInstance().instanceInfo.categoryInfo.title);
        }
        adapter.setItemListener(this);
        return adapter;
    }

    /** Each category is listed as a row of its name. */
    @Override
    protected void addFirstRows() {
        List<GeneralMediaInfo> rows = new LinkedList<>();
        if (categoryInfoList != null && categoryInfoList.list != null) {
            for (Category.CategoryInfo categoryInfo : categoryInfoList.list) {
                GeneralMediaInfo row = new GeneralMediaInfo();
                row.id = categoryInfo.id;
                row.name = categoryInfo.name;
                rows.add(row);
            }
        }
        addRows(rows);
    }

    @Override
    public void onMediaClick(GeneralMediaInfo row) {
        // Rows carry only an id and a name, so the full category is found again by id; each
        // category whose id matches is passed on, so a duplicate id calls the listener once per
        // match.
        for (Category.CategoryInfo categoryInfo : categoryInfoList.list) {
            if (categoryInfo.id.equals(row.id) && listener != null) {
                listener.onCategoryClick(categoryInfo);
            }
        }
    }

    /**
     * Left empty: the rows here are built as media rows, so picks arrive through onMediaClick.
     */
    @Override
    public void onCategoryClick(Category.CategoryInfo categoryInfo) {
    }
}
