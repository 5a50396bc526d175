/*
 * Opens SubscribeActivity in two ways. openGroup fetches a group through HttpRequester and passes
 * its first plan in the intent, while openFromProfile passes only the group id and leaves the
 * loading to the activity. Helpers then read plan labels, the latest dialog's message and the card
 * form through the shared activity field, so one of the open methods must run first in every test.
 * Each test drives a subscription, coupon, cancellation or invoice download and waits for the
 * resulting text on screen.
 */
package com.telraren.eitvplay.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.server.ApiServer;
import com.telraren.eitvplay.AppTestCase;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.activities.SubscribeActivity;
import com.telraren.eitvplay.userinterface.widgets.CreditCardFormWidget;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.net.URL;
import java.net.URLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * SubscribeActivity for the user groups ug1 (Iugu, coupon WELCOME10), ug2 (Vindi) and ug3 (Stripe),
 * opened as BaseActivity.openSubscribeFlow opens it, or as the profile's plans open it, against the
 * API server's replacement, which declines every payment.
 */
public class SubscribeTest extends AppTestCase {

    /**
     * Assigned by openGroup or openFromProfile. Every other helper reads it.
     */
    private SubscribeActivity activity;

    /** Logs in and opens the screen for ug1's first plan. */
    private void openPremium() {
        openGroup("ug1");
    }

    /** Logs in and opens the screen for the group's first plan. */
    private void openGroup(String id) {
        logIn();
        // A one-element array lets the anonymous callback hand the group back to the test thread.
        // A failed request throws AssertionError from the callback.
        final UserGroupInfo[] group = new UserGroupInfo[1];
        HttpRequester.requestUserGroup(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                group[0] = ((UserGroup) response.body()).userGroupInfo;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                throw new AssertionError(t);
            }
        }, id, 1);
        await(() -> group[0] != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class);
        intent.putExtra("user", EitvApplication.currentUser);
        intent.putExtra("userGroupInfo", group[0]);
        // The first plan is preselected, which is why plan 0's radio button is expected to be
        // checked.
        intent.putExtra("selectedPlan", group[0].plans.getPlans().get(0));
        intent.putExtra("mustReloadOnBack", false);
        activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
    }

    /** Opens the group as the profile's plans do (BaseActivity.openSubscribeForUserConfig). */
    private void openFromProfile(String id) {
        // Only the group id is passed here, so the activity loads the group itself.
        // EitvApplication.currentUser is read, so logIn must run before this.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class);
        intent.putExtra("user", EitvApplication.currentUser);
        intent.putExtra("userGroupId", id);
        intent.putExtra("showChangeCardButton", true);
        intent.putExtra("isUserConfig", true);
        activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
    }

    /**
     * Reads the label of the child at that index in the durations group. A child that is not a
     * RadioButton throws ClassCastException.
     */
    private String plan(int index) {
        RadioGroup plans = activity.findViewById(R.id.durations_container);
        return ((RadioButton) plans.getChildAt(index)).getText().toString();
    }

    /**
     * Returns null when there is no dialog or it has been dismissed. The await conditions then
     * compare with equals and get false, never an exception.
     */
    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private void subscribe(boolean acceptTerms) {
        ((CheckBox) activity.findViewById(R.id.agreement_checkbox)).setChecked(acceptTerms);
        activity.findViewById(R.id.subscribe_bt).performClick();
    }

    /** Subscribes with a new card typed on the form. */
    private CreditCardFormWidget payWithNewCard(String name, String cvv) {
        // The other-card button is clicked first to switch the form to typing a new card. The
        // number and the 12/2030 expiry are fixed, and the tests vary only the name and CVV.
        CreditCardFormWidget card = activity.findViewById(R.id.credit_card_form);
        card.findViewById(R.id.use_other_card_bt).performClick();
        card.getCard_number().setText("4111 1111 1111 1111");
        card.getCard_name().setText(name);
        ((CustomInputField) card.findViewById(R.id.card_month)).setText("12");
        ((CustomInputField) card.findViewById(R.id.card_year)).setText("2030");
        ((CustomInputField) card.findViewById(R.id.card_cvv)).setText(cvv);
        subscribe(true);
        return card;
    }

    /** The dialog shows the message and the form is back from loading. */
    private void awaitErrorShown(String message) {
        // Waits for the dialog text, then checks that the form is visible again after the request.
        await(() -> message.equals(dialogMessage()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribe_layout).getVisibility());
    }

    @Test
    public void showsTheGroupsPlansAndPrices() {
        openPremium();
        assertEquals("Premium", ((TextView) activity.findViewById(R.id.subscribe_plan_name)).getText().toString());
        RadioGroup plans = activity.findViewById(R.id.durations_container);
        assertEquals(2, plans.getChildCount());
        // Labels have the form "duration - R$ price"; the monthly plan's 29.90 is checked here.
        assertEquals("monthly - R$ 29.90", plan(0));
        assertEquals("yearly - R$ 299.00", plan(1));
        assertTrue(((RadioButton) plans.getChildAt(0)).isChecked());
        assertEquals("7 free days", ((TextView) activity.findViewById(R.id.trial_text)).getText().toString());
    }

    @Test
    public void withoutTheTermsNothingIsSent() {
        openPremium();
        subscribe(false);
        assertEquals(activity.getString(R.string.must_accept_terms), dialogMessage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribe_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
    }

    @Test
    public void aDeclinedPaymentIsShown() {
        openPremium();
        subscribe(true);
        TextView error = activity.findViewById(R.id.base_error);
        await(() -> error.getVisibility() == View.VISIBLE);
        // A declined saved-card payment is shown in the base_error view, not in a dialog.
        assertEquals("Payment declined.", error.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribe_layout).getVisibility());
    }

    @Test
    public void aDeclinedNewCardIsMarkedOnItsField() {
        openPremium();
        CreditCardFormWidget card = payWithNewCard("Ana Souza", "123");
        TextView numberError = card.getCard_number().findViewById(R.id.custom_input_error);
        await(() -> numberError.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.subscribe_card_number_invalid), numberError.getText().toString());
        // The dialog message is the localized number label followed by " was declined".
        assertEquals(activity.getString(R.string.number) + " was declined", dialogMessage());
    }

    @Test
    public void aKnownCouponChangesThePricesUntilRemoved() {
        openPremium();
        View coupon = activity.findViewById(R.id.coupom_widget);
        ((CustomInputField) coupon.findViewById(R.id.coupon_input)).setText("WELCOME10");
        coupon.findViewById(R.id.coupon_apply_bt).performClick();
        // WELCOME10 takes 10% off each plan: 29.90 × 0.9 = 26.91 and 299.00 × 0.9 = 269.10. Only
        // the first label is awaited because both labels are redrawn together.
        await(() -> plan(0).endsWith("26.91"));
        assertEquals("yearly - R$ 269.10", plan(1));
        coupon.findViewById(R.id.coupon_remove_bt).performClick();
        // Removing the coupon restores 29.90 right after the click, without waiting.
        assertEquals("monthly - R$ 29.90", plan(0));
    }

    @Test
    public void aStripeDeclineIsShown() {
        openGroup("ug3");
        assertEquals("monthly - R$ 9.90", plan(0));
        payWithNewCard("Ana Souza", "123");
        awaitErrorShown(activity.getString(R.string.error_try_again_later));
    }

    @Test
    public void anIuguErrorOfAnotherFieldIsShown() {
        openPremium();
        // A two-digit CVV triggers an error on a field other than the number, which the dialog
        // reports as try again later.
        payWithNewCard("Ana Souza", "12");
        awaitErrorShown(activity.getString(R.string.error_try_again_later));
    }

    @Test
    public void aVindiHolderNameErrorNamesTheHolder() {
        openGroup("ug2");
        payWithNewCard("Ana", "123");
        // The single-word holder name "Ana" produces the error that names the holder field.
        awaitErrorShown("Nome do titular needs the full name");
    }

    @Test
    public void fromTheProfileAGroupWithoutSubscriptionOffersItsPlans() {
        logIn();
        openFromProfile("ug2");
        // isShown also requires every ancestor to be visible, so this waits for the loaded form
        // and not just the inflated view.
        await(() -> activity.findViewById(R.id.subscribe_layout).isShown());
        assertEquals("monthly - R$ 19.90", plan(0));
    }

    @Test
    public void cancelNeedsThePasswordAndReactivatingIsDeclined() {
        logIn();
        openFromProfile("ug1");
        TextView action = activity.findViewById(R.id.subscription_action_bt);
        await(action::isShown);
        assertEquals(activity.getString(R.string.cancel_signature), action.getText().toString());
        confirmCancel(activity, "wrongpass");
        awaitErrorShown("Wrong password.");
        confirmCancel(activity, ApiServer.TEST_PASSWORD);
        // The correct password ends the cancellation by finishing the activity.
        await(activity::isFinishing);

        openFromProfile("ug1");
        TextView reactivate = activity.findViewById(R.id.subscription_action_bt);
        String reactivateText = activity.getString(R.string.subscription_reactivate);
        // The same button is reused with a new label, so the test waits for both visibility and
        // the reactivate text.
        await(() -> reactivate.isShown() && reactivate.getText().toString().equals(reactivateText));
        reactivate.performClick();
        awaitErrorShown("Payment declined.");
    }

    @Test
    public void theLastInvoiceDownloadsAsAPdf() throws Exception {
        logIn();
        openFromProfile("ug1");
        View download = activity.findViewById(R.id.download_invoice_bt);
        await(download::isShown);
        // The storage permission is granted before the click. The test then expects the download
        // as request 0 in the shadow DownloadManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Opens the request's URI against the server and checks only the content type, without
        // reading the PDF body.
        URLConnection invoice = new URL(shadowOf(manager.getRequest(0)).getUri().toString()).openConnection();
        assertEquals("application/pdf", invoice.getContentType());
    }
}
