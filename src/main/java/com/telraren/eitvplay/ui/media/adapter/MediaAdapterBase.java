package com.telraren.eitvplay.ui.media.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.listener.MediaListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters. items holds one entry per row: the listed items, plus the title
 * row and the empty-state row when shown. Binding the last row tells the list listener that the
 * bottom was reached.
 */
public abstract class MediaAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Asks for the next page of a list. */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Sentinels shared by all adapters and matched by identity; items holds at most one of each.
     */
    protected static final Object TITLE_ROW = new Object();
    protected static final Object EMPTY_ROW = new Object();

    protected final List<Object> items = new ArrayList<>();
    protected MediaItemListener itemListener;
    protected MediaListListener listListener;
    protected LoadMoreListener loadMoreListener;

    public void setItemListener(MediaItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setListListener(MediaListListener listListener) {
        this.listListener = listListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /** Adds an item after the others; the empty-state row goes. */
    public void addItem(Object item) {
        // The empty row goes first so it never sits among items. Observers are not notified here.
        items.remove(EMPTY_ROW);
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** The number of listed items, title and empty-state rows left out. */
    public int getMediaCount() {
        int count = 0;
        for (Object item : items) {
            if (item != TITLE_ROW && item != EMPTY_ROW) {
                count++;
            }
        }
        return count;
    }

    /** Shows the "nothing here" row until an item is added. */
    public void showEmptyState() {
        // Added at most once, at the end, after any items.
        if (!items.contains(EMPTY_ROW)) {
            items.add(EMPTY_ROW);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fires on every bind of the last row, so it can fire repeatedly, even when that row is
        // the title or empty row.
        if (listListener != null && position == items.size() - 1) {
            listListener.onBottomReached();
        }
    }
}
