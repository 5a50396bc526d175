/*
 * Abstract base for the app's screens. Subclasses supply showFragment and showProgress, and each
 * show* helper builds a fragment, hands it the instance, user and listeners it needs, passes it to
 * showFragment, then hides progress. The open* and play* helpers instead start another activity
 * with extras, most of them through startActivityForResult with a fixed request code.
 * Notifications and the API domain share one SharedPreferences file: notifications are stored
 * there as Gson JSON keyed by their id and are read back by their "type" member. The logout paths
 * tear down DRM, Firebase and cookie state, then either reset the session or reload instance info
 * before opening the login or members screen and finishing.
 */
package com.telraren.eitvplay.base;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.AccessCode;
import com.telraren.eitvcloudapi.model.Achievement;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfoList;
import com.telraren.eitvcloudapi.model.CommunityInfoList;
import com.telraren.eitvcloudapi.model.DefaultMediaList;
import com.telraren.eitvcloudapi.model.DonationsList;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.Leaderboards;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.Search;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.TvOdInfoList;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfoList;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;
import com.telraren.eitvcloudapi.network.utils.CookiesCleanupListener;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.download.DownloadFragment;
import com.telraren.eitvplay.download.DownloadManager2;
import com.telraren.eitvplay.download.DownloadSource;
import com.telraren.eitvplay.image.ImageCache;
import com.telraren.eitvplay.notification.firebase.AchievementNotificationMessage;
import com.telraren.eitvplay.notification.firebase.ChannelUpdateMessage;
import com.telraren.eitvplay.notification.firebase.CustomNotificationMessage;
import com.telraren.eitvplay.notification.firebase.NotificationMessage;
import com.telraren.eitvplay.player.EitvPlayerActivity;
import com.telraren.eitvplay.player.SubChannelPlayerActivity;
import com.telraren.eitvplay.qrcode.QrCodeActivity;
import com.telraren.eitvplay.screens.accesscode.AccessCodeDialog;
import com.telraren.eitvplay.screens.accesscode.DialogCallback;
import com.telraren.eitvplay.achievement.AchievementClickListener;
import com.telraren.eitvplay.achievement.AchievementDetailFragment;
import com.telraren.eitvplay.achievement.AchievementListFragment;
import com.telraren.eitvplay.achievement.CertificateDownloadListener;
import com.telraren.eitvplay.achievement.DeleteAccountFragment;
import com.telraren.eitvplay.achievement.DeleteAccountListener;
import com.telraren.eitvplay.achievement.DonationsFragment;
import com.telraren.eitvplay.screens.account.SocialLoginFragment;
import com.telraren.eitvplay.screens.account.SocialLoginListener;
import com.telraren.eitvplay.achievement.SubscriptionPlansFragment;
import com.telraren.eitvplay.achievement.SubscriptionsFragment;
import com.telraren.eitvplay.achievement.TvOdFragment;
import com.telraren.eitvplay.achievement.TvOdListFragment;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.ui.view.BaseView;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.media.list.GeneralMediaListFragment;
import com.telraren.eitvplay.screens.category.CategoryClickListener;
import com.telraren.eitvplay.screens.category.CategoryFragment;
import com.telraren.eitvplay.screens.category.CategoryInfoFragment;
import com.telraren.eitvplay.screens.category.CategoryInfoListener;
import com.telraren.eitvplay.screens.channel.ChannelDetailFragment;
import com.telraren.eitvplay.screens.channel.ChannelItemListener;
import com.telraren.eitvplay.screens.channel.ChannelListFragment;
import com.telraren.eitvplay.screens.channel.SubChannelListFragment;
import com.telraren.eitvplay.screens.community.CommunityListFragment;
import com.telraren.eitvplay.screens.community.CommunityListener;
import com.telraren.eitvplay.screens.leaderboard.LeaderboardsFragment;
import com.telraren.eitvplay.screens.notification.NotificationListener;
import com.telraren.eitvplay.screens.notification.NotificationsFragment;
import com.telraren.eitvplay.search.SearchQuery;
import com.telraren.eitvplay.search.SearchResultsFragment;
import com.telraren.eitvplay.screens.usergroup.UserGroupInfoListFragment;
import com.telraren.eitvplay.screens.usergroup.UserGroupListener;
import com.telraren.eitvplay.settings.SettingsFragment;
import com.telraren.eitvplay.userinterface.activities.AppMembersActivity;
import com.telraren.eitvplay.userinterface.activities.LoginActivity;
import com.telraren.eitvplay.userinterface.activities.QuizActivity;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;
import com.telraren.eitvplay.userinterface.activities.SubscribeActivity;
import com.telraren.eitvplay.userinterface.activities.UserConfigActivity;
import com.telraren.eitvplay.userinterface.activities.UserGroupActivity;
import com.telraren.eitvplay.userinterface.home.HomeFragment;
import com.telraren.eitvplay.userinterface.html.HtmlNavigationListener;
import com.telraren.eitvplay.userinterface.html.WebViewActivity;
import com.telraren.eitvplay.userinterface.html.WebViewFragment;
import com.telraren.eitvplay.util.CryptoUtils;
import com.telraren.eitvplay.util.SessionHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.panaccess.android.drm.DrmException;
import com.panaccess.android.drm.PanaccessDrm;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Of the interface callbacks overridden in this class, only onSessionExpired does anything;
 * onInstanceChanged, onLoadingStarted, onLoadingFinished, onConnectionError and onRefreshRequested
 * are empty.
 */
public abstract class BaseActivity extends AppCompatActivity implements CookiesCleanupListener, BaseView {

    /**
     * Set to true by logout before teardown starts; nothing in this class sets it back to false.
     */
    public boolean loggingOut = false;
    public boolean isLoaded = false;
    protected SessionHandler sessionHandler;
    /**
     * True from the moment a PDF download is enqueued until the completion broadcast for that same
     * download id arrives.
     */
    protected boolean downloadInProgress;
    /**
     * If a subclass stores a request here, onDestroy cancels it.
     */
    protected Call pendingCall;
    /**
     * Captured in onCreate, and updateSystemUiVisibility dereferences it, so that method can only
     * run after onCreate.
     */
    private View decorView;
    /**
     * Written only in onConfigurationChanged, so it stays 0 (undefined) until the first
     * configuration change, and no immersive flags are applied before then.
     */
    private int orientation;
    /**
     * Static, so a language chosen in one activity is reapplied by the onCreate of every activity
     * created later in the same process.
     */
    private static String language;
    /**
     * Kept from setSupportActionBar so that landscape mode can hide it and other orientations can
     * show it again.
     */
    private Toolbar toolbar;
    private String logTag = "EitvActivity";


    /**
     * Static so it can be called with any Context. Each notification is a single entry keyed by
     * its id: storing one again with the same id overwrites it, and delete removes it. apply()
     * updates the in-memory values at once and writes to disk in the background.
     */
    public static void updateStoredNotification(Context context, NotificationMessage notification, boolean delete) {
        SharedPreferences preferences = context.getSharedPreferences("aztvplay_shared_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String notifyId = notification.getNotificationId();
        if (delete) {
            editor.remove(notifyId);
        } else {
            // loadNotifications reads a "type" member from this JSON to pick the class to restore,
            // and entries without one are skipped there.
            Gson gson = new Gson();
            String strMessage = gson.toJson(notification);
            editor.putString(notifyId, strMessage);
        }
        editor.apply();
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * list all give true, because nothing is checked.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * In landscape it hides the status bar, the navigation bar and the toolbar; in any other
     * orientation it only makes the toolbar visible again.
     */
    private void updateSystemUiVisibility() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int uiOptions;
            // Immersive sticky exists from KitKat on. It lets a swipe bring the bars back for a
            // moment before they hide again; older versions get the same flags without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions = (decorView.SYSTEM_UI_FLAG_LAYOUT_STABLE | decorView.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | decorView.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | decorView.SYSTEM_UI_FLAG_HIDE_NAVIGATION | decorView.SYSTEM_UI_FLAG_FULLSCREEN | decorView.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                uiOptions = (decorView.SYSTEM_UI_FLAG_LAYOUT_STABLE | decorView.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | decorView.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | decorView.SYSTEM_UI_FLAG_HIDE_NAVIGATION | decorView.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            decorView.setSystemUiVisibility(uiOptions);

            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }

        } else {
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Without a logged-in user it shows a login prompt whose confirmation logs out and opens the
     * login screen. With one, it starts the subscribe screen for this media under request code
     * 2000.
     */
    public void openSubscribeForMedia(GeneralMediaInfo mediaInfo, Instance instance, User mLoggedUser) {
        if (mLoggedUser == null) {
            showLoginDialog(instance,"",  getString(R.string.need_login), null,null, null);
        } else {
            Intent subscribeIntent = new Intent(this, SubscribeActivity.class);
            subscribeIntent.putExtra("user", mLoggedUser);
            subscribeIntent.putExtra("mediaInfo", mediaInfo);
            startActivityForResult(subscribeIntent, 2000);
            showProgress(false);
        }
    }

    /**
     * Like the other show* helpers, it gives the fragment everything it needs before showFragment
     * displays it, then hides the progress indicator a caller may have shown while loading.
     */
    public void showAchievementDetail(Achievement selectedAchievement, HtmlNavigationListener htmlCallback, CertificateDownloadListener downloadListener, Instance instance, User user) {
        AchievementDetailFragment achievementFragment = new AchievementDetailFragment();
        achievementFragment.setInstance(instance);
        achievementFragment.setUser(user);
        achievementFragment.setAchievement(selectedAchievement);
        achievementFragment.setHtmlCallback(htmlCallback);
        achievementFragment.setDownloadListener(downloadListener);
        showFragment(achievementFragment);
        showProgress(false);
    }

    /**
     * Reuses the user configuration screen with the "achievements" extra set, under the same
     * request code 4000 as openUserConfig.
     */
    public void openAchievements() {
        Intent achievementsIntent = new Intent(this, UserConfigActivity.class);
        achievementsIntent.putExtra("achievements", true);
        startActivityForResult(achievementsIntent, 4000);
        showProgress(false);
    }

    /**
     * Builds a minimal media info holding only the id, collection and type, then hands it to
     * playMedia, which launches the player.
     */
    public void playMediaById(String media_id, String collection, String type, Instance instance, User user) {
        GeneralMediaInfo mediaInfo = new GeneralMediaInfo();
        mediaInfo.id = media_id;
        mediaInfo.collection = collection;
        mediaInfo.type = type;
        playMedia(mediaInfo, instance, user);
    }

    public void showAchievements(List<Achievement> achievements, AchievementClickListener listener, Instance instance, User user) {
        AchievementListFragment achievementsFragment = new AchievementListFragment();
        achievementsFragment.setInstance(instance);
        achievementsFragment.setUser(user);
        achievementsFragment.setAchievements(achievements);
        achievementsFragment.setClickListener(listener);
        showFragment(achievementsFragment);
        showProgress(false);
    }

    /**
     * Starts the user configuration screen with no extras under request code 4000.
     */
    public void openUserConfig(Instance instance) {
        Intent userConfigIntent = new Intent(this, UserConfigActivity.class);
        startActivityForResult(userConfigIntent, 4000);
        showProgress(false);
    }

    /**
     * Removes only the saved domain entry and leaves notifications and other values in the same
     * file.
     */
    protected void clearDomain() {
        SharedPreferences prefs = getSharedPreferences("aztvplay_shared_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(HttpRequester.domainKey);
        editor.apply();
    }

    /**
     * Subclasses decide how and where a fragment is displayed; every show* helper here goes
     * through it.
     */
    public abstract void showFragment(Fragment fragment);

    public void showUserFragment(DeleteAccountListener deleteListener, User user) {
        DeleteAccountFragment accountFragment = new DeleteAccountFragment();
        accountFragment.setUser(user);
        accountFragment.setListener(deleteListener);
        showFragment(accountFragment);
        showProgress(false);
    }

    /**
     * Wipes every entry in the shared file, including stored notifications and the saved domain.
     */
    public void clearPreferences() {
        SharedPreferences prefs = getSharedPreferences("aztvplay_shared_prefs", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    public void showDonations(DonationsList donationsList, Instance instance, User mLoggedUser) {
        DonationsFragment donationsFragment = new DonationsFragment();
        donationsFragment.setInstance(instance);
        donationsFragment.setUser(mLoggedUser);
        donationsFragment.setDonations(donationsList);
        showFragment(donationsFragment);
        showProgress(false);
    }

    /**
     * Deletes the stored entry keyed by this notification's id.
     */
    public void removeNotification(NotificationMessage notification) {
        updateStoredNotification(this, notification, true);
    }

    /**
     * The download manager singleton is initialised with this instance and user before the
     * fragment that uses it is created.
     */
    public void showDownloadFragment(Instance instance, User mLoggedUser, DownloadSource downloadSource) {
        DownloadManager2.getInstance().init(instance, mLoggedUser);
        DownloadFragment downloadFragment = new DownloadFragment();
        downloadFragment.setInstance(instance);
        downloadFragment.setUser(mLoggedUser);
        downloadFragment.setDownloadSource(downloadSource);
        showFragment(downloadFragment);
        showProgress(false);
    }

    /**
     * A null URL returns with nothing done. On Android 6 and later, if write-storage permission is
     * missing, it only requests it (request code 1) and returns, so nothing is queued on that pass
     * and the call has to be made again once permission is granted.
     */
    public void downloadPdf(String downloadName, String mediaFileType, String mediaId, String downloadUrl) {
        if (downloadUrl == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission error", "You have asked for permission");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            }
        } else {
            Log.e("Permission ok","You already have the permission");
        }
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request req = new DownloadManager.Request(uri);
        // Sends the HTTP client's cookies, so the download carries the same session as the app's
        // API requests.
        req.addRequestHeader("Cookie", HttpRequester.getCookies());
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        req.setAllowedOverRoaming(false);
        // Title and file name are the type and id joined with a ".pdf" suffix. For example, type
        // "cert" and id "42" give "cert42.pdf" in the public Downloads folder.
        req.setTitle(mediaFileType + mediaId + ".pdf");
        req.setDescription(downloadName);
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mediaFileType + mediaId + ".pdf");
        req.allowScanningByMediaScanner();
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // If the download service is unavailable, nothing is queued and downloadInProgress stays
        // as it was.
        if (manager != null) {
            final long downloadId = manager.enqueue(req);
            downloadInProgress = true;
            // Each download registers its own receiver. The flag is cleared, and the receiver
            // unregistered, only when the completion broadcast carries this download's id, so
            // finishing some other download leaves it set.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (downloadId == id) {
                        downloadInProgress = false;
                        unregisterReceiver(this);
                    }
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * The instance-level tvod and donation flags are read before the request and sent with it.
     * Progress is shown here, and every callback path hides it again.
     */
    public void downloadMedia(final Instance instance, User mLoggedUser, DownloadSource downloadSource, String mediaId, String downloadName) {
        InstanceInfo instanceConfig = EitvApplication.instanceInfo;
        final boolean tvodEnabled = instanceConfig.tvod_enabled;
        final boolean donationsEnabled = instanceConfig.donation_enabled;
        showProgress(true);
        HttpRequester.requestMedia(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                DialogHelper.showMessage(BaseActivity.this, instance, getString(R.string.download_media_unavailable));
                showProgress(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An unsuccessful HTTP status only hides progress and shows no message.
                if (!response.isSuccessful()) {
                    showProgress(false);
                    return;
                }
                if (response.body() instanceof GeneralMedia) {
                    GeneralMedia media = (GeneralMedia) response.body();
                    // The checks run in order, and the first that fails shows the unavailable
                    // message: downloads are disabled for the instance, the media allows neither
                    // app nor archive download, or the media has tvod enabled while tvod_user is
                    // false. Only when all of them pass is the download fragment shown with this
                    // media's info.
                    if (!EitvApplication.instanceInfo.app_download) {
                        DialogHelper.showMessage(BaseActivity.this, instance, getString(R.string.download_media_unavailable));
                    } else if (!media.info.app_download && !media.info.archive_download) {
                        DialogHelper.showMessage(BaseActivity.this, instance, getString(R.string.download_media_unavailable));
                    } else if (media.info.tvod_enabled && !media.info.tvod_user) {
                        DialogHelper.showMessage(BaseActivity.this, instance, getString(R.string.download_media_unavailable));
                    } else {
                        DownloadManager2.getInstance().init(instance, mLoggedUser);
                        DownloadFragment downloadFragment = new DownloadFragment();
                        downloadFragment.setInstance(instance);
                        downloadFragment.setUser(mLoggedUser);
                        downloadFragment.setDownloadSource(downloadSource);
                        downloadFragment.setMediaInfo(media.info);
                        showFragment(downloadFragment);
                    }
                    showProgress(false);
                } else {
                    showProgress(false);
                }
            }
        }, mediaId, downloadName, 1, tvodEnabled, donationsEnabled);
    }

    /**
     * Reads every entry in the shared file and tries to restore it as a notification. The class is
     * chosen by a substring of "type", tested in this order: "channel", then "notification", then
     * "achievement". A type that contains none of them is dropped without error.
     */
    public List<NotificationMessage> loadNotifications() {
        List<NotificationMessage> notifications = new LinkedList<>();
        SharedPreferences preferences = getSharedPreferences("aztvplay_shared_prefs", Context.MODE_PRIVATE);
        Map<String, ?> obj = preferences.getAll();
        for(String key : obj.keySet()) {
            String objValue = (String)obj.get(key);
            try {
                JSONObject jsonObj = new JSONObject(objValue);
                Gson gson = new Gson();
                String type = jsonObj.getString("type");
                if (type.contains("channel")) {
                    notifications.add(gson.fromJson(jsonObj.toString(), ChannelUpdateMessage.class));
                } else if (type.contains("notification")) {
                    notifications.add(gson.fromJson(jsonObj.toString(), CustomNotificationMessage.class));
                } else if (type.contains("achievement")) {
                    notifications.add(gson.fromJson(jsonObj.toString(), AchievementNotificationMessage.class));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Sorting runs again after each entry is processed, so the returned list ends up in
            // descending sent time, newest first.
            if (!notifications.isEmpty()) {
                Collections.sort(notifications, new Comparator<NotificationMessage>() {
                    @Override
                    public int compare(NotificationMessage x, NotificationMessage y) {
                        long xTimestamp = x.getSentTime();
                        long yTimestamp = y.getSentTime();
                        // Reversed comparison. For x sent at 200 and y at 100, y < x gives -1, so
                        // x comes before y. Equal times give 0, and Collections.sort is stable, so
                        // those keep their order.
                        return (yTimestamp <= xTimestamp) ? ((yTimestamp < xTimestamp) ? -1 : 0) : 1;
                    }
                });
            }
        }
        return notifications;
    }

    /**
     * Starts the user group screen with the full group info under request code 1000;
     * openUserGroupById sends only the id instead.
     */
    public void openUserGroup(UserGroupInfo userGroupInfo, Instance instance, User user) {
        Intent intent = new Intent(this, UserGroupActivity.class);
        intent.putExtra("userGroupInfo", userGroupInfo);
        intent.putExtra("user", user);
        startActivityForResult(intent, 1000);
        showProgress(false);
    }

    /**
     * Re-reads and re-parses the whole preferences file on every call. Entries that fail to parse
     * or have an unknown type are not counted.
     */
    public int countUnreadNotifications() {
        int count = 0;
        List<NotificationMessage> notifications = loadNotifications();
        for (NotificationMessage notification: notifications) {
            if (!notification.notificationWasRead()) {
                count++;
            }
        }
        return count;
    }

    public void openUserGroupById(String userGroupId, Instance instance, User user) {
        Intent intent = new Intent(this, UserGroupActivity.class);
        intent.putExtra("userGroupId", userGroupId);
        intent.putExtra("user", user);
        startActivityForResult(intent, 1000);
        showProgress(false);
    }

    /**
     * Opens the subscribe screen in user-configuration mode for the given group id, with the
     * change-card button enabled. Unlike most open* helpers, it does not touch progress.
     */
    public void openSubscribeForUserConfig(String userGroupId, Instance instance, User mLoggedUser) {
        Intent subscribeIntent = new Intent(this, SubscribeActivity.class);
        subscribeIntent.putExtra("user", mLoggedUser);
        subscribeIntent.putExtra("userGroupId", userGroupId);
        subscribeIntent.putExtra("showChangeCardButton", true);
        subscribeIntent.putExtra("isUserConfig", true);
        startActivityForResult(subscribeIntent, 1000);
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view in the window
     * has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void showUserGroupInfoList(UserGroupInfoList userGroupInfoList, Instance instance, User user, UserGroupListener listener) {
        UserGroupInfoListFragment userGroupInfoListFragment = new UserGroupInfoListFragment();
        userGroupInfoListFragment.setUserGroupInfoList(userGroupInfoList);
        userGroupInfoListFragment.setInstance(instance);
        userGroupInfoListFragment.setUser(user);
        userGroupInfoListFragment.setListener(listener);
        showFragment(userGroupInfoListFragment);
        showProgress(false);
    }

    /**
     * Fetches the user groups that can be subscribed to and shows them: picking a group opens it,
     * picking one of its plans opens its subscription.
     */
    public void showUserGroups(final SubscriptionPlansFragment listener, final User user) {
        showProgress(true);
        HttpRequester.requestUserGroupList(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // A body that is not a group list, including the null body of an error response,
                // hides progress and stops.
                if (!(response.body() instanceof UserGroupInfoList)) {
                    showProgress(false);
                    return;
                }
                // The instance comes from the application's current instance rather than from a
                // parameter; showUserGroupInfoList hides progress once the list is shown.
                showUserGroupInfoList((UserGroupInfoList) response.body(), EitvApplication.getInstance().getCurrentInstance(), user, new UserGroupListener() {
                    @Override
                    public void onUserGroupClick(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem planItem) {
                        // Both click handlers ignore the plan item and pass only the group id to
                        // the plans fragment.
                        listener.onUserGroupSelected(userGroupInfo.id);
                    }

                    @Override
                    public void onPlanClick(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem planItem) {
                        listener.onSubscribeClick(userGroupInfo.id);
                    }
                });
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                showProgress(false);
            }
        }, 1);
    }

    // Blocks touch input on the window while set.
    public void setKeepScreenOn(boolean isScreenOn) {
        if (isScreenOn) getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showSubscriptions(Subscriptions subscriptions, SubscriptionPlansFragment plansFragment, Instance instance, User user) {
        SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
        subscriptionsFragment.setInstance(instance);
        subscriptionsFragment.setSubscriptions(subscriptions);
        subscriptionsFragment.setPlansListener(plansFragment);
        subscriptionsFragment.setUser(user);
        showFragment(subscriptionsFragment);
        showProgress(false);
    }

    /**
     * Tears local state down in a fixed order: DRM, touch input blocked, loggingOut flag,
     * progress, device unregistration, fragments, image cache, crash-reporting user and parental
     * control permission. The reason then picks what follows. "signout" with an account change
     * opens login in create-account mode; "signout" otherwise asks the server to log out and
     * resets the session whatever the result; "app_members" opens the members screen. Any other
     * reason stops after the teardown.
     */
    public void logout(final User mLoggedUser, final boolean isChangingAccount, final String loggingOutReason) {
        EitvApplication.log(logTag + " - " + this.getClass().getSimpleName(), "logout");
        try {
            // A DRM error during teardown is swallowed so that logout carries on.
            PanaccessDrm.getInst().destroy();
            Log.i("EITV_ACTIVITY", "logout: Destroyed");
        } catch (DrmException e) {
        }
        setKeepScreenOn(true);
        loggingOut = true;
        showProgress(true);
        // Passes the logged user's id, or an empty string when there is no user, in which case
        // unregisterDevice only drops the topic subscription.
        unregisterDevice(mLoggedUser != null ? mLoggedUser.userInfo.id : "");
        clearFragments();
        ImageCache.clearMemory();
        FirebaseCrashlytics.getInstance().setUserId("");
        HttpRequester.revokeParentalControlPermission(null);
        if (loggingOutReason.equals("signout")) {
            if (isChangingAccount) {
                logoutAndOpenLogin(true, null, null, null);
            } else {
                HttpRequester.logout(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        // Failure and success both reset the session, so local state is cleared
                        // even when the server call fails.
                        resetSession();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        resetSession();
                    }
                });
            }
        }
        if (loggingOutReason.equals("app_members")) {
            startAppMembers(isChangingAccount, null, null, null);
        }
    }

    public void showTvOdList(TvOdInfoList tvodInfoList, TvOdFragment tvodListener, Instance instance, User user) {
        TvOdListFragment tvodInfoListFragment = new TvOdListFragment();
        tvodInfoListFragment.setInstance(instance);
        tvodInfoListFragment.setUser(user);
        tvodInfoListFragment.setTvOdInfoList(tvodInfoList);
        tvodInfoListFragment.setTvOdListener(tvodListener);
        showFragment(tvodInfoListFragment);
        showProgress(false);
    }

    /**
     * Drops the cookies and the crash-reporting user, then replaces the session handler with a
     * fresh one and asks it to check the session.
     */
    public void resetSession() {
        HttpRequester.cleanCookies();
        FirebaseCrashlytics.getInstance().setUserId("");
        sessionHandler = new SessionHandler(BaseActivity.this);
        sessionHandler.checkSession(true);
    }

    /**
     * Starts the web view screen for the URL under request code 6000 and leaves progress
     * unchanged.
     */
    public void openWebView(String url, Instance instance) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, 6000);
    }

    /**
     * Moves the push subscription from the "all" topic to "aztvplay". The server registration
     * happens only for a non-empty token, after HttpRequester is told to keep running calls.
     */
    public void registerDevice(String deviceToken) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("all");
        FirebaseMessaging.getInstance().subscribeToTopic("aztvplay");
        if (deviceToken != null && !deviceToken.isEmpty()) {
            HttpRequester.setKeepRunningCalls(true);
            HttpRequester.registerUserDevice(null, deviceToken);
        }
    }

    public void showHtmlFragment(String url, Instance instance, HtmlNavigationListener htmlNavigationListener, SwipeRefreshLayout refreshLayout) {
        WebViewFragment htmlFragment = new WebViewFragment();
        htmlFragment.setInstance(instance);
        htmlFragment.setUrl(url);
        htmlFragment.setListener(htmlNavigationListener);
        htmlFragment.setRefreshLayout(refreshLayout);
        showFragment(htmlFragment);
        showProgress(false);
    }

    /**
     * Removes every fragment the support manager holds, in a single transaction.
     * commitAllowingStateLoss lets this run even after the activity's state has been saved, as can
     * happen during logout; the removal is then not part of that saved state.
     */
    public void clearFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        for (Fragment fragment: fragmentList) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Writes the domain under HttpRequester's domain key, in the same file clearDomain removes it
     * from.
     */
    protected void saveDomain( String domain) {
        SharedPreferences prefs = getSharedPreferences("aztvplay_shared_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.contains(HttpRequester.domainKey)) {
            editor.putString(HttpRequester.domainKey, domain);
            editor.apply();
        } else {
            Gson gson = new Gson();
            String strDomain = gson.toJson(domain);
            editor.putString(HttpRequester.domainKey, strDomain);
        }
        editor.apply();
    }

    /**
     * Always unsubscribes from the "all" topic; the server call is made only for a non-empty id.
     */
    public void unregisterDevice(String deviceToken) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("all");
        if (deviceToken != null && !deviceToken.isEmpty()) {
            HttpRequester.setKeepRunningCalls(true);
            HttpRequester.unregisterUserDevice(null, deviceToken);
        }
    }

    /**
     * Stores the language in the static field before applying it, so later activities still retry
     * it even if applying fails here. The code is lowercased, so "PT" becomes "pt", and is set
     * both as the JVM default and on the base context's resources. A null value throws and is
     * caught here.
     */
    public void setLanguage(String lang) {
        try {
            language = lang;
            Resources res = getBaseContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            Locale locale = new Locale(lang.toLowerCase());
            Locale.setDefault(locale);
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the notification under its id, replacing any earlier one with that id.
     */
    public void storeNotification(NotificationMessage notification) {
       updateStoredNotification(this, notification, false);
    }

    /**
     * The dialog goes through showFragment like any other screen, with its instance, user and
     * callback set first.
     */
    public void showAccessCodeDialog(Instance instance, User user, DialogCallback dialogCallback) {
        AccessCodeDialog accessCodeDialog = new AccessCodeDialog();
        accessCodeDialog.setInstance(instance);
        accessCodeDialog.setUser(user);
        accessCodeDialog.setCallback(dialogCallback);
        showFragment(accessCodeDialog);
        showProgress(false);
    }

    /**
     * Subclasses show or hide their loading indicator; most helpers here call it with false once
     * their screen or activity has been started.
     */
    public abstract void showProgress(boolean show);

    /**
     * Destroys DRM and drops the session, then fetches instance info before opening the members
     * screen, so a successful fetch becomes the current instance first. A failed fetch or an
     * unexpected body still opens the screen, and this activity always finishes.
     */
    public void startAppMembers(boolean isChangingAccount, AccessCode accessCode, UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem selectedPlan) {
        try {
            PanaccessDrm.getInst().destroy();
            Log.i("EITV_ACTIVITY", "logout: Destroyed");
        } catch (DrmException e) {
        }
        HttpRequester.logout(null);
        HttpRequester.cleanCookies();
        Intent intent = new Intent(this, AppMembersActivity.class);
        intent.putExtra("create_account", isChangingAccount);
        intent.putExtra("accessCode", accessCode);
        intent.putExtra("userGroupInfo", userGroupInfo);
        intent.putExtra("selectedPlan", selectedPlan);
        // The intent is built before the request, so both callbacks launch the same one.
        HttpRequester.requestInstanceInfo(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                startActivity(intent);
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof Instance) {
                    Instance instanceWithInfo = (Instance) response.body();
                    EitvApplication.getInstance().setCurrentInstance(instanceWithInfo);
                }
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void onInstanceChanged(Instance instance) {

    }

    public void showCategoryInfo(CategoryInfoList categoryInfoList, Instance instance, User user, CategoryInfoListener listener) {
        CategoryInfoFragment categoryInfoFragment = new CategoryInfoFragment();
        categoryInfoFragment.setInstance(instance);
        categoryInfoFragment.setUser(user);
        categoryInfoFragment.setCategoryInfoList(categoryInfoList);
        categoryInfoFragment.setListener(listener);
        showFragment(categoryInfoFragment);
        showProgress(false);
    }

    /**
     * No user is passed to the category fragment, unlike most of the list screens here.
     */
    public void showCategory(Category category, Instance instance, MediaItemListener itemListener, CategoryClickListener listener) {
        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setCategory(category);
        categoryFragment.setInstance(instance);
        categoryFragment.setItemListener(itemListener);
        categoryFragment.setCategoryClickListener(listener);
        showFragment(categoryFragment);
        showProgress(false);
    }

    public void showChannel(Channel channel, boolean hasAccess, Instance instance, User mLoggedUser, MediaItemListener mediaItemListener, HtmlNavigationListener htmlNavigationListener, ChannelItemListener channelItemListener, UserGroupInfo userGroupInfo) {
        ChannelDetailFragment channelDetailFragment = new ChannelDetailFragment();
        channelDetailFragment.setChannel(channel);
        channelDetailFragment.setInstance(instance);
        channelDetailFragment.setUser(mLoggedUser);
        channelDetailFragment.setMediaItemListener(mediaItemListener);
        channelDetailFragment.setHtmlCallback(htmlNavigationListener);
        channelDetailFragment.setChannelItemListener(channelItemListener);
        channelDetailFragment.setHasAccess(hasAccess);
        channelDetailFragment.setUserGroupInfo(userGroupInfo);
        showFragment(channelDetailFragment);
        showProgress(false);
    }

    /**
     * Fills the channel list screen from channel infos that are already loaded; showChannelList
     * fills the same screen from bare channel ids.
     */
    public void showChannelInfoList(ChannelInfoList channelInfoList, Instance instance, User user, ChannelItemListener channelItemListener, boolean channelNavigation) {
        ChannelListFragment channelListFragment = new ChannelListFragment();
        channelListFragment.setInstance(instance);
        channelListFragment.setUser(user);
        channelListFragment.setChannelItemListener(channelItemListener);
        channelListFragment.setChannelInfoList(channelInfoList);
        channelListFragment.setChannelNavigation(channelNavigation);
        showFragment(channelListFragment);
        showProgress(false);
    }

    public void showChannelList(List<String> channelIds, Instance instance, User user, ChannelItemListener channelItemListener, boolean channelNavigation) {
        ChannelListFragment channelListFragment = new ChannelListFragment();
        channelListFragment.setInstance(instance);
        channelListFragment.setUser(user);
        channelListFragment.setChannelItemListener(channelItemListener);
        channelListFragment.setChannelIds(channelIds);
        channelListFragment.setChannelNavigation(channelNavigation);
        showFragment(channelListFragment);
        showProgress(false);
    }

    public void showCommunities(CommunityInfoList communityInfoList, Instance mInstance, User mLoggedUser, CommunityListener communityListener) {
        Log.d("MAIN ACTIVITY", "showCommunitiesList: ");
        CommunityListFragment communityListFragment = new CommunityListFragment();
        communityListFragment.setInstance(mInstance);
        communityListFragment.setUser(mLoggedUser);
        communityListFragment.setCommunityListener(communityListener);
        communityListFragment.setCommunityInfoList(communityInfoList);
        showFragment(communityListFragment);
        showProgress(false);
    }

    /**
     * Shows a dialog whose confirm action finishes this activity.
     */
    public void showDialogAndFinish(final Instance instance, String error, String message) {
        DialogHelper.showDialog(BaseActivity.this, instance, error, message, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, null,false,false);
    }

    public void showSocialLogin(SocialUserData socialUserData, SocialLoginListener loginListener, Instance mInstance, User mLoggedUser) {
        SocialLoginFragment socialLoginFragment = new SocialLoginFragment();
        socialLoginFragment.setSocialUserData(socialUserData);
        socialLoginFragment.setLoginListener(loginListener);
        socialLoginFragment.setInstance(mInstance);
        socialLoginFragment.setUser(mLoggedUser);
        showFragment(socialLoginFragment);
        showProgress(false);
    }

    /**
     * Passes the program and its channel id to the player. Request code 3000 is used by every
     * player launch in this class.
     */
    public void openPlayer(ProgramInfo programInfo, Instance instance, User user) {
        Intent intent = new Intent(this, EitvPlayerActivity.class);
        intent.putExtra("user_info", user);
        intent.putExtra("program_info", programInfo);
        intent.putExtra("channel_id", programInfo.channel_id);
        startActivityForResult(intent, 3000);
        showProgress(false);
    }

    @Override
    public void onLoadingFinished() {
    }

    @Override
    public void onConnectionError() {

    }

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onRefreshRequested() {

    }

    /**
     * An expired session sends the user to login, not in create-account mode.
     */
    @Override
    public void onSessionExpired() {
        logoutAndOpenLogin(false, null, null, null);
    }

    /** Shows the message in an error dialog that leaves the screen open. */
    public void showError(String message) {
        DialogHelper.showErrorMessage(this, EitvApplication.getInstance().getCurrentInstance(), message);
    }

    /**
     * Unlike showError, dismissing this dialog finishes the activity.
     */
    public void showErrorDialog(final Instance instance, String msg) {
        DialogHelper.showErrorMessage(this, instance, msg, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    public void showDefaultMedia(DefaultMediaList mediaList, Instance instance, MediaItemListener itemListener) {
        GeneralMediaListFragment mediaListFragment = new GeneralMediaListFragment();
        mediaListFragment.setMediaList(mediaList);
        mediaListFragment.setInstance(instance);
        mediaListFragment.setItemListener(itemListener);
        showFragment(mediaListFragment);
        showProgress(false);
    }

    public void showHome(Home home, Instance instance, User user, MediaItemListener mediaItemListener, ChannelItemListener channelItemListener, UserGroupListener userGroupListener) {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setInstance(instance);
        homeFragment.setUser(user);
        homeFragment.setMediaItemListener(mediaItemListener);
        homeFragment.setChannelItemListener(channelItemListener);
        homeFragment.setUserGroupListener(userGroupListener);
        homeFragment.setHome(home);
        showFragment(homeFragment);
        showProgress(false);
    }

    public void showLeaderboards(Leaderboards leaderboards, Instance mInstance) {
        LeaderboardsFragment leaderboardsFragment = new LeaderboardsFragment();
        leaderboardsFragment.setInstance(mInstance);
        leaderboardsFragment.setLeaderboards(leaderboards);
        showFragment(leaderboardsFragment);
        showProgress(false);
    }

    /**
     * Opens the live player for the channel with the multi-EPG and component extras set; the
     * channel's id is sent under the "channel_name" key.
     */
    public void openChannelPlayer(Channel channel, Instance instance, User user) {
        Intent intent = new Intent(this, EitvPlayerActivity.class);
        intent.putExtra("user_info", user);
        intent.putExtra("multiEpgEnabled", true);
        intent.putExtra("component", true);
        intent.putExtra("channel_name", channel.channelInfo.id);
        startActivityForResult(intent, 3000);
        showProgress(false);
    }

    /**
     * Follows the same pattern as startAppMembers but opens the login screen. It also clears the
     * crash-reporting user, does not touch DRM, and carries along any access code, group and plan
     * it is given.
     */
    public void logoutAndOpenLogin(boolean createAccount, AccessCode accessCode, UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem selectedPlan) {
        HttpRequester.logout(null);
        HttpRequester.cleanCookies();
        FirebaseCrashlytics.getInstance().setUserId("");
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        intent.putExtra("create_account", createAccount);
        intent.putExtra("accessCode", accessCode);
        intent.putExtra("userGroupInfo", userGroupInfo);
        intent.putExtra("selectedPlan", selectedPlan);
        HttpRequester.requestInstanceInfo(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                startActivity(intent);
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof Instance) {
                    Instance instanceWithInfo = (Instance) response.body();
                    EitvApplication.getInstance().setCurrentInstance(instanceWithInfo);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The player receives only the media info, under request code 3000.
     */
    public void playMedia(GeneralMediaInfo mediaInfo, Instance instance, User user) {
        Intent intent = new Intent(this, EitvPlayerActivity.class);
        intent.putExtra("media_info", mediaInfo);
        startActivityForResult(intent, 3000);
        showProgress(false);
    }

    /**
     * Starts the player in online mode with multi-EPG enabled and no specific media or channel.
     */
    public void playOnline(Instance instance, User user) {
        Intent intent = new Intent(this, EitvPlayerActivity.class);
        intent.putExtra("user_info", user);
        intent.putExtra("offline", false);
        intent.putExtra("multiEpgEnabled", true);
        startActivityForResult(intent, 3000);
        showProgress(false);
    }

    /**
     * Confirming the dialog logs out and opens login, passing the access code, group and plan
     * along.
     */
    public void showLoginDialog(Instance instance, String msgTitle, String message, AccessCode accessCode, UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem selectedPlan) {
        DialogHelper.showTitledMessage(BaseActivity.this, instance, msgTitle, message, new Runnable() {
            @Override
            public void run() {
                logoutAndOpenLogin(false, accessCode, userGroupInfo, selectedPlan);
            }
        });
    }

    /**
     * Records the new orientation before reapplying the system bar and toolbar visibility that
     * depend on it.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        orientation = config.orientation;
        updateSystemUiVisibility();
    }

    /**
     * When the system recreates the activity from saved state, it launches the splash screen and
     * terminates the process instead of restoring, so a restart goes through the splash flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EitvApplication.log(logTag + " - " + this.getClass().getSimpleName(), "onCreate");
        if (savedInstanceState != null) {
            try {
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TAG", "onCreate: Teste");
            }
        }
        // Reapplies a language chosen earlier in this process.
        if (language != null && !language.isEmpty()) {
            setLanguage(language);
        }
        decorView = getWindow().getDecorView();
        decorView.getSystemUiVisibility();
        // Hardware acceleration is requested unless CryptoUtils reports that it should be off for
        // this device.
        if (!CryptoUtils.shouldDisableHardwareAcceleration(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Frees cached images and cancels any request a subclass stored in pendingCall.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        EitvApplication.log(logTag + " - " + this.getClass().getSimpleName(), "onDestroy");
        ImageCache.clearMemory();
        if (pendingCall != null) pendingCall.cancel();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        this.toolbar = toolbar;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Registers this activity with HttpRequester as its cookies cleanup listener on every resume.
     */
    @Override
    protected void onResume() {

        super.onResume();

        HttpRequester.setCookiesCleanupListener(this);

    }

    /**
     * Copies the launch intent's extras into the saved state before the framework adds its own
     * entries.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle currentTypeBundle = this.getIntent().getExtras();
        if (currentTypeBundle != null) {
            outState.putAll(currentTypeBundle);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Logs out and opens login in create-account mode.
     */
    public void logoutToLogin() {
        logoutAndOpenLogin(true, null, null, null);
    }

    /**
     * Loads the stored notifications, newest first, and gives them to the notifications screen.
     */
    public void showNotifications(Instance instance, User user, NotificationListener notificationListener) {
        NotificationsFragment notificationsFragment = new NotificationsFragment();
        notificationsFragment.setInstance(instance);
        notificationsFragment.setUser(user);
        notificationsFragment.setNotifications(loadNotifications());
        notificationsFragment.setNotificationListener(notificationListener);
        showFragment(notificationsFragment);
        showProgress(false);
    }

    /**
     * Points the media's thumbnail at the local file when one exists. Archives are opened from app
     * storage with an external viewer; every other type goes to the player in offline mode.
     */
    public void openDownload(DownloadInfo downloadInfo, Instance instance, User user) {
        GeneralMediaInfo mediaInfo = downloadInfo.mediaInfo;
        File nativeFile = DownloadManager2.getInstance().getThumbnailFile(downloadInfo);
        if (nativeFile != null) {
            // This changes the media info held by downloadInfo itself, since mediaInfo is the same
            // object.
            mediaInfo.thumb_url = nativeFile.toString();
        }
        // Folder names are the hashes of the user id and the media id.
        String userFolder = CryptoUtils.hash(user.userInfo.id);
        String mediaFolder = CryptoUtils.hash(mediaInfo.id);
        if (mediaInfo.type.equals("archive")) {
            // For example, collection "books", id "b7" and sub type "pdf" give
            // <userHash>/downloads/books/<mediaHash>/b7.pdf under the app's files directory, and
            // the MIME type built below ends in "/pdf".
            String path = String.format(Locale.getDefault(), "%s/%s/%s/%s/%s.%s",
                    userFolder,
                    "downloads",
                    mediaInfo.collection,
                    mediaFolder,
                    mediaInfo.id,
                    mediaInfo.media_file_sub_type);
            File externalFile = new File(getFilesDir(), path);
            // FileProvider turns the private file into a content URI under the package's
            // ".provider" authority, and the grant flags let the receiving app read it.
            Uri fileUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", externalFile);
            String mimeType = String.format(Locale.getDefault(), "%s/%s", mediaInfo.media_file_type, mediaInfo.media_file_sub_type);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            }
            PackageManager packageManager = getPackageManager();
            // Probes for apps that handle this MIME type. If there are none, a chooser is shown
            // instead, and any launch failure appears in an error dialog that finishes this
            // activity. If there is one, the view intent is started directly without a try.
            Intent testIntent = new Intent(Intent.ACTION_VIEW);
            testIntent.setType(String.format("%s/%s", mediaInfo.media_file_type, mediaInfo.media_file_sub_type));
            List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() == 0) {
                Intent openAsIntent = Intent.createChooser(intent, getString(R.string.open_file));
                try {
                    startActivity(openAsIntent);
                } catch (Exception e) {
                    showErrorDialog(instance, e.getMessage());
                }
            } else {
                startActivity(intent);
            }
        } else {
            Intent playerIntent = new Intent(this, EitvPlayerActivity.class);
            playerIntent.putExtra("media_info", mediaInfo);
            playerIntent.putExtra("offline", true);
            startActivityForResult(playerIntent, 3000);
        }
        showProgress(false);
    }

    public void showSettings(Instance instance) {
        BaseFragment settingsFragment = new SettingsFragment();
        settingsFragment.setInstance(instance);
        showFragment(settingsFragment);
        showProgress(false);
    }

    /**
     * Opens the QR code screen and finishes this activity, so going back does not return here.
     */
    public void openQrCode() {
        Intent qrCodeIntent = new Intent(this, QrCodeActivity.class);
        startActivity(qrCodeIntent);
        finish();
    }

    /**
     * The quiz object is handed over through QuizActivity's static field rather than the intent,
     * so it is set before the activity starts and stays there until the next quiz launch replaces
     * it.
     */
    public void openQuiz(Instance instance, User user, String selectedQuizId, QuizMedia selectedQuiz, Serializable userObject, boolean closeAfterAnswer) {
        Intent quizIntent = new Intent(this, QuizActivity.class);
        quizIntent.putExtra("quiz_id", selectedQuizId);
        quizIntent.putExtra("userObj", userObject);
        quizIntent.putExtra("closeAfterAnswer", closeAfterAnswer);
        QuizActivity.selectedQuiz = selectedQuiz;
        startActivityForResult(quizIntent, 5000);
        showProgress(false);
    }

    /**
     * Walks the view tree depth-first. It releases images held by ImageViews through ImageCache,
     * then empties each group and clears the backgrounds. A null view is ignored.
     */
    public void unbindDrawables(View view) {
        if (view == null) return;
        if (view instanceof ImageView) {
            ImageCache.release((ImageView)view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup)view).getChildAt(i));
            }
            // removeAllViews throws for some groups, such as AdapterView; that failure is ignored
            // so the walk can go on.
            try {
                ((ViewGroup)view).removeAllViews();
            } catch (Exception ignored) {}
           view.setBackgroundResource(0);
        }
        view.setBackground(null);
    }

    public void showSearch(Instance instance, SearchQuery searchQuery, Search search, MediaItemListener itemListener) {
        SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
        searchResultsFragment.setInstance(instance);
        searchResultsFragment.setSearchQuery(searchQuery);
        searchResultsFragment.setSearchResult(search);
        searchResultsFragment.setItemListener(itemListener);
        showFragment(searchResultsFragment);
        showProgress(false);
    }

    /**
     * Starts the sub channel player with the sub channel and the optional selected media, under
     * request code 3000.
     */
    public void openSubChannelPlayer(SubChannel subChannel, Instance instance, User user, GeneralMediaInfo mediaInfo, boolean isAdult) {
        Intent intent = new Intent(this, SubChannelPlayerActivity.class);
        intent.putExtra("sub_channel", subChannel);
        intent.putExtra("selected_media", mediaInfo);
        startActivityForResult(intent, 3000);
        showProgress(false);
    }

    public void openSubChannel(SubChannel subChannel, Instance instance, User user, MediaItemListener listener) {
        // When the instance enables sub channel navigation, it goes straight to the player with no
        // selected media; otherwise it shows the list of the sub channel's items.
        if (EitvApplication.instanceInfo.subchannel_navigation) {
            openSubChannelPlayer(subChannel, instance, user, null, false);
        } else {
            SubChannelListFragment extrasListFragment = new SubChannelListFragment();
            extrasListFragment.setSubChannel(subChannel);
            extrasListFragment.setItemListener(listener);
            extrasListFragment.setInstance(instance);
            showFragment(extrasListFragment);
        }
        showProgress(false);
    }

    /**
     * Without a user, a warning dialog leads to login carrying the chosen group and plan. With
     * one, the subscribe screen opens under request code 1000 and is told whether to reload on
     * back.
     */
    public void openSubscribeFlow(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem selectedPlan, Instance instance, User mLoggedUser, boolean mustReloadOnBack) {
        if (mLoggedUser == null) {   // User is NOT logged
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    logoutAndOpenLogin(false, null, userGroupInfo, selectedPlan);
                }
            };
            DialogHelper.showTitledMessage(this, instance, "",  getString(R.string.need_login_warning), run);
        } else {   // User is logged, go to subscription
            Intent subscribeIntent = new Intent(this, SubscribeActivity.class);
            subscribeIntent.putExtra("user", mLoggedUser);
            subscribeIntent.putExtra("userGroupInfo", userGroupInfo);
            subscribeIntent.putExtra("selectedPlan", selectedPlan);
            subscribeIntent.putExtra("mustReloadOnBack", mustReloadOnBack);
            startActivityForResult(subscribeIntent, 1000);
        }
    }

    /**
     * Starts the subscribe screen for a tvod item by its id, under request code 2000 like
     * openSubscribeForMedia.
     */
    public void openTvodSubscribe(String tvodId, Instance instance, User user) {
        Intent subscribeIntent = new Intent(this, SubscribeActivity.class);
        subscribeIntent.putExtra("user", user);
        subscribeIntent.putExtra("tvodId", tvodId);
        startActivityForResult(subscribeIntent, 2000);
        showProgress(false);
    }
}
