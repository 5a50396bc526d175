package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.Collections;
import java.util.List;

/**
 * The payment methods ("card", "boleto", "coupon") offered for a group or media, one radio button
 * each. It also knows the gateway (subscription type) the methods belong to, which it hands to
 * the listener with the method chosen; null until one is set.
 */
public class PaymentMethodWidget extends LinearLayout {

    public interface Listener {
        void onPaymentMethodSelected(String paymentMethod, String subscriptionProvider);
    }

    private final RadioGroup group;
    private Listener listener;
    private Instance instance;
    /**
     * Card starts chosen, so it wins whenever it is offered.
     */
    private String selectedMethod = "card";
    private String subscriptionType;

    public PaymentMethodWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.payment_method_widget, this, true);
        group = findViewById(R.id.payment_method_group);
    }

    /**
     * Shows one button per method. The method chosen before stays chosen when it is still offered;
     * otherwise the first one is. The listener is not called.
     */
    public void setPaymentMethods(List<String> methods) {
        if (methods == null || methods.isEmpty()) {
            // With no methods offered, card alone is shown.
            methods = Collections.singletonList("card");
        }
        if (!methods.contains(selectedMethod)) {
            selectedMethod = methods.get(0);
        }
        // The buttons are rebuilt on each call; the old ones and their click handlers are dropped.
        group.removeAllViews();
        for (final String method : methods) {
            AppCompatRadioButton button = new AppCompatRadioButton(getContext());
            button.setText(label(method));
            group.addView(button);
            button.setChecked(method.equals(selectedMethod));
            // Only a tap calls the listener, with the gateway set at the moment of the tap.
            button.setOnClickListener(v -> {
                selectedMethod = method;
                if (listener != null) {
                    listener.onPaymentMethodSelected(method, subscriptionType);
                }
            });
            // The instance may still be null until setInstance or applyTheme is called.
            InstanceStyler.applyCheckableStyle(button, instance);
        }
    }

    /** Shows only the method the subscription is paid with, which can no longer be changed. */
    public void setSubscription(SubscriptionInfo subscription) {
        // The subscription's method becomes the chosen one, whatever was chosen before.
        selectedMethod = subscription.payment_method;
        setPaymentMethods(Collections.singletonList(subscription.payment_method));
        // The list has exactly one method, so child 0 is its button; disabling it fixes the
        // method.
        group.getChildAt(0).setEnabled(false);
    }

    public String getCurrentSelectedMethod() {
        return selectedMethod;
    }

    public boolean hasSubscriptionType(String provider) {
        // A null provider never matches, not even when no type is set.
        return provider != null && provider.equals(subscriptionType);
    }

    public void setSubscriptionType(String provider) {
        subscriptionType = provider;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setPaymentMethodWidgetListener(Listener listener) {
        this.listener = listener;
    }

    public void applyTheme(Instance instance) {
        this.instance = instance;
        InstanceStyler.styleBodyText(findViewById(R.id.payment_method_title), instance);
    }

    private String label(String method) {
        switch (method) {
            case "boleto":
                return getContext().getString(R.string.subscribe_method_boleto);
            case "coupon":
                return getContext().getString(R.string.subscribe_method_coupon);
            default:
                return getContext().getString(R.string.subscribe_method_card);
        }
    }
}
