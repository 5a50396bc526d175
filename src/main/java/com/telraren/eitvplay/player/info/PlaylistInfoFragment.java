/*
 * Fills the info panel from a PlaylistDetails set beforehand. The title is the name. The subtitle
 * is built from the item count and the properties. The description is shown as HTML when there is
 * any, else as plain text. Links in the HTML are rewritten so that a tap reaches the
 * HtmlNavigationListener rather than opening anything.
 */
package com.telraren.eitvplay.player.info;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.telraren.aztvplay.R;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.userinterface.html.HtmlNavigationListener;

import java.util.Map;

/**
 * The info panel of a playlist or a channel: name, number of items, description and properties.
 * A link in the HTML description goes to the listener.
 */
public class PlaylistInfoFragment extends BaseFragment {

    /**
     * Must be set before onCreateView runs, since the view reads its fields without a null check.
     */
    private PlaylistDetails details;
    private HtmlNavigationListener listener;

    public void setDetails(PlaylistDetails details) {
        this.details = details;
    }

    public void setListener(HtmlNavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.player_info_fragment, container, false);
        ((TextView) rootView.findViewById(R.id.player_info_title)).setText(details.name);
        StringBuilder subtitle = new StringBuilder();
        // A negative count marks a channel, so it gets no count line; a count of 0 still shows.
        if (details.numMedia >= 0) {
            subtitle.append(getString(R.string.player_media_count, details.numMedia));
        }
        if (details.properties != null) {
            for (Map.Entry<String, String> property : details.properties.entrySet()) {
                // The separator is added only once something comes before it: a channel with
                // properties {Genre: Drama, Language: French} gets "Genre: Drama\nLanguage:
                // French" with no leading blank line.
                subtitle.append(subtitle.length() > 0 ? "\n" : "").append(property.getKey()).append(": ").append(property.getValue());
            }
        }
        // An empty subtitle, such as a channel without properties, hides the view.
        showText((TextView) rootView.findViewById(R.id.player_info_subtitle), subtitle.toString());
        TextView description = rootView.findViewById(R.id.player_info_description);
        // A non-empty HTML description wins; the plain description is only a fallback.
        if (details.htmlDescription != null && !details.htmlDescription.isEmpty()) {
            showHtml(description, details.htmlDescription, listener);
        } else {
            showText(description, details.description);
        }
        return rootView;
    }

    static void showText(TextView view, String text) {
        view.setText(text);
        // Null or empty text collapses the view with GONE so it takes no space.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Shows HTML whose links are handed to the listener instead of being opened. */
    static void showHtml(TextView view, String html, final HtmlNavigationListener listener) {
        SpannableStringBuilder text = new SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT));
        // getSpans returns an array, so removing and adding spans inside the loop does not disturb
        // the iteration.
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            text.removeSpan(link);
            // The replacement keeps the original span's range; the URL is read from the removed
            // span when the link is tapped.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onUrlResult(link.getURL());
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        // Without LinkMovementMethod the TextView does not deliver taps to ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setVisibility(View.VISIBLE);
    }
}
