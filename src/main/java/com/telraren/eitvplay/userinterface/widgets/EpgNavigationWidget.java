/*
 * Builds a horizontal bar of three buttons around a channel name and reports taps to an
 * EpgNavigationListener by a fixed id. The guide and the current index are held as state. Setting
 * either one redraws the name and enables previous or next only where a neighbouring channel
 * exists.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.player.core.EpgNavigationListener;
import com.telraren.eitvplay.utils.InstanceStyler;

/**
 * The bar over the player in TV-guide mode: the channel list, the previous and the next channel
 * around the name of the current one.
 */
public class EpgNavigationWidget extends LinearLayout {

    private final AppCompatButton listButton;
    private final AppCompatButton previousButton;
    private final AppCompatButton nextButton;
    private final TextView channelName;
    private EpgNavigationListener listener;
    private Guide guide;
    /**
     * Index into guide.list of the channel shown; it starts at 0.
     */
    private int currentIndex;

    public EpgNavigationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Ids 0, 1 and 2 go to the listener for list, previous and next. The views are added in
        // this order, so the name sits between previous and next.
        listButton = addButton(R.string.epg_channels, 0);
        previousButton = addButton(R.string.epg_previous, 1);
        channelName = new AppCompatTextView(context);
        channelName.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the name take all the width the buttons leave.
        addView(channelName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        nextButton = addButton(R.string.epg_next, 2);
    }

    private AppCompatButton addButton(int text, final int buttonId) {
        AppCompatButton button = new AppCompatButton(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // The listener is read at tap time, so it may be set after construction. With none
            // set, a tap does nothing.
            if (listener != null) {
                listener.onEpgButtonClicked(buttonId);
            }
        });
        addView(button);
        return button;
    }

    public void applyTheme(Instance instance) {
        InstanceStyler.styleBackground(this, instance);
        InstanceStyler.styleButton(listButton, instance);
        InstanceStyler.styleButton(previousButton, instance);
        InstanceStyler.styleButton(nextButton, instance);
        InstanceStyler.styleBodyText(channelName, instance);
    }

    /** Without the TV-guide mode there is no channel to move to. */
    public void setIsMultiEpgEnabled(boolean enabled) {
        setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setEpgNavigationClickListener(EpgNavigationListener listener) {
        this.listener = listener;
    }

    public void setEpgGuide(Guide guide) {
        this.guide = guide;
        showCurrent();
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        showCurrent();
    }

    /** The name of the current channel; previous and next only where such a channel exists. */
    private void showCurrent() {
        // Until a guide is set and the index falls inside its list, nothing changes and the bar
        // keeps what it last showed.
        if (guide == null || guide.list == null || currentIndex >= guide.list.size()) {
            return;
        }
        channelName.setText(guide.list.get(currentIndex).name);
        previousButton.setEnabled(currentIndex > 0);
        // With three channels, index 0 disables previous, index 2 disables next because 2 + 1 < 3
        // is false, and index 1 enables both.
        nextButton.setEnabled(currentIndex + 1 < guide.list.size());
    }
}
