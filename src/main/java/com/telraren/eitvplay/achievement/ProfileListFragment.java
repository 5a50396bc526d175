package com.telraren.eitvplay.achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.media.list.MediaListFragmentBase;
import com.telraren.eitvplay.utils.InstanceStyler;

/**
 * A titled list of rows, each with a name, a line of detail and, where given, a picture and a
 * button. Subclasses build their rows in addRows; the "nothing here" text shows when it listed none.
 */
public abstract class ProfileListFragment extends MediaListFragmentBase {

    /**
     * Its first two children are the title and the empty text; the rows follow them.
     */
    private LinearLayout items;
    private TextView empty;

    protected abstract String getTitle();

    /** Adds the rows through addRow and returns how many items it listed. */
    protected abstract int addRows();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_list_layout, container, false);
        items = rootView.findViewById(R.id.profile_list_items);
        TextView title = rootView.findViewById(R.id.profile_list_title);
        empty = rootView.findViewById(R.id.profile_list_empty);
        title.setText(getTitle());
        showRows();
        InstanceStyler.styleBackground(rootView, getInstance());
        InstanceStyler.styleBodyText(title, getInstance());
        InstanceStyler.styleBodyText(empty, getInstance());
        return rootView;
    }

    /** Builds the rows again from what the subclass holds now; the title and the empty text stay. */
    protected void showRows() {
        // Keeps the first two children. On a fresh layout the count is 0, so nothing is removed.
        items.removeViews(2, items.getChildCount() - 2);
        // Uses the count addRows reports, not the rows added: an uncounted extra row still leaves
        // the empty text showing.
        empty.setVisibility(addRows() == 0 ? View.VISIBLE : View.GONE);
    }

    /** The instance's name for a kind of item, or the fallback text. */
    protected String title(TypeInfo typeInfo, int fallback) {
        // A null title falls back too; an empty title does not.
        return typeInfo != null && typeInfo.title != null ? typeInfo.title : getString(fallback);
    }

    /**
     * Adds a row. A null thumbUrl hides the picture, a null buttonText the button.
     */
    protected void addRow(String name, String info, String thumbUrl, View.OnClickListener onRowClick,
                          String buttonText, View.OnClickListener onButtonClick) {
        // Inflated with the parent for its layout params but not attached; addView attaches it at
        // the end.
        View row = getLayoutInflater().inflate(R.layout.profile_list_item, items, false);
        TextView nameView = row.findViewById(R.id.profile_item_name);
        TextView infoView = row.findViewById(R.id.profile_item_info);
        ImageView thumb = row.findViewById(R.id.profile_item_thumb);
        Button button = row.findViewById(R.id.profile_item_button);
        nameView.setText(name);
        infoView.setText(info);
        // A null info hides the line instead of leaving a blank gap.
        infoView.setVisibility(info != null ? View.VISIBLE : View.GONE);
        if (thumbUrl != null) {
            ImageLoader.load(this, HttpRequester.getThumbnailUrl(thumbUrl), thumb);
        } else {
            thumb.setVisibility(View.GONE);
        }
        button.setText(buttonText);
        button.setVisibility(buttonText != null ? View.VISIBLE : View.GONE);
        // A null listener is allowed; the button is hidden whenever buttonText is null.
        button.setOnClickListener(onButtonClick);
        row.setOnClickListener(onRowClick);
        // setOnClickListener makes a view clickable even with a null listener; this undoes that
        // when no listener is given.
        row.setClickable(onRowClick != null);
        InstanceStyler.styleBodyText(nameView, getInstance());
        InstanceStyler.styleBodyText(infoView, getInstance());
        InstanceStyler.styleButton(button, getInstance());
        items.addView(row);
    }
}
