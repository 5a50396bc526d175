package com.telraren.eitvplay.screens.usergroup;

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
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfoList;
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
 * The user groups (the plans on offer), paged on with load more; a picked group goes to the
 * listener, with no plan chosen yet.
 */
public class UserGroupInfoListFragment extends BaseFragment implements MediaItemListener, MediaListListener, Callback {

    private UserGroupInfoList userGroupInfoList;
    private UserGroupListener listener;
    private Pagination pagination;
    private BaseInstanceAdapter adapter;
    private View loadMoreButton;

    public void setUserGroupInfoList(UserGroupInfoList userGroupInfoList) {
        this.userGroupInfoList = userGroupInfoList;
    }

    public void setListener(UserGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.browse_list_layout, container, false);
        InstanceStyler.styleBackground(rootView, getInstance());
        loadMoreButton = rootView.findViewById(R.id.browse_load_more);
        loadMoreButton.setOnClickListener(v -> {
            loadMoreButton.setVisibility(View.GONE);
            HttpRequester.requestUserGroupList(this, pagination.current + 1);
        });
        adapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, true, null);
        if (getInstance() != null && getInstance().instanceInfo.userGroupInfo != null) {
            adapter.setTitle(getInstance().instanceInfo.userGroupInfo.title);
        }
        adapter.setItemListener(this);
        adapter.setListListener(this);
        pagination = userGroupInfoList.pagination;
        addGroups(userGroupInfoList.list);
        RecyclerView list = rootView.findViewById(R.id.browse_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return rootView;
    }

    private void addGroups(List<UserGroupInfo> groups) {
        if (groups != null) {
            for (UserGroupInfo group : groups) {
                adapter.addItem(group);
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
    public void onMediaClick(GeneralMediaInfo group) {
        if (listener != null) {
            listener.onUserGroupClick((UserGroupInfo) group, null);
        }
    }

    @Override
    public void onCategoryClick(Category.CategoryInfo categoryInfo) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.body() instanceof UserGroupInfoList) {
            UserGroupInfoList page = (UserGroupInfoList) response.body();
            pagination = page.pagination;
            addGroups(page.list);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }
}
