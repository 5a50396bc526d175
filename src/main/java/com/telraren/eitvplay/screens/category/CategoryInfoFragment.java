package com.telraren.eitvplay.screens.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.utils.InstanceStyler;

/**
 * The instance's categories, one row each; a picked one goes to the listener.
 */
public class CategoryInfoFragment extends BaseFragment implements MediaItemListener {

    private CategoryInfoList categoryInfoList;
    private CategoryInfoListener listener;

    public void setCategoryInfoList(CategoryInfoList categoryInfoList) {
        this.categoryInfoList = categoryInfoList;
    }

    public void setListener(CategoryInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.browse_list_layout, container, false);
        InstanceStyler.styleBackground(rootView, getInstance());
        BaseInstanceAdapter adapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, true, null);
        if (getInstance() != null && getInstance().instanceInfo.categoryInfo != null) {
            adapter.setTitle(getInstance().instanceInfo.categoryInfo.title);
        }
        // Each category is listed as a row of its name.
        if (categoryInfoList != null && categoryInfoList.list != null) {
            for (Category.CategoryInfo categoryInfo : categoryInfoList.list) {
                GeneralMediaInfo row = new GeneralMediaInfo();
                row.id = categoryInfo.id;
                row.name = categoryInfo.name;
                adapter.addItem(row);
            }
        }
        if (adapter.getMediaCount() == 0) {
            adapter.showEmptyState();
        }
        adapter.setItemListener(this);
        RecyclerView list = rootView.findViewById(R.id.browse_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onMediaClick(GeneralMediaInfo row) {
        for (Category.CategoryInfo categoryInfo : categoryInfoList.list) {
            if (categoryInfo.id.equals(row.id) && listener != null) {
                listener.onCategoryClick(categoryInfo);
            }
        }
    }

    @Override
    public void onCategoryClick(Category.CategoryInfo categoryInfo) {
    }
}
