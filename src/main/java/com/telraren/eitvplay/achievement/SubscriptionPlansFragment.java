package com.telraren.eitvplay.achievement;

/**
 * Listener of the user's subscriptions list in the profile (an interface, despite its name).
 */
public interface SubscriptionPlansFragment {
    /** Manage the subscription of this user group. */
    void onSubscribeClick(String userGroupId);

    /**
     * Open the user group itself, as a tap on its row does.
     */
    void onUserGroupSelected(String userGroupId);

    /** Show the user groups that can be subscribed to. */
    void onUserGroupsClick();

    void onAchievementSelected(String achievementId);
}
