/*
 * Binds donation records into list rows. Each row shows the donation name, its value converted
 * from cents into a two-decimal string with a comma mark and the instance currency symbol, and a
 * colored status label. Items and the load-more listener come from BaseInstanceAdapter. Binding
 * the last position asks that listener for the next page, which gives the list its paging.
 */
package com.telraren.eitvplay.achievement;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Donation;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.Locale;

public class DonationAdapter extends BaseInstanceAdapter {

    private LayoutInflater inflater;
    private Instance instance;

    /**
     * Passes false, false and null on to the base adapter. The inflater is built from the
     * application object, so it does not depend on any activity.
     */
    public DonationAdapter(Instance instance, User user) {
        super(instance, user, false, false, null);
        this.instance = instance;
        inflater = LayoutInflater.from(EitvApplication.getInstance());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.user_donation_layout, parent, false);
        return new DonationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first. This method then handles only DonationViewHolder rows, so
        // any other holder type keeps the base binding.
        super.onBindViewHolder(holder, position);
        if (holder instanceof DonationViewHolder) {
            final DonationViewHolder donationHolder = (DonationViewHolder) holder;

            // Assumes every item bound to a DonationViewHolder is a Donation; anything else throws
            // ClassCastException.
            Donation donation = (Donation) items.get(position);
            donationHolder.titleView.setText(donation.name);

            // Value is stored in cents
            double actualValue = donation.value / 100D;
            // For example, a value of 1250 gives 12.5, which is formatted as "12.50" and shown as
            // "12,50". In a locale whose decimal mark is already a comma, the replace changes
            // nothing.
            String moneyTxt = String.format(Locale.getDefault(), "%.2f", actualValue).replace(".", ",");

            // The currency symbol comes from the global instance info, not from the instance given
            // to the constructor.
            donationHolder.valueView.setText(String.format("%s%s", EitvApplication.instanceInfo.subscription_currency_symbol, moneyTxt));

            Resources r = EitvApplication.getInstance().getResources();
            Context context = EitvApplication.getInstance();

            // Only paid, pending and expired get a label and color. Any other status clears both,
            // which a recycled row may still show.
            switch (donation.status) {
                // donation.status must not be null, because switching on a null String throws
                // NullPointerException.
                case "paid": {
                    donationHolder.statusView.setText(r.getString(R.string.subscription_status_paid));
                    donationHolder.statusView.setBackgroundColor(ContextCompat.getColor(context, R.color.status_paid_color));
                    break;
                }
                case "pending": {
                    donationHolder.statusView.setText(r.getString(R.string.subscription_status_pending));
                    donationHolder.statusView.setBackgroundColor(ContextCompat.getColor(context, R.color.status_pending_color));
                    break;
                }
                case "expired": {
                    donationHolder.statusView.setText(r.getString(R.string.subscription_status_expired));
                    donationHolder.statusView.setBackgroundColor(ContextCompat.getColor(context, R.color.status_expired_color));
                    break;
                }
                default: {
                    donationHolder.statusView.setText("");
                    donationHolder.statusView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // With a custom theme the row background is the body font color passed through
            // adjustAlpha with 0.15. Color.parseColor throws on a malformed color string.
            if (InstanceStyler.isCustomThemeEnabled()) {
                int blendColor = InstanceStyler.adjustAlpha(Color.parseColor(EitvApplication.instanceInfo.color_body_font), 0.15f);
                donationHolder.mainLayout.setBackgroundColor(blendColor);
            }

            InstanceStyler.styleBodyText(donationHolder.titleView, instance);
            InstanceStyler.styleBodyText(donationHolder.valueView, instance);
        }

        // Binding the last item asks for the next page
        if (loadMoreListener != null && position == items.size() - 1) {
            // Runs outside the holder check, so it fires for whatever row sits last, and again
            // each time that row is rebound.
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Holds the four views found once per inflated row, so binding does not search the layout
     * again.
     */
    public class DonationViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout;
        AppCompatTextView titleView;
        AppCompatTextView valueView;
        AppCompatTextView statusView;

        public DonationViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.donation_main_layout);
            titleView = itemView.findViewById(R.id.donation_title);
            valueView = itemView.findViewById(R.id.donation_value);
            statusView = itemView.findViewById(R.id.donation_situation);
        }
    }
}
