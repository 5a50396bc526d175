/*
 * Lists achievements inside the shared media-list fragment, using a list handed in through
 * setAchievements instead of loading pages. onCreateView builds a new AchievementAdapter and gives
 * it the click listener. It then fills the adapter from that list and records pagination as one
 * last page. onDestroy empties the list and drops the list, the adapter and the listener.
 */
package com.telraren.eitvplay.achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.Achievement;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvplay.media.list.GeneralMediaListFragment;

import java.util.List;

public class AchievementListFragment extends GeneralMediaListFragment {
    private List<Achievement> achievements;
    private AchievementAdapter adapter;
    private AchievementClickListener clickListener;

    @Override
    public void updateMediaList(List<?> list) {
        // Entries that are not Achievement objects are skipped.
        for (Object o : list) {
            if (o instanceof Achievement) {
                adapter.addItem(o);
                // The no-data text, shown in onCreateView, is hidden once at least one achievement
                // has been added.
                noDataText.setVisibility(View.GONE);
            }
        }
        // A single full refresh after all items have been added.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // When the instance has no achievement type info, the adapter title stays null.
        TypeInfo typeInfo = getInstance().instanceInfo.achievementInfo;
        String titleType = null;
        if (typeInfo != null) {
            titleType = typeInfo.title;
        }
        adapter = new AchievementAdapter(getInstance(), getUser());
        adapter.setTitle(titleType);
        adapter.clearItems();
        noDataText.setVisibility(View.VISIBLE);
        // The listener is passed to the adapter only here, so setClickListener must be called
        // before the view is created to take effect.
        adapter.setClickListener(clickListener);
        mediaRecyclerView.setAdapter(adapter);
        // Uses the list set through setAchievements, which must come before the view is created;
        // without one (or after onDestroy dropped it) the list stays empty.
        if (achievements != null) {
            updateMediaList(achievements);
        }
        // the whole list is already loaded, so it is a single last page
        pagination = new Pagination();
        pagination.last = true;
        pagination.current = 1;

        return rootView;
    }

    public void setAchievements(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (achievements != null) {
            // The stored list is the caller's own object, so clearing it also empties the caller's
            // list.
            achievements.clear();
        }
        achievements = null;
        adapter = null;
        clickListener = null;
    }

    public void setClickListener(AchievementClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
