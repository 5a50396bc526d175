package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.TVODPrice;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.responses.Coupon;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.Locale;

/**
 * One choice of the plan list: a group's plan or a media's rental or purchase price, with the
 * coupon's discount taken off; or, read only, the plan of an existing subscription.
 */
public class PlanItemWidget extends AppCompatRadioButton {

    private final Instance instance;
    private Object item;

    public PlanItemWidget(Context context, Instance instance) {
        super(context);
        this.instance = instance;
    }

    /** The PlanItem or TVODPrice this choice stands for; null for a subscription. */
    public Object getItem() {
        return item;
    }

    /** A plan of the group, priced in the currency. */
    public void bindPlan(UserGroupInfo.PlanItem plan, String currency, UserGroupInfo userGroupInfo, Coupon coupon) {
        item = plan;
        setText(plan.getName() + " - " + price(currency, plan.price, coupon));
    }

    public void bindTvodPrice(TVODPrice price, String currency, Coupon coupon) {
        item = price;
        // Any TVOD type other than "purchase" is labelled as a rental.
        String name = getContext().getString("purchase".equals(price.tvod_type) ? R.string.subscribe_purchase : R.string.subscribe_rental);
        setText(name + " - " + price(currency, price.price, coupon));
    }

    /**
     * The subscription's plan and status, with the end of its period when showPeriod is set.
     * It is shown chosen and cannot be changed.
     */
    public void bindSubscription(String currency, SubscriptionInfo subscription, boolean showPeriod) {
        String text = subscription.duration + " (" + subscription.status + ")";
        if (showPeriod && subscription.current_period_end != null) {
            // The period end is shown as the server sends it, with no formatting.
            text += " " + getContext().getString(R.string.subscribe_until, subscription.current_period_end);
        }
        setText(text);
        // Checked and disabled: the plan of a running subscription is shown but cannot be chosen.
        setChecked(true);
        setEnabled(false);
    }

    private static String price(String currency, double price, Coupon coupon) {
        if (coupon != null) {
            // The discount is a percentage. A price of 50.00 with discount 20 shows 40.00.
            price = price * (100 - coupon.discount) / 100;
        }
        // Locale.US keeps the decimal point a dot on any device, e.g. "BRL 40.00".
        return String.format(Locale.US, "%s %.2f", currency, price);
    }

    public void applyTheme(Instance instance) {
        // A null instance falls back to the one given at construction.
        InstanceStyler.applyCheckableStyle(this, instance != null ? instance : this.instance);
    }
}
