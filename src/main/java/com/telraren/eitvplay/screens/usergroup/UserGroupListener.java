package com.telraren.eitvplay.screens.usergroup;

import com.telraren.eitvcloudapi.model.UserGroupInfo;

/**
 * Told when a user group, or one of its plans to subscribe to, is picked. The plan may be null.
 */
public interface UserGroupListener {
    /**
     * planItem is null when the group itself was picked from the list.
     */
    void onUserGroupClick(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem planItem);

    /**
     * Called from a plan's subscribe button, with that plan.
     */
    void onPlanClick(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem planItem);
}
