/*
 * Fills the profile-style list with one row per leaderboard position from the Leaderboards set
 * beforehand, and returns how many rows it added.
 */
package com.telraren.eitvplay.screens.leaderboard;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Leaderboards;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.achievement.ProfileListFragment;

import java.util.Locale;

/**
 * The users ranked by achievement points.
 */
public class LeaderboardsFragment extends ProfileListFragment {

    private Leaderboards leaderboards;

    public void setLeaderboards(Leaderboards leaderboards) {
        this.leaderboards = leaderboards;
    }

    @Override
    protected String getTitle() {
        return title(EitvApplication.instanceInfo.leaderboardInfo, R.string.profile_leaderboards);
    }

    @Override
    protected int addRows() {
        // A missing list adds nothing and reports zero, but leaderboards itself must already be
        // set.
        if (leaderboards.list == null) {
            return 0;
        }
        for (Leaderboards.Position position : leaderboards.list) {
            // For example, position 3, name "player" and 120 points give "#3 player" over "120"
            // followed by the points label, formatted in the default locale.
            addRow(String.format(Locale.getDefault(), "#%d %s", position.position, position.name),
                    String.format(Locale.getDefault(), "%d %s", position.points, getString(R.string.points_count)),
                    position.thumb_url, null, null, null);
        }
        return leaderboards.list.size();
    }
}
