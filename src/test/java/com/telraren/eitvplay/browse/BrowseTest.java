/*
 * Drives MainActivity under Robolectric against the test server. Each test logs in, builds the
 * activity, switches screens through the menu and waits for server text to appear in the fragment
 * shown in main_container. Taps go to the nearest ancestor of a matching text view that has a
 * click listener. Screens opened for a result are read back from the shadow activity's started
 * intents. Every wait goes through AppTestCase.await, so a missing text fails after 20 s instead
 * of hanging.
 */
package com.telraren.eitvplay.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvplay.AppTestCase;
import com.telraren.eitvplay.player.EitvPlayerActivity;
import com.telraren.eitvplay.screens.category.CategoryFragment;
import com.telraren.eitvplay.screens.category.CategoryInfoFragment;
import com.telraren.eitvplay.screens.channel.ChannelDetailFragment;
import com.telraren.eitvplay.screens.channel.ChannelListFragment;
import com.telraren.eitvplay.screens.community.CommunityListFragment;
import com.telraren.eitvplay.screens.notification.NotificationsFragment;
import com.telraren.eitvplay.screens.usergroup.UserGroupInfoListFragment;
import com.telraren.eitvplay.settings.SettingsFragment;
import com.telraren.eitvplay.userinterface.activities.MainActivity;
import com.telraren.eitvplay.userinterface.activities.UserGroupActivity;
import com.telraren.eitvplay.userinterface.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The browsing screens reached from the main screen: each shows the server's items for it, and a
 * tapped item opens what it is.
 */
public class BrowseTest extends AppTestCase {

    /**
     * Set by openMain, or directly by a test that must not wait for the home; shown() reads it.
     */
    private MainActivity main;

    /**
     * The fragment currently in the main container, or null before one is added.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void openMain() {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the home fragment keeps it from replacing a screen that a later menu choice
        // opens.
        await(() -> shown() instanceof HomeFragment);
    }

    private void openMenu(int menuItem, Class<?> screen) {
        // clickMenuItem delivers the selection as the options menu would, and the wait ends once
        // the container holds an instance of the screen's class.
        shadowOf(main).clickMenuItem(menuItem);
        await(() -> screen.isInstance(shown()));
    }

    private void awaitText(String... texts) {
        for (String text : texts) {
            // Each text is awaited in turn and searched only among the shown views of the current
            // fragment's tree.
            await(() -> find(shown().getView(), text) != null);
        }
    }

    /** Clicks the row that holds the text. */
    private void tap(String text) {
        awaitText(text);
        View view = find(shown().getView(), text);
        // Rows can keep the listener on a container rather than on the text view, so the search
        // climbs parents until one has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The screens open for a result. */
    private Intent awaitStarted() {
        // Polls the shadow's queue without consuming it, then takes the entry so that the next
        // call sees the following start.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void homeShowsItsMediaAndChannelsAndATappedMediaPlays() {
        openMain();
        awaitText("Ocean Life", "TV Aurora");

        tap("Ocean Life");
        Intent player = awaitStarted();
        // The player is started with the tapped media in its media_info extra as a
        // GeneralMediaInfo, here id v1.
        assertEquals(EitvPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("v1", ((GeneralMediaInfo) player.getSerializableExtra("media_info")).id);
    }

    @Test
    public void theHomeListsMoreThanItsFeaturedRowAndPagesOnToAUserGroupThatOpens() {
        openMain();
        awaitText("Live Concert", "Nature Course");
        View loadMore = shown().getView().findViewById(R.id.general_media_list_load_more_btn);
        // The load-more button shows only after the first page is in the list.
        await(loadMore::isShown);
        loadMore.performClick();
        // no second tap can ask for the same page before the reply
        assertFalse(loadMore.isShown());
        awaitText("Family");
        RecyclerView medias = shown().getView().findViewById(R.id.general_media_list_recyclerview);
        // Once the next page arrives, the list holds five items in total.
        assertEquals(5, medias.getAdapter().getItemCount());

        tap("Family");
        assertEquals(UserGroupActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aScreenChosenWhileTheHomeLoadsIsNotReplacedByIt() throws InterruptedException {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settings is chosen without waiting for the home, so the home's load is still in flight.
        openMenu(R.id.menu_settings, SettingsFragment.class);
        // The real sleep lets the server reply on its own thread, and idling the main looper then
        // runs what the reply posts; settings must still be the shown screen afterwards.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof SettingsFragment);
    }

    @Test
    public void categoriesListThoseWithMediaAndACategoryShowsItsMedia() {
        openMain();
        openMenu(R.id.menu_categories, CategoryInfoFragment.class);
        awaitText("Nature", "Horror");
        // A category without media, here Kids, is left out of the list.
        assertEquals(null, find(shown().getView(), "Kids"));

        tap("Nature");
        await(() -> shown() instanceof CategoryFragment);
        awaitText("Ocean Life", "Mountain Trails", "Morning Podcast");
    }

    @Test
    public void aRestrictedChannelOpensItsScreenWithTheNotice() {
        openMain();
        openMenu(R.id.menu_channels, ChannelListFragment.class);
        awaitText("TV Aurora");

        // Premium Sports is the restricted channel: its detail screen shows the restricted notice
        // and hides the watch button.
        tap("Premium Sports");
        await(() -> shown() instanceof ChannelDetailFragment);
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.channel_detail_restricted).getVisibility());
        assertEquals(View.GONE, shown().getView().findViewById(R.id.channel_detail_watch).getVisibility());
    }

    @Test
    public void communitiesListTheCommunities() {
        openMain();
        openMenu(R.id.menu_communities, CommunityListFragment.class);
        awaitText("Ocean Lovers", "Film Club");
    }

    @Test
    public void userGroupsListTheGroupsAndATappedOneOpens() {
        openMain();
        openMenu(R.id.menu_user_groups, UserGroupInfoListFragment.class);
        awaitText("Family");

        // Family is awaited as proof that the list loaded; tapping Premium opens UserGroupActivity
        // for a result.
        tap("Premium");
        assertEquals(UserGroupActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aPushShowsInTheNotificationsUnreadOpensItsChannelARemovedOneIsGone() throws Exception {
        openMain();
        // Delivered as the host does: to the service the manifest names for messaging events.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(main.getPackageName());
        // Resolving the intent finds the messaging service declared in the manifest, so the test
        // does not name its class; Robolectric builds and creates it, and it is given the push as
        // a RemoteMessage.
        String service = main.getPackageManager().resolveService(event, 0).serviceInfo.name;
        Bundle push = new Bundle();
        push.putString("notificationId", "n1");
        push.putString("type", "channel_update");
        push.putString("title", "New on TV Aurora");
        push.putString("channelId", "ch1");
        ((FirebaseMessagingService) Robolectric.buildService(Class.forName(service).asSubclass(Service.class)).create().get())
                .onMessageReceived(new RemoteMessage(push));
        // The received push must leave exactly one unread notification in the main screen's count.
        assertEquals(1, main.countUnreadNotifications());
        openMenu(R.id.menu_notifications, NotificationsFragment.class);

        tap("New on TV Aurora");
        // Opening the notification marks it read and starts the channel screen with ch1 as
        // channel_name.
        assertEquals(0, main.countUnreadNotifications());
        assertEquals("ch1", awaitStarted().getStringExtra("channel_name"));

        // Remove deletes the notification from storage, which leaves the saved list empty.
        tap("Remove");
        assertTrue(main.loadNotifications().isEmpty());
    }

    @Test
    public void settingsShowTheVersion() {
        openMain();
        openMenu(R.id.menu_settings, SettingsFragment.class);
        // The version shown is the one AppTestCase passes to HttpRequester.init, test.
        awaitText("App version: test");
    }
}
