/*
 * Lists user groups and pages through more of them. The first page comes from the
 * UserGroupInfoList set beforehand. Later pages are requested through HttpRequester with this
 * fragment as the callback, and each successful reply replaces the shared pagination and appends
 * its rows. The fragment is its own item listener, so a tap reaches onMediaClick rather than
 * playing anything.
 */
package com.telraren.eitvplay.screens.usergroup;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfoList;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.media.list.BrowseListFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The user groups (the plans on offer), paged on with load more; a picked group goes to the
 * listener, with no plan chosen yet.
 */
public class UserGroupInfoListFragment extends BrowseListFragment implements MediaItemListener {

    private UserGroupInfoList userGroupInfoList;
    private UserGroupListener listener;

    public void setUserGroupInfoList(UserGroupInfoList userGroupInfoList) {
        this.userGroupInfoList = userGroupInfoList;
    }

    public void setListener(UserGroupListener listener) {
        this.listener = listener;
    }

    @Override
    protected BaseInstanceAdapter createAdapter() {
        // The true flag hides the info line, so group rows show only their names.
        BaseInstanceAdapter adapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, true, null);
        // The title comes from the instance's user-group info when present; otherwise the list has
        // no title row.
        if (getInstance().instanceInfo.userGroupInfo != null) {
            adapter.setTitle(getInstance().instanceInfo.userGroupInfo.title);
        }
        adapter.setItemListener(this);
        return adapter;
    }

    @Override
    protected void addFirstRows() {
        // Pagination is taken from the same object as the rows, matching what onResponse does for
        // later pages.
        pagination = userGroupInfoList.pagination;
        addRows(userGroupInfoList.list);
    }

    @Override
    protected void requestPage(int page) {
        HttpRequester.requestUserGroupList(this, page);
    }

    @Override
    public void onMediaClick(GeneralMediaInfo group) {
        if (listener != null) {
            // The cast relies on the list holding only UserGroupInfo rows. The null plan marks
            // that the group itself was picked.
            listener.onUserGroupClick((UserGroupInfo) group, null);
        }
    }

    @Override
    public void onCategoryClick(Category.CategoryInfo categoryInfo) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Failed replies, or bodies of any other type, are ignored and leave pagination as it was.
        if (response.isSuccessful() && response.body() instanceof UserGroupInfoList) {
            UserGroupInfoList page = (UserGroupInfoList) response.body();
            pagination = page.pagination;
            addRows(page.list);
        }
    }
}
