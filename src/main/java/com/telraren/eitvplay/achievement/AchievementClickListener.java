/*
 * Callback that receives the achievement whose list row was tapped.
 */
package com.telraren.eitvplay.achievement;

import com.telraren.eitvcloudapi.model.Achievement;

public interface AchievementClickListener {
    void onAchievementClick(Achievement achievement);
}
