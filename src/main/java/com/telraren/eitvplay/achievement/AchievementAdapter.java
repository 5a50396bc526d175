/*
 * Binds achievement items into list rows, each showing the name, a server thumbnail, the
 * description and the points, all styled from the instance given to the constructor. A locked
 * achievement shows an overlay layer over its row. When a custom theme is on, that overlay is
 * tinted from the instance body font color. Tapping a row hands that row's achievement to the
 * listener set through setClickListener. The listener is read at click time, so it can be set or
 * replaced after rows are bound.
 */
package com.telraren.eitvplay.achievement;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Achievement;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.Locale;

public class AchievementAdapter extends BaseInstanceAdapter {
    private LayoutInflater inflater;
    private Instance instance;
    private AchievementClickListener clickListener;

    public AchievementAdapter(Instance instance, User user) {
        super(instance, user, false, false, null);
        this.instance = instance;
        // Built once from the application context and reused for every row this adapter creates.
        inflater = LayoutInflater.from(EitvApplication.getInstance());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.user_achievement_layout, parent, false);

        return new ViewHolder(view);
    }

    public void setClickListener(AchievementClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; only holders of this adapter's own ViewHolder type are
        // filled in below.
        super.onBindViewHolder(holder, position);

        if (holder instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder) holder;
            // The cast assumes the item at this position is an Achievement; any other item type
            // would throw ClassCastException here.
            Achievement achievement = (Achievement) items.get(position);
            vh.title.setText(achievement.name);
            // Thumbnail URL joins the server address with
            // "achievements/{id}/retrieve?format=thumb" (the address ends with "/").
            String pictureUrl = HttpRequester.SERVER_ADDR_HTTPS + "achievements/" + achievement.id + "/retrieve?format=thumb";
            ImageLoader.load(EitvApplication.getInstance(), pictureUrl, vh.picture);
            vh.description.setText(achievement.description);
            // Renders the points with a leading plus sign, so 25 points become "+25", using the
            // device locale's digits.
            vh.points.setText(String.format(Locale.getDefault(), "+%d", achievement.points));
            InstanceStyler.styleBodyText(vh.title, instance);
            InstanceStyler.styleBodyText(vh.description, instance);
            InstanceStyler.styleAccentText(vh.points, instance);

            if (achievement.blocked) {
                if (InstanceStyler.isCustomThemeEnabled()) {
                    // Color.parseColor throws IllegalArgumentException if the instance's body font
                    // color string is not a valid color.
                    int color = Color.parseColor(EitvApplication.instanceInfo.color_body_font);
                    // The overlay color is the body font color passed through
                    // InstanceStyler.adjustColor with a factor of 0.15.
                    int tintedColor = InstanceStyler.adjustColor(color, .15F);
                    vh.blockedLayout.setBackgroundColor(tintedColor);
                }
                // Visibility is set in both branches because holders are recycled; without the
                // GONE branch, an unlocked row reusing a locked row's holder would still show the
                // overlay.
                vh.blockedLayout.setVisibility(View.VISIBLE);
            }
            else {
                vh.blockedLayout.setVisibility(View.GONE);
            }

            // The achievement is stored as the tag, so the click handler reads the item currently
            // bound to this row.
            vh.layout.setTag(achievement);
            vh.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check lets rows be tapped safely before any listener has been set.
                    if (clickListener != null) {
                        clickListener.onAchievementClick((Achievement) v.getTag());
                    }
                }
            });
        }
    }

    /**
     * Looks up the six row views once, when the holder is created, so binding needs no
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView picture;
        AppCompatTextView title;
        AppCompatTextView points;
        AppCompatTextView description;
        /**
         * Root area of the row; it carries the achievement tag and receives the clicks.
         */
        FrameLayout layout;
        RelativeLayout blockedLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.achievement_layout);
            picture = itemView.findViewById(R.id.achievement_picture);
            title = itemView.findViewById(R.id.achievement_title);
            points = itemView.findViewById(R.id.achievement_points);
            description = itemView.findViewById(R.id.achievement_desc);
            blockedLayout = itemView.findViewById(R.id.achievement_blocked_layout);
        }
    }
}
