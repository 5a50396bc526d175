/*
 * Hosts the signed-in user's profile screen and the screens opened from it. onCreate styles the
 * views from the application's current instance and requests the user. The User response is saved
 * with the instance through DbHelper, sets the language and adds the profile fragment, optionally
 * opening achievements at once. The profile callbacks either issue a request, whose body
 * onResponse routes to the matching screen, or open a screen directly from the loaded user.
 * Outcomes such as channel navigation and signout reach the caller through setResult with a "url"
 * extra before the activity finishes.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Achievement;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.DonationsList;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Leaderboards;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.TvOdInfoList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.database.DbHelper;
import com.telraren.eitvplay.base.BaseActivity;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.media.list.MediaListFragmentBase;
import com.telraren.eitvplay.achievement.AchievementClickListener;
import com.telraren.eitvplay.achievement.CertificateDownloadListener;
import com.telraren.eitvplay.screens.channel.ChannelItemListener;
import com.telraren.eitvplay.screens.account.SocialLoginListener;
import com.telraren.eitvplay.achievement.DeleteAccountListener;
import com.telraren.eitvplay.achievement.SubscriptionPlansFragment;
import com.telraren.eitvplay.achievement.TvOdFragment;
import com.telraren.eitvplay.achievement.UserConfigsFragment;
import com.telraren.eitvplay.ui.view.BaseView;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.LinkedList;
import java.util.List;

public class UserConfigActivity extends BaseActivity implements Callback,
        BaseView,
        UserConfigsFragment.UserConfigsListener,
        SubscriptionPlansFragment,
        TvOdFragment,
        AchievementClickListener,
        CertificateDownloadListener, ChannelItemListener, SocialLoginListener,
        DeleteAccountListener {

    private ProgressBar progressBar;
    private Instance instance;
    /**
     * Filled by the User response. Handlers such as onPlansClick, onAchievementsClick and
     * onChannelsClick dereference it, so they rely on that response having arrived.
     */
    private User user;
    private Toolbar toolbar;
    private AppCompatImageButton backButton;
    private LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_configs_layout);

        // Styling and later fragments use the instance the application already holds; a fresh one
        // is fetched only after an edit.
        instance = EitvApplication.getInstance().getCurrentInstance();

        mainLayout = findViewById(R.id.profile_main_layout);

        toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();

        if (null != actionBar) {
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        backButton = findViewById(R.id.back_bt);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.profile_progressbar);
        // Stays visible until the first response or failure hides it.
        progressBar.setVisibility(View.VISIBLE);

        applyInstanceStyle(instance);

        HttpRequester.requestUser(this);
    }

    /**
     * These fields are cleared while requests may still be in flight. showProgress checks
     * progressBar for null so that a callback arriving after this does not fail.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.instance = null;
        this.user = null;
        this.progressBar = null;
    }

    /**
     * Dispatches on the body type, so this one callback serves every request issued here. The
     * Instance branch chains into requestUser, so a refreshed instance is always followed by a
     * fresh user and profile screen.
     */
    @Override
    public void onResponse(Call call, Response response) {


        if (response.isSuccessful()) {
            if (response.body() instanceof Instance) {
                instance = (Instance) response.body();

                EitvApplication.getInstance().setCurrentInstance(instance);

                this.setLanguage(EitvApplication.instanceInfo.language);

                HttpRequester.requestUser(this);
            }

            if (response.body() instanceof User) {
                this.user = (User) response.body();

                // Saved locally together with the instance; SplashActivity loads this pair when it
                // finds itself offline.
                DbHelper.save(this.instance, this.user);

                this.setLanguage(this.user.userInfo.language);

                this.showProfileFragment();

                // When the activity is started with the "achievements" extra set to true, the
                // achievements list opens right after the profile.
                if (this.getIntent().getBooleanExtra("achievements", false))
                    this.onAchievementsClick();
            }

            if (response.body() instanceof Leaderboards) {
                this.showLeaderboards((Leaderboards) response.body(), this.instance);
            }

            if (response.body() instanceof Subscriptions) {
                this.showSubscriptions((Subscriptions) response.body(), this, this.instance, this.user);
            }

            if (response.body() instanceof TvOdInfoList) {
                this.showTvOdList((TvOdInfoList) response.body(), this, this.instance, this.user);
            }

            if (response.body() instanceof DonationsList) {
                this.showDonations((DonationsList) response.body(), this.instance, this.user);
            }
        }
        // Progress is hidden after every response, successful or not, but an unsuccessful response
        // shows no error.
        this.showProgress(false);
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
    public void onCookiesCleanup() {
        this.logout(this.user, false, "signout");
    }

    /**
     * Uses add with commitAllowingStateLoss and no back stack entry. This lets it commit after
     * state was saved, and Back from the profile finishes the activity.
     */
    private void showProfileFragment() {

        UserConfigsFragment profileFragment = new UserConfigsFragment();
        profileFragment.setInstance(this.instance);
        profileFragment.setUser(this.user);

        profileFragment.setListener(this);

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.profile_fragments_layout, profileFragment);
        fragmentTransaction.show(profileFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Screens opened from the profile replace the container and join the back stack, so Back
     * returns to the previous one. Any exception from the commit, such as after
     * onSaveInstanceState, is printed and the fragment is not shown.
     */
    @Override
    public void showFragment(Fragment f) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.profile_fragments_layout, f);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress(boolean show) {
        if (this.progressBar != null)
            this.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void applyInstanceStyle(Instance instance) {
        InstanceStyler.styleToolbar(this.toolbar, instance);
        InstanceStyler.styleBackButton(this.backButton, instance);
        InstanceStyler.styleBackground(this.mainLayout, instance);
        InstanceStyler.styleProgressBar(this.progressBar, instance);
    }

    /**
     * Each of these data requests shows progress first. Its screen opens from the matching branch
     * of onResponse, which also hides the progress.
     */
    @Override
    public void onPlansClick() {
        this.showProgress(true);
        HttpRequester.requestUserSubscriptions(this, this.user.userInfo.id, 1, false);
    }

    @Override
    public void onTvodsClick() {
        this.showProgress(true);
        HttpRequester.requestTvOdsUser(this, this.user.userInfo.id, 1, false);
    }

    @Override
    public void onDonationsClick() {
        this.showProgress(true);
        HttpRequester.requestUserDonations(this, this.user.userInfo.id, 1);
    }

    @Override
    public void onLeaderboardsClick() {
        this.showProgress(true);
        HttpRequester.requestLeaderboards(this, 1);
    }

    @Override
    public void onAchievementsClick() {
        // Builds one list of earned achievements followed by blocked ones, flagging each blocked
        // item in place on the user's own objects. With 3 earned and 2 blocked, the list holds 5
        // items and the last 2 are flagged.
        LinkedList<Achievement> listAchievements = new LinkedList<>(user.achievements);
        for (Achievement achievement : user.achievements_blocked) {
            achievement.blocked = true;
            listAchievements.add(achievement);
        }


        this.showAchievements(listAchievements, this, this.instance, this.user);
    }

    @Override
    public void onChannelsClick() {
        this.showChannelList(this.user.channelsIds, this.instance, this.user, this, true);
    }

    @Override
    public void onUserGroupsClick() {
        this.showUserGroups(this, this.user);
    }

    @Override
    public void onDownloadRequested(String title, String filePrefix, String id, String url) {
        // Ignored while downloadInProgress is set, so a second tap during a download starts
        // nothing.
        if(!downloadInProgress)
            downloadPdf(title, filePrefix, id, url);
    }

    @Override
    public void onDeleteClick() {
        this.showUserFragment(this, this.user);
    }

    @Override
    public void onTermsClick() {
        DialogHelper.showTerms(this, this.instance);
    }

    @Override
    public void onPrivacyPolicyClick() {
        DialogHelper.showPrivacyPolicy(this, this.instance);
    }

    @Override
    public void onSubChannelMediaClick(SubChannel subChannel, GeneralMediaInfo onDemandAsset, boolean isAdult) {

    }

    /**
     * Returns "channels/" plus the channel id to the caller with result 4100 and closes; for id 42
     * the url extra is "channels/42".
     */
    @Override
    public void onChannelClick(ChannelInfo channelInfo, boolean isAdult) {
        String url = "channels/" + channelInfo.id;
        Intent intent = new Intent();
        intent.putExtra("url", url);
        this.setResult(4100, intent);
        this.finish();
    }

    @Override
    public void onSubChannelClick(SubChannel subChannel, boolean isAdult) {

    }

    @Override
    public void onUserGroupSelected(String userGroupId) {
        this.openUserGroupById(userGroupId, this.instance, this.user);
    }

    @Override
    public void onEditClick() {
        showSocialLogin(null, this, this.instance, this.user);
    }

    @Override
    public void onSubscribeClick(String userGroupId) {
        this.openSubscribeForUserConfig(userGroupId, this.instance, this.user);
    }

    @Override
    public void onEditSuccess() {

        // The dialog's only action pops the current screen, clears fragments and requests instance
        // info again. That response chains into requestUser and rebuilds the profile.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onBackPressed();
                clearFragments();
                showProgress(true);
                HttpRequester.requestInstanceInfo(UserConfigActivity.this);
            }
        };
        // Set before the dialog, so the caller receives 4200 however the activity then finishes,
        // unless a later setResult replaces it.
        this.setResult(4200);
        DialogHelper.showDialog(this,
                this.instance,
                "",
                getString(R.string.edit_success),
                runnable,
                null,
                false,
                false
        );
    }

    @Override
    public void onTvodSubscribeClick(String tvodId) {
        this.showProgress(true);
        this.openTvodSubscribe(tvodId, this.instance, this.user);
    }

    @Override
    public void onPlayMediaRequested(String id, String collection, String type) {
        this.playMediaById(id, collection, type, this.instance, this.user);
    }

    @Override
    public void onAchievementSelected(String achievementId) {

    }

    @Override
    public void onAccountDeleted() {
        // onLogoutClick sends isLoaded as the "userDeleted" extra, so setting it first marks this
        // signout as an account deletion.
        this.isLoaded = true;
        this.onLogoutClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request 1000 returns 1100, every attached MediaListFragmentBase reloads; any other
        // code is ignored.
        if (requestCode == 1000) {
            if (resultCode == 1100) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof MediaListFragmentBase) {
                            ((MediaListFragmentBase) fragment).reload();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAchievementClick(Achievement achievement) {
        this.showAchievementDetail(achievement, null, this, this.instance, this.user);
    }

    @Override
    public void onSocialLogin(SocialUserData userData) {

    }

    /**
     * Signs out through the caller: result 4100 with url "signout" and the userDeleted flag.
     */
    @Override
    public void onLogoutClick() {
        Intent intent = new Intent();
        intent.putExtra("url", "signout");
        intent.putExtra("userDeleted", this.isLoaded);
        this.setResult(4100, intent);
        this.finish();
    }

    @Override
    public void onEditCancelled() {

    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = this.getSupportFragmentManager();
        int backCount = fm.getBackStackEntryCount();
        // With an empty back stack the activity finishes; otherwise the top fragment is popped,
        // returning to the profile or the previous screen.
        if (backCount == 0) {
            this.finish();
        }
        fm.popBackStack();
    }
}
