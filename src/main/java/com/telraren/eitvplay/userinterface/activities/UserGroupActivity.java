/*
 * Shows one user group and routes the clicks made inside it. The group comes from the intent extra
 * or, when that is missing, is fetched by id and shown from onResponse. UserGroupFragment receives
 * this activity as every listener, so its callbacks land in the handlers here. Category and
 * channel clicks issue requests whose bodies onResponse turns into screens, while media,
 * sub-channel and plan clicks open screens directly through base helpers. adultChannel carries a
 * click's flag to the matching Channel response.
 */
package com.telraren.eitvplay.userinterface.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.base.BaseActivity;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.screens.channel.ChannelItemListener;
import com.telraren.eitvplay.ui.usergroup.UserGroupFragment;
import com.telraren.eitvplay.screens.usergroup.UserGroupListener;
import com.telraren.eitvplay.ui.view.BaseView;
import com.telraren.eitvplay.userinterface.html.HtmlNavigationListener;
import com.telraren.eitvplay.util.CryptoUtils;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserGroupActivity extends BaseActivity implements BaseView, UserGroupListener, MediaItemListener, ChannelItemListener, HtmlNavigationListener, Callback {

    private Instance instance;
    private User user;
    private UserGroupInfo userGroupInfo;

    private Toolbar toolbar;
    private AppCompatImageButton backButton;
    private ProgressBar progressBar;
    private LinearLayout mainLayout;
    /**
     * Keeps the adult flag from onChannelClick until the Channel response arrives, since
     * onResponse has only the Channel body to work with.
     */
    private boolean adultChannel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_group_layout);

        this.instance = EitvApplication.getInstance().getCurrentInstance();
        // When the intent has no user, this field stays null and private media prompt a login
        // instead of playing.
        this.user = (User) this.getIntent().getSerializableExtra("user");
        this.userGroupInfo = (UserGroupInfo) this.getIntent().getSerializableExtra("userGroupInfo");

        this.mainLayout = this.findViewById(R.id.user_group_main_layout);

        this.toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);

        ActionBar actionBar = this.getSupportActionBar();

        if (null != actionBar) {
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        this.backButton = this.findViewById(R.id.back_bt);
        this.backButton.setVisibility(View.VISIBLE);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        this.progressBar = this.findViewById(R.id.user_group_progress);
        this.applyInstanceStyle(instance);

        // Without a userGroupInfo extra, the group is fetched by the "userGroupId" extra and shown
        // from onResponse; otherwise it is shown at once.
        if (this.userGroupInfo == null) {
            HttpRequester.requestUserGroup(this, this.getIntent().getStringExtra("userGroupId"), 1);
        } else {
            this.showUserGroupContent();
        }
    }

    private void showUserGroupContent() {
        this.showUserGroupFragment();
        this.showProgress(false);
    }

    /**
     * Added with commitAllowingStateLoss, so a UserGroup response that arrives after state was
     * saved can still show it.
     */
    private void showUserGroupFragment() {
        UserGroupFragment userGroupFragment = new UserGroupFragment();
        userGroupFragment.setUserGroupInfo(this.userGroupInfo);
        userGroupFragment.setInstance(this.instance);
        userGroupFragment.setUser(this.user);
        userGroupFragment.setUserGroupListener(this);
        userGroupFragment.setMediaItemListener(this);
        userGroupFragment.setPlayerListener(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.user_group_main_layout, userGroupFragment);
        fragmentTransaction.show(userGroupFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the group screen and joins the back stack, so Back returns to the group.
     */
    @Override
    public void showFragment(Fragment f) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.user_group_main_layout, f);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        this.backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress(boolean show) {
        this.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void applyInstanceStyle(Instance instance) {
        InstanceStyler.styleToolbar(this.toolbar, instance);
        InstanceStyler.styleBackButton(this.backButton, instance);
        InstanceStyler.styleBackground(this.mainLayout, instance);
        InstanceStyler.styleProgressBar(this.progressBar, instance);
    }

    @Override
    public void onUserGroupClick(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem planItem) {
        this.showProgress(true);
        this.openUserGroup(userGroupInfo, this.instance, this.user);
    }

    @Override
    public void onCategoryClick(Category.CategoryInfo categoryInfo) {
        this.showProgress(true);
        HttpRequester.requestCategory(this, categoryInfo.id, 1);
    }

    @Override
    public void onSubChannelMediaClick(SubChannel subChannel, GeneralMediaInfo onDemandAsset, boolean isAdult) {
        this.openSubChannelPlayer(subChannel, this.instance, this.user, onDemandAsset, isAdult);
    }

    @Override
    public void onMediaClick(GeneralMediaInfo mediaInfo) {

        // Media with security "private" need a signed-in user. Without one, a login dialog
        // appears; otherwise progress is shown and playback is requested by id.
        if (mediaInfo.security.equals("private") && user == null) {
            this.showLoginDialog(this.instance, this.getString(R.string.private_media), this.getString(R.string.need_login), null, null, null);
        } else {
            this.showProgress(true);
            this.playMediaById(mediaInfo.id, mediaInfo.collection, mediaInfo.type, this.instance, this.user);
        }
    }

    @Override
    public void onChannelClick(ChannelInfo channelInfo, boolean isAdult) {
        this.showProgress(true);
        this.adultChannel = isAdult;
        HttpRequester.requestChannel(this, channelInfo.id, 1, 1, isAdult);
    }

    @Override
    public void onSubChannelClick(SubChannel subChannel, boolean isAdult) {
        this.showProgress(true);
        this.openSubChannel(subChannel, this.instance, this.user, this);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Channel and Category bodies open the next screen and leave the progress visible; only
        // the UserGroup branch and unsuccessful responses hide it.
        if (response.isSuccessful()) {
            if (response.body() instanceof Channel) {

                Channel channel = (Channel) response.body();
                // A live linear channel that CryptoUtils.isRestricted does not restrict opens the
                // player directly. Any other channel opens its channel screen, using the
                // adultChannel flag saved at the click.
                if (channel.channelInfo.live_linear && !CryptoUtils.isRestricted(channel.restricted, true, channel.channelInfo.security, this.user, this.userGroupInfo)) {
                    this.openChannelPlayer(channel, this.instance, this.user);
                } else {
                    this.showChannel(channel, this.adultChannel, this.instance, this.user, this, this, this, this.userGroupInfo);
                }
            }

            if (response.body() instanceof Category) {
                this.showCategory((Category) response.body(), this.instance, this, null);
            }

            if (response.body() instanceof UserGroup) {
                // A fetched group replaces the current one, and clearFragments is called before
                // the group fragment is added again.
                this.userGroupInfo = ((UserGroup) response.body()).userGroupInfo;
                this.clearFragments();
                this.showUserGroupContent();
            }
        } else {
            this.showProgress(false);
            this.showError(this.getString(R.string.general_fail_message));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        this.showProgress(false);
        // A cancelled call only hides the progress and shows no message.
        if (!call.isCanceled()) {
            this.showError(this.getString(R.string.general_fail_message));
        }
    }

    @Override
    public void onPlanClick(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem planItem) {
        this.openSubscribeFlow(userGroupInfo, planItem, this.instance, this.user, false);
    }

    @Override
    public void onRedirect(String url) {

    }

    @Override
    public void onUrlResult(String redirectURL) {
        // Passes the redirect URL back to the caller with result 1200 and closes.
        Intent intent = new Intent();
        intent.putExtra("url", redirectURL);
        this.setResult(1200, intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When request 1000 returns 1100, the group is reloaded by its id and this activity also
        // sets 1100 as its own result.
        if (requestCode == 1000) {
            if (resultCode == 1100) {
                this.showProgress(true);
                HttpRequester.requestUserGroup(this, this.userGroupInfo.id, 1);
                this.setResult(1100);
            }
        }
    }

    @Override
    public void onCookiesCleanup() {
        // Logs out with the current user and the "signout" reason.
        this.logout(this.user, false, "signout");
    }
}
