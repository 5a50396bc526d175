package com.telraren.eitvplay.media.list;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Base of the fragments that show a list or page which can be loaded again.
 */
public class MediaListFragmentBase extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Loads the content again from its start; a fragment that cannot reload keeps this no-op.
     */
    public void reload() {
    }

    /** Pull to refresh reloads. */
    @Override
    public void onRefresh() {
        // Nothing here stops the refresh spinner; an override of reload has to.
        reload();
    }
}
