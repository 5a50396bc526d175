/*
 * Drives the profile screen and the user-group screen under Robolectric against the test API
 * server, checking which rows they render and which activities or dialogs their clicks lead to.
 * Each test either logs in or runs a session check as a visitor, builds the activity from an
 * intent, and waits for a known text in the view tree before it clicks anything. The helpers find
 * a view by its text and climb to the ancestor that holds the click listener. Started activities
 * are read off the shadow activity rather than launched, and are built by hand only when a test
 * follows them. The failure tests stop the server and expect the general failure dialog with the
 * spinner hidden.
 */
package com.telraren.eitvplay.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.server.ApiServer;
import com.telraren.eitvplay.AppTestCase;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.player.EitvPlayerActivity;
import com.telraren.eitvplay.player.SubChannelPlayerActivity;
import com.telraren.eitvplay.screens.category.CategoryFragment;
import com.telraren.eitvplay.userinterface.activities.SubscribeActivity;
import com.telraren.eitvplay.userinterface.activities.UserConfigActivity;
import com.telraren.eitvplay.userinterface.activities.UserGroupActivity;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.util.SessionHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile (UserConfigActivity) and one user group (UserGroupActivity), against the API
 * server's replacement.
 */
public class ProfileTest extends AppTestCase {

    /** Opens a user group by its id, as BaseActivity.openUserGroupById does. */
    private UserGroupActivity openGroup(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGroupActivity.class);
        // The group screen is chosen by this extra; the tests use "ug1" and "ug2" as groups the
        // server returns and "ug9" as one it does not.
        intent.putExtra("userGroupId", id);
        // Carries whatever user is current, so the same helper opens the group both for a visitor
        // and after a login.
        intent.putExtra("user", EitvApplication.currentUser);
        UserGroupActivity activity = Robolectric.buildActivity(UserGroupActivity.class, intent).setup().get();
        // The "monthly" plan row is the signal that the group's data has arrived and been bound,
        // so callers can look for other rows right away.
        await(() -> text(activity, "monthly") != null);
        return activity;
    }

    private UserConfigActivity openProfile() {
        // The third argument is the display name the helper waits for as proof the profile has
        // loaded.
        return openProfile(ApiServer.TEST_LOGIN, ApiServer.TEST_PASSWORD, "Ana Souza");
    }

    private UserConfigActivity openProfile(String login, String password, String name) {
        // The session is opened before the activity is built, so the activity starts with that
        // user in place.
        logIn(login, password);
        UserConfigActivity activity = Robolectric.buildActivity(UserConfigActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserConfigActivity.class)).setup().get();
        await(() -> text(activity, name) != null);
        return activity;
    }

    /** The shown view whose text is the given one, or null. */
    private static TextView text(Activity activity, String text) {
        // Searches the activity's own window only, so text in a dialog, which has its own window,
        // is not found here.
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the row holding the text. */
    private static void clickRow(Activity activity, String text) {
        // The text must be on screen, and some ancestor must have a click listener; otherwise the
        // climb below throws.
        View view = text(activity, text);
        // The text usually sits in a child TextView with no listener of its own, so the loop walks
        // up to the clickable row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void groupShowsItsPlansMediaAndChannels() {
        // Runs a session check without logging in, so the group opens as a visitor; the instance
        // info is awaited because the group screen reads it.
        new SessionHandler(null).checkSession(true);
        await(() -> EitvApplication.instanceInfo != null);
        UserGroupActivity activity = openGroup("ug1");
        // Each item is asserted on its own with its name as the message, so a failure reports
        // which row is missing.
        for (String item : new String[]{"monthly", "yearly", "Premiere Film", "Night Watch", "Members Briefing", "Premium Sports"}) {
            assertNotNull(item, text(activity, item));
        }
        // The list title shows the group's name, and it must be visible, not just present in the
        // layout.
        TextView title = activity.findViewById(R.id.profile_list_title);
        assertNotNull(title);
        assertTrue(title.isShown());
        assertEquals("Premium", title.getText().toString());
    }

    @Test
    public void privateMediaAsksVisitorToLogInAndPlaysForUser() {
        new SessionHandler(null).checkSession(true);
        await(() -> EitvApplication.instanceInfo != null);
        UserGroupActivity visitor = openGroup("ug1");
        clickRow(visitor, "Members Briefing");
        // For a visitor, the private row raises the need-login dialog and starts no activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(visitor.getString(R.string.need_login), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(visitor).getNextStartedActivity());

        logIn();
        // A new group screen is opened so that its rows are bound for the logged-in user.
        UserGroupActivity user = openGroup("ug1");
        clickRow(user, "Members Briefing");
        Intent play = shadowOf(user).getNextStartedActivity();
        assertEquals(EitvPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the media object itself as a serializable extra, and its id identifies
        // which row was played.
        assertEquals("v3", ((GeneralMediaInfo) play.getSerializableExtra("media_info")).id);
    }

    @Test
    public void aGroupsOnDemandChannelOpensAndItsSubChannelPlays() {
        logIn();
        UserGroupActivity group = openGroup("ug2");
        // The channel's sub-channels load into the same screen, which is why the next row is
        // awaited on this activity.
        clickRow(group, "Nature Channel");
        await(() -> text(group, "Best of Nature") != null);
        clickRow(group, "Best of Nature");
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda stores it in a one-element
        // array (a lambda may only capture effectively final locals) instead of fetching it a
        // second time.
        await(() -> (started[0] = shadowOf(group).getNextStartedActivity()) != null);
        assertEquals(SubChannelPlayerActivity.class.getName(), started[0].getComponent().getClassName());
        // The sub-channel player is built from the captured intent to check what it plays first.
        SubChannelPlayerActivity player = Robolectric.buildActivity(SubChannelPlayerActivity.class, started[0]).setup().get();
        // It plays the sub-channel's first media, and the sub-channel's list stays.
        await(() -> find(player.findViewById(R.id.eitv_player_media_info_container), "Ocean Life") != null);
        assertNotNull(find(player.findViewById(R.id.eitv_player_media_related_content), "Mountain Trails"));
    }

    @Test
    public void aGroupsCategoryShowsItsMedia() {
        logIn();
        UserGroupActivity group = openGroup("ug2");
        clickRow(group, "Nature");
        // The category row swaps in a CategoryFragment, whose media arrive afterwards.
        await(() -> group.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CategoryFragment));
        await(() -> text(group, "Ocean Life") != null);
    }

    @Test
    public void planOpensSubscribeWithGroupAndPlan() {
        logIn();
        UserGroupActivity activity = openGroup("ug1");
        ((View) text(activity, "monthly").getParent().getParent()).findViewById(R.id.profile_item_button).performClick();
        Intent subscribe = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        // Both the group and the chosen plan travel as serializable extras.
        assertEquals("ug1", ((UserGroupInfo) subscribe.getSerializableExtra("userGroupInfo")).id);
        assertEquals("monthly", ((UserGroupInfo.PlanItem) subscribe.getSerializableExtra("selectedPlan")).name);
    }

    @Test
    public void aRequestThatFailsEndsTheSpinnerWithAMessage() {
        UserConfigActivity profile = openProfile();
        // Both screens are opened while the server still runs, so only the clicks after the stop
        // meet a failed request.
        UserGroupActivity group = openGroup("ug2");
        server.stop();
        profile.findViewById(R.id.user_plans_layout).performClick();
        awaitFailureShown(profile, R.id.profile_progressbar);
        // After the dismissal the latest dialog is no longer showing, so the second wait can only
        // pass on the dialog the group screen raises.
        ShadowDialog.getLatestDialog().dismiss();
        clickRow(group, "Nature");
        awaitFailureShown(group, R.id.user_group_progress);
    }

    @Test
    public void aGroupTheServerDoesNotKnowEndsTheSpinnerWithAMessage() {
        logIn();
        // No user extra is passed, and the group id is one the server does not return.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGroupActivity.class).putExtra("userGroupId", "ug9");
        awaitFailureShown(Robolectric.buildActivity(UserGroupActivity.class, intent).setup().get(), R.id.user_group_progress);
    }

    /** The general failure message shows, and the progress is gone. */
    private static void awaitFailureShown(Activity activity, int progress) {
        // The latest dialog must both be showing and carry the general failure message, so an
        // earlier or dismissed dialog does not end the wait.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && activity.getString(R.string.general_fail_message).equals(messageOf(ShadowDialog.getLatestDialog())));
        assertEquals(View.GONE, activity.findViewById(progress).getVisibility());
    }

    @Test
    public void profileShowsNamePointsRankAndTheUsersRows() {
        UserConfigActivity activity = openProfile();
        // Points, rank and the user's menu rows are all read from the profile's main view.
        for (String item : new String[]{"60 points", "#2", "Channels", "Leaderboard"}) {
            assertNotNull(item, text(activity, item));
        }
    }

    @Test
    public void profileListsShowTheServersItems() {
        UserConfigActivity activity = openProfile();
        activity.findViewById(R.id.user_plans_layout).performClick();
        await(() -> text(activity, "Premium") != null);
        // Each list replaces the profile content, so back is pressed to show the row buttons again
        // before the next click.
        back(activity);
        activity.findViewById(R.id.user_tvods_layout).performClick();
        await(() -> text(activity, "Premiere Film") != null);
        back(activity);
        activity.findViewById(R.id.user_donations_layout).performClick();
        await(() -> text(activity, "Live Concert") != null && text(activity, "Nature Course") != null);
        back(activity);
        activity.findViewById(R.id.user_leaderboards_layout).performClick();
        // Leaderboard rows join the rank and the name into a single text.
        await(() -> text(activity, "#1 Carla Dias") != null && text(activity, "#2 Ana Souza") != null);
        back(activity);
        activity.findViewById(R.id.user_channels_layout).performClick();
        await(() -> text(activity, "TV Aurora") != null);
        back(activity);
        activity.findViewById(R.id.user_achievements_layout).performClick();
        await(() -> text(activity, "First Steps") != null && text(activity, "Quiz Master") != null);
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void aDonationRowScrolledIntoViewShowsOnlyItsOwnStatus() {
        UserConfigActivity activity = openProfile();
        activity.findViewById(R.id.user_donations_layout).performClick();
        await(() -> text(activity, "Film Fund") != null);
        RecyclerView list = activity.findViewById(R.id.donations_recycler);
        // Rows scrolled out of view are bound again to the donations below them
        await(() -> {
            // Scrolls 50 pixels on each poll until the lower donation has been bound.
            list.scrollBy(0, 50);
            return text(activity, "Kids Fund") != null;
        });
        // Only the donation named "Radio Fund" may show "Pending", and every other visible row
        // must show an empty status, so a status left over from a recycled row fails the check.
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.donation_title)).getText().toString();
            String status = ((TextView) list.getChildAt(i).findViewById(R.id.donation_situation)).getText().toString();
            assertEquals(name, name.equals("Radio Fund") ? "Pending" : "", status);
        }
    }

    @Test
    public void anEarnedAchievementShowsItsPointsWhereCertificatesAreOff() {
        UserConfigActivity activity = openProfile();
        // The flag is switched off after the profile has loaded and before the list opens, so the
        // detail view reads it as off.
        EitvApplication.instanceInfo.achievement_certificate = false;
        activity.findViewById(R.id.user_achievements_layout).performClick();
        await(() -> text(activity, "First Steps") != null);
        clickRow(activity, "First Steps");
        // Runs the main looper's pending work so that the detail shown by the click is in place
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+10", ((TextView) activity.findViewById(R.id.achievement_detail_points)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.achievement_detail_web_certificate).getVisibility());
    }

    @Test
    public void aListWithNoRowsSaysSo() {
        // Carla has no rentals.
        UserConfigActivity activity = openProfile("carla@example.com", "secret789", "Carla Dias");
        // The second user has no rentals, so the list must show the empty-list text rather than
        // stay blank.
        activity.findViewById(R.id.user_tvods_layout).performClick();
        await(() -> text(activity, activity.getString(R.string.list_empty)) != null);
    }

    @Test
    public void anUnpaidRentalsPayOpensItsMediaAndItsRowItsSubscription() {
        UserConfigActivity activity = openProfile();
        activity.findViewById(R.id.user_tvods_layout).performClick();
        // The pay button is awaited by its label, since the rentals arrive asynchronously.
        await(() -> text(activity, activity.getString(R.string.profile_pay)) != null);
        // The pay button opens the rental's media in the player, unlike the rest of the row.
        text(activity, activity.getString(R.string.profile_pay)).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(EitvPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v4", ((GeneralMediaInfo) play.getSerializableExtra("media_info")).id);

        // Clicking elsewhere on the same row opens the subscribe screen for that rental instead.
        clickRow(activity, "Premiere Film");
        Intent subscribe = shadowOf(activity).getNextStartedActivity();
        assertEquals("t1", subscribe.getStringExtra("tvodId"));
        SubscribeActivity screen = Robolectric.buildActivity(SubscribeActivity.class, subscribe).setup().get();
        TextView name = screen.findViewById(R.id.subscribe_plan_name);
        // The subscribe screen loads the rental's name itself from the id it receives.
        await(() -> name.getText().toString().equals("Premiere Film"));
    }

    @Test
    public void aCancelFromThePlansShowsTheNewStatusInThem() {
        UserConfigActivity activity = openProfile();
        activity.findViewById(R.id.user_plans_layout).performClick();
        // The plan list is awaited by its "pending" status, which the cancel is expected to turn
        // into "canceled".
        await(() -> text(activity, "pending") != null);
        text(activity, activity.getString(R.string.profile_manage)).performClick();
        Intent subscribe = shadowOf(activity).getNextStartedActivity();
        SubscribeActivity screen = Robolectric.buildActivity(SubscribeActivity.class, subscribe).setup().get();
        // A method reference serves as the wait condition: the action button must be shown before
        // the cancel is confirmed.
        await(screen.findViewById(R.id.subscription_action_bt)::isShown);
        confirmCancel(screen, ApiServer.TEST_PASSWORD);
        await(screen::isFinishing);
        // Robolectric does not hand the finished activity's result back on its own, so the
        // subscribe screen's result code is passed to the profile, whose result handling must
        // reload the plans.
        shadowOf(activity).receiveResult(subscribe, shadowOf(screen).getResultCode(), null);
        await(() -> text(activity, "canceled") != null);
    }

    @Test
    public void deleteAccountNeedsTheRightPasswordThenLogsOut() {
        UserConfigActivity activity = openProfile();
        activity.findViewById(R.id.user_delete_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CustomInputField password = activity.findViewById(R.id.delete_account_pass_field);

        password.setText("wrongpass");
        activity.findViewById(R.id.delete_account_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong password brings the server's message, and both the account and the screen stay.
        await(() -> "Wrong password.".equals(messageOf(ShadowDialog.getLatestDialog())));
        assertTrue(hasUser());
        assertFalse(activity.isFinishing());

        // The same field is reused, so the second attempt differs from the first only in the
        // password.
        password.setText(ApiServer.TEST_PASSWORD);
        activity.findViewById(R.id.delete_account_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertFalse(hasUser());
        // On success the activity finishes with result code 4100, a "signout" url and the
        // userDeleted flag set.
        assertEquals(4100, shadowOf(activity).getResultCode());
        assertEquals("signout", shadowOf(activity).getResultIntent().getStringExtra("url"));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("userDeleted", false));
    }

    /** Back to the profile: the back stack pops on the main looper. */
    private static void back(UserConfigActivity activity) {
        activity.onBackPressed();
        // The pop is posted, so the main looper is idled to let it finish before the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String messageOf(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Null when the dialog has no standard message view, such as a custom layout.
        return message != null ? message.getText().toString() : null;
    }

    private boolean hasUser() {
        // Looks in the server's own user list, not the app's session, so it shows whether the
        // account was deleted on the server.
        return server.users().stream().anyMatch(u -> ApiServer.TEST_LOGIN.equals(u.get("email").getAsString()));
    }
}
