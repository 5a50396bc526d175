package com.telraren.eitvplay.media.list;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.base.BaseActivity;

/**
 * Base of the app's fragments: the instance and user a screen shows, set before it is displayed,
 * and the root view its onCreateView inflates.
 */
public class BaseFragment extends Fragment {

    /**
     * Set by the subclass's onCreateView; it is null before that runs.
     */
    protected View rootView;
    /** The screen's request in flight, if it keeps one. */
    protected retrofit2.Call httpCall;
    private Instance instance;
    private User user;

    public void setInstance(Instance instance) {
        this.instance = instance;
        // This runs on every set, including before the view exists, so an override must allow a
        // null rootView.
        onInstanceChanged(instance);
    }

    public Instance getInstance() {
        return instance;
    }

    public void setUser(User user) {
        // Unlike setInstance, no hook runs when the user changes.
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    /**
     * Called by setInstance; a fragment restyles itself here.
     */
    public void onInstanceChanged(Instance instance) {
    }

    /** The activity showing this fragment, or null when that is not a BaseActivity. */
    public BaseActivity getHostActivity() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    /**
     * Frees the images and backgrounds of the view tree (see BaseActivity.unbindDrawables).
     */
    protected void releaseViews(View view) {
        // Nothing is released when the host is not a BaseActivity.
        if (getHostActivity() != null) {
            getHostActivity().unbindDrawables(view);
        }
    }
}
