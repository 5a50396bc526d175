/*
 * Exercises the main activity's media list, search screens and web views under Robolectric against
 * the test server. Tests open MainActivity at a menu item, take the fragment in the main
 * container, and drive it through its views; the main field carries the activity between the
 * helpers. Paging tests count the items in the list adapter after "load more", after a trip to
 * settings and back, or after the list is closed. Web tests call the WebViewClient callbacks
 * directly and check the intents, dialogs and activity results that follow.
 */
package com.telraren.eitvplay.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.AppTestCase;
import com.telraren.eitvplay.download.DownloadFragment;
import com.telraren.eitvplay.media.list.GeneralMediaListFragment;
import com.telraren.eitvplay.settings.SettingsFragment;
import com.telraren.eitvplay.ui.media.adapter.MediaAdapterBase;
import com.telraren.eitvplay.userinterface.activities.MainActivity;
import com.telraren.eitvplay.userinterface.html.WebViewActivity;
import com.telraren.eitvplay.userinterface.html.WebViewFragment;
import com.telraren.eitvplay.userinterface.home.HomeFragment;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * A media list paged with "load more", the search and its scopes, and the routing of web links.
 */
public class SearchAndWebTest extends AppTestCase {

    /**
     * Set by openMainAt or by the test itself; every helper reads it, so it must be set first.
     */
    private MainActivity main;

    private Fragment shown() {
        // The fragment now in the main container, or null until the first screen is added.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void openMainAt(int menuItem, Class<?> screen) {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first screen must be there before the menu click, so the click replaces an existing
        // screen.
        await(() -> shown() != null);
        shadowOf(main).clickMenuItem(menuItem);
        await(() -> screen.isInstance(shown()));
    }

    /** Opens the settings, then goes back to the screen, whose view is made again. */
    private void settingsAndBack(Class<?> screen) {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        await(() -> shown() instanceof SettingsFragment);
        // Back pops the settings; waiting for a non-null view checks that the earlier screen's
        // view was created again, which is the case the item-count tests care about.
        main.getOnBackPressedDispatcher().onBackPressed();
        await(() -> screen.isInstance(shown()) && shown().getView() != null);
    }

    private MediaAdapterBase mediaAdapter() {
        // Holds only for screens whose layout has this list, namely the media list and the search
        // results.
        RecyclerView list = shown().getView().findViewById(R.id.general_media_list_recyclerview);
        return (MediaAdapterBase) list.getAdapter();
    }

    /** Types the keyword, ticks the option with that label (if any) and submits. */
    private void search(String keyword, String option) {
        View form = shown().getView();
        if (option != null) {
            // In these tests "Horror" is the only category label, and any other label is looked up
            // among the channels.
            ViewGroup list = form.findViewById(option.equals("Horror") ? R.id.search_categories_list : R.id.search_channels_list);
            // The option boxes are added only once their lists load.
            await(() -> list.getChildCount() > 0);
            for (int i = 0; i < list.getChildCount(); i++) {
                CompoundButton box = (CompoundButton) list.getChildAt(i);
                // Every box is set, so only the one with the matching label ends up ticked.
                box.setChecked(box.getText().toString().equals(option));
            }
        }
        ((CustomInputField) form.findViewById(R.id.search_input_field)).setText(keyword);
        form.findViewById(R.id.search_button).performClick();
    }

    @Test
    public void loadMoreAppendsTheNextPage() {
        openMainAt(R.id.menu_videos, GeneralMediaListFragment.class);
        // The first page holds three items, and the button then shows because more exist.
        assertEquals(3, mediaAdapter().getMediaCount());
        View loadMore = shown().getView().findViewById(R.id.general_media_list_load_more_btn);
        await(() -> loadMore.getVisibility() == View.VISIBLE);

        loadMore.performClick();
        // After the second page the count is five and the button is expected to be hidden.
        await(() -> mediaAdapter().getMediaCount() == 5);
        assertEquals(View.GONE, loadMore.getVisibility());
    }

    @Test
    public void aListShownAgainAfterBackHoldsItsItemsOnce() {
        openMainAt(R.id.menu_videos, GeneralMediaListFragment.class);
        settingsAndBack(GeneralMediaListFragment.class);
        // Still three, not six, so a first page added again when the view is recreated would fail
        // here.
        assertEquals(3, mediaAdapter().getMediaCount());
    }

    @Test
    public void aPageArrivingAfterItsListIsClosedIsDropped() throws InterruptedException {
        openMainAt(R.id.menu_videos, GeneralMediaListFragment.class);
        View loadMore = shown().getView().findViewById(R.id.general_media_list_load_more_btn);
        await(() -> loadMore.getVisibility() == View.VISIBLE);
        loadMore.performClick();
        // Back is pressed while the second page is still on its way.
        main.getOnBackPressedDispatcher().onBackPressed();
        // The sleep gives the page time to arrive, and the idle runs whatever it posted; the home
        // screen must still be shown afterwards.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void aPageThatFailsEndsItsLoadingWithAMessage() {
        openMainAt(R.id.menu_videos, GeneralMediaListFragment.class);
        View loadMore = shown().getView().findViewById(R.id.general_media_list_load_more_btn);
        await(() -> loadMore.getVisibility() == View.VISIBLE);
        // With the server stopped the next page request fails, which should raise the failure
        // dialog and hide the list's progress bar.
        server.stop();
        loadMore.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.general_fail_message), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, shown().getView().findViewById(R.id.general_list_progress_bar).getVisibility());
    }

    @Test
    public void searchShowsTheMatchesAndAnEmptyKeywordSendsNothing() {
        openMainAt(R.id.menu_search, SearchFragment.class);
        // An empty keyword must leave the form in place with the main progress hidden, meaning no
        // request was sent.
        search("", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof SearchFragment);
        assertEquals(View.GONE, main.findViewById(R.id.main_progress).getVisibility());

        search("ocean", null);
        await(() -> shown() instanceof SearchResultsFragment);
        // The keyword "ocean" matches one media.
        assertEquals(1, mediaAdapter().getMediaCount());
    }

    @Test
    public void aSearchSentWhileTheOptionListsLoadKeepsItsKeywordForLoadMore() {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shown() instanceof HomeFragment);
        shadowOf(main).clickMenuItem(R.id.menu_search);
        // The form is there at once; the category and channel lists answer only after the search is sent.
        main.getSupportFragmentManager().executePendingTransactions();
        search("o", null);
        await(() -> shown() instanceof SearchResultsFragment);
        View loadMore = shown().getView().findViewById(R.id.general_media_list_load_more_btn);
        await(() -> loadMore.getVisibility() == View.VISIBLE);
        loadMore.performClick();
        // Two pages make six items, so the second page used the same keyword as the first.
        await(() -> mediaAdapter().getMediaCount() == 6);

        // shown again after another screen, both pages are there once
        settingsAndBack(SearchResultsFragment.class);
        // After the view is made again, both pages appear once each, not twice.
        assertEquals(6, mediaAdapter().getMediaCount());
    }

    @Test
    public void aSearchThatFindsOnlyChannelsShowsThem() {
        openMainAt(R.id.menu_search, SearchFragment.class);
        search("aurora", null);
        await(() -> shown() instanceof SearchResultsFragment);
        // The channel section shows, and the no-data text stays hidden even though no media
        // matched.
        assertTrue(shown().getView().findViewById(R.id.general_channel_title).isShown());
        assertEquals(View.GONE, shown().getView().findViewById(R.id.general_media_list_no_data_txt).getVisibility());
    }

    @Test
    public void aCategoryOrChannelSearchKeepsToIt() {
        openMainAt(R.id.menu_search, SearchFragment.class);
        // "o" is in most names; of the medias only Night Watch is in Horror
        search("o", "Horror");
        await(() -> shown() instanceof SearchResultsFragment);
        // Only one media matches once the Horror category is ticked.
        assertEquals(1, mediaAdapter().getMediaCount());

        // The search screen is opened again from the menu, which gives a fresh form for the
        // channel scope.
        shadowOf(main).clickMenuItem(R.id.menu_search);
        await(() -> shown() instanceof SearchFragment);
        // TV Aurora holds Ocean Life and Mountain Trails
        search("o", "TV Aurora");
        await(() -> shown() instanceof SearchResultsFragment);
        // Both media of that channel match, and nothing from other channels.
        assertEquals(2, mediaAdapter().getMediaCount());
    }

    @Test
    public void serverLinksGoBackToTheAppOthersOpenOutsideOfflineGoesToTheOfflinePage() {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", HttpRequester.SERVER_ADDR_HTTPS + "pages/pg1");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview_activity_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Another host, though its address names the instance's domain, and a link with no host
        for (String link : new String[]{"https://example.org/urls/aztvplay", "mailto:help@aztvplay.example"}) {
            // Each outside link should start an ACTION_VIEW intent carrying the exact link.
            client.shouldOverrideUrlLoading(webView, link);
            Intent outside = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(link, outside.getDataString());
        }
        // The web view is still on its start page, so neither outside link loaded inside it.
        assertEquals(intent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // A link on the server's own address instead sets result code 3100, with the link's path
        // as the url.
        client.shouldOverrideUrlLoading(webView, HttpRequester.SERVER_ADDR_HTTPS + "videos/v1");
        assertEquals(3100, shadowOf(activity).getResultCode());
        assertEquals("/videos/v1", shadowOf(activity).getResultIntent().getStringExtra("url"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a host lookup error sets the result url to the offline path
        // instead of showing the error.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HttpRequester.SERVER_ADDR_HTTPS);
        assertEquals("/show_offline_mode", shadowOf(activity).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void aLinkNoAppOpensIsRefusedAndAnInvalidCertificateStopsThePage() {
        openMainAt(R.id.menu_terms, WebViewFragment.class);
        WebView webView = shown().getView().findViewById(R.id.web_view_object);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Makes Robolectric refuse to start an activity that nothing resolves, so the unknown
        // scheme cannot open and the screen shows the invalid-url message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(webView, "unknownscheme://item");
        assertEquals(main.getString(R.string.invalid_url), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The handler is created through Robolectric's shadow factory so its cancel and proceed
        // calls can be checked.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1/"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertFalse(shadowOf(handler).wasProceedCalled());
    }

    @Test
    public void aPageThatFailsOfflineInTheMainScreenShowsTheDownloads() {
        openMainAt(R.id.menu_terms, WebViewFragment.class);
        WebView webView = shown().getView().findViewById(R.id.web_view_object);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Inside the main screen, the same offline error switches to the downloads screen instead
        // of setting a result.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HttpRequester.SERVER_ADDR_HTTPS);
        await(() -> shown() instanceof DownloadFragment);
    }
}
