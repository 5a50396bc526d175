/*
 * Turns the shared items list of MediaAdapterBase into three row kinds: a title row, an optional
 * empty-state row, and item rows inflated from itemLayout. Every setter that can change the title
 * text calls updateTitleRow, which keeps at most one TITLE_ROW and puts it at index 0. Media rows
 * are filled only when the row object is a GeneralMediaInfo, so subclasses can place other objects
 * in items and draw them through their own onCreateViewHolder(ViewGroup).
 */
package com.telraren.eitvplay.ui.media.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.base.BaseActivity;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.utils.InstanceStyler;

/**
 * A list of media in the instance's colours: each row shows the thumbnail, the name and, unless
 * hidden, the media type. A title row comes first when there is a title. A picked media goes to the
 * item listener, or, when there is none, is played by the host activity. Lists of other things
 * extend it and create their own rows in onCreateViewHolder(ViewGroup).
 */
public class BaseInstanceAdapter extends MediaAdapterBase {

    /**
     * View types are chosen by the TITLE_ROW and EMPTY_ROW sentinels; any other object is an item.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_EMPTY = 2;

    protected final Instance instance;
    protected final User user;
    /**
     * Read on each item-row inflation, so a change affects only rows created afterwards.
     */
    protected int itemLayout = R.layout.media_list_item;
    private final boolean useCustomHeader;
    private final boolean hideAdditional;
    private final UserGroupInfo userGroup;
    /**
     * Null when built through the User constructor; a click then does nothing unless an item
     * listener is set.
     */
    private BaseActivity hostActivity;
    private boolean channelMode;
    private String title;
    private String headerTitle;
    private String headerSubtitle;

    /**
     * @param useCustomHeader the title row shows the header info instead of the title
     * @param hideAdditional rows show the name only
     * @param userGroup the user group the list belongs to, or null; its name titles an untitled list
     */
    public BaseInstanceAdapter(Instance instance, User user, boolean useCustomHeader, boolean hideAdditional, UserGroupInfo userGroup) {
        this.instance = instance;
        this.user = user;
        this.useCustomHeader = useCustomHeader;
        this.hideAdditional = hideAdditional;
        this.userGroup = userGroup;
    }

    /** For lists shown by an activity, for the current user. */
    public BaseInstanceAdapter(Instance instance, BaseActivity hostActivity, boolean useCustomHeader, boolean hideAdditional, UserGroupInfo userGroup) {
        // The user is taken from EitvApplication.currentUser at construction time, not when a row
        // is played.
        this(instance, EitvApplication.currentUser, useCustomHeader, hideAdditional, userGroup);
        this.hostActivity = hostActivity;
    }

    public void setTitle(String title) {
        this.title = title;
        updateTitleRow();
    }

    public void setHeaderInfo(String title, String subtitle) {
        headerTitle = title;
        headerSubtitle = subtitle;
        updateTitleRow();
    }

    /** Channels show as cards, with no title row. */
    public void setChannelMode(boolean channelMode) {
        this.channelMode = channelMode;
        // Switching back sets the plain list layout, even for a subclass that chose another
        // itemLayout.
        itemLayout = channelMode ? R.layout.media_grid_item : R.layout.media_list_item;
        updateTitleRow();
    }

    /** Empties the list; the title row stays. */
    @Override
    public void clearItems() {
        // The base clear also removes the title row, so it is put back at once.
        super.clearItems();
        updateTitleRow();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Sentinels are compared by identity, so only the shared objects count as title or empty
        // rows.
        return item == TITLE_ROW ? TYPE_TITLE : item == EMPTY_ROW ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(inflater.inflate(R.layout.list_title_item, parent, false));
        }
        if (viewType == TYPE_EMPTY) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.list_empty_item, parent, false)) {
            };
        }
        // Item rows go through the one-argument overload that subclasses replace.
        return onCreateViewHolder(parent);
    }

    /** Creates an item row. */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Called first so the bottom-reached callback fires for every row kind.
        super.onBindViewHolder(holder, position);
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            // In custom-header mode the title is headerTitle even when null; otherwise titleText's
            // fallback applies.
            titleHolder.title.setText(useCustomHeader ? headerTitle : titleText());
            titleHolder.subtitle.setText(headerSubtitle);
            // A regular titled list never shows the subtitle.
            titleHolder.subtitle.setVisibility(useCustomHeader && headerSubtitle != null ? View.VISIBLE : View.GONE);
            InstanceStyler.styleBodyText(titleHolder.title, instance);
            InstanceStyler.styleBodyText(titleHolder.subtitle, instance);
        } else if (holder instanceof MediaViewHolder && items.get(position) instanceof GeneralMediaInfo) {
            final GeneralMediaInfo media = (GeneralMediaInfo) items.get(position);
            MediaViewHolder mediaHolder = (MediaViewHolder) holder;
            mediaHolder.name.setText(media.name);
            InstanceStyler.styleBodyText(mediaHolder.name, instance);
            // findViewById gives null when itemLayout has no info view; such rows show only the
            // name and thumbnail.
            if (mediaHolder.info != null) {
                mediaHolder.info.setText(getInfoText(media));
                mediaHolder.info.setVisibility(hideAdditional ? View.GONE : View.VISIBLE);
                InstanceStyler.styleBodyText(mediaHolder.info, instance);
            }
            // A missing thumb passes null to ImageLoader.
            String thumbUrl = media.thumb_url != null ? HttpRequester.getThumbnailUrl(media.thumb_url) : null;
            ImageLoader.load(holder.itemView.getContext(), thumbUrl, mediaHolder.thumb);
            holder.itemView.setOnClickListener(v -> onMediaClick(media));
        }
    }

    /** The second line of a media row. */
    protected String getInfoText(GeneralMediaInfo media) {
        return media.type;
    }

    private void onMediaClick(GeneralMediaInfo media) {
        // The item listener takes precedence. The host activity plays the media only when no
        // listener is set, and with neither the tap is dropped.
        if (itemListener != null) {
            itemListener.onMediaClick(media);
        } else if (hostActivity != null) {
            hostActivity.playMedia(media, instance, user);
        }
    }

    private String titleText() {
        // For example, title "" and a group named "Gold" give "Gold"; with no title and no group
        // the result is null.
        return title != null && !title.isEmpty() ? title : userGroup != null ? userGroup.name : null;
    }

    private void updateTitleRow() {
        // Removing first keeps at most one title row, whatever order the setters are called in.
        items.remove(TITLE_ROW);
        String text = useCustomHeader ? headerTitle : titleText();
        // Channel mode, or an empty text, leaves the list untitled; for example, setHeaderInfo("",
        // x) in custom-header mode removes the row.
        if (!channelMode && text != null && !text.isEmpty()) {
            // Index 0 keeps the title above any items already added.
            items.add(0, TITLE_ROW);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.list_title);
            subtitle = itemView.findViewById(R.id.list_subtitle);
        }
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final TextView info;

        MediaViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.media_item_thumb);
            name = itemView.findViewById(R.id.media_item_name);
            info = itemView.findViewById(R.id.media_item_info);
        }
    }
}
