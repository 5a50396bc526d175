package com.telraren.eitvplay.screens.community;

/**
 * The community list's listener: CommunityListFragment gets it from BaseActivity.showCommunities.
 * Its callbacks come with that fragment.
 */
public interface CommunityListener {
}
