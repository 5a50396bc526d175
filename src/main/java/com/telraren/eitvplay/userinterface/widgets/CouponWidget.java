/*
 * Sends a typed code to the server for whichever target was set, and shows the outcome in the same
 * field. applyCoupon prefers a user group over a media when both are set, and it sends the TVOD
 * type only for a media. showApplied swaps between the input layout and the applied layout. Both a
 * successful check and the remove button route through showApplied and then tell the listener. The
 * screen can also push state in through setCouponRequiredError, setPaymentMethod and
 * showSubscribedState.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.Coupon;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A coupon code for the group or the media (for a media, for its chosen TVOD type). The server
 * checks the code; an accepted coupon is shown with its discount and handed to the listener, and
 * can be removed again.
 */
public class CouponWidget extends LinearLayout {

    /**
     * One apply callback for each kind of target, so the listener gets the group or the media the
     * coupon was checked for.
     */
    public interface Listener {
        void onCouponRemoved();

        void onCouponGroupApplied(Coupon coupon, UserGroupInfo userGroupInfo);

        void onCouponMediaApplied(Coupon coupon, GeneralMediaInfo mediaInfo);
    }

    private final CustomInputField input;
    private final TextView appliedText;
    private Listener listener;
    /**
     * The target of the check; setUserGroup wins over setMediaInfo when both are set.
     */
    private UserGroupInfo userGroupInfo;
    private GeneralMediaInfo mediaInfo;
    /**
     * Sent only with a media's check; a group's check sends null.
     */
    private String tvodType;

    public CouponWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's views become children of this LinearLayout, and
        // findViewById finds them from here.
        LayoutInflater.from(context).inflate(R.layout.coupon_widget, this, true);
        input = findViewById(R.id.coupon_input);
        input.setHint(context.getString(R.string.subscribe_coupon_hint));
        appliedText = findViewById(R.id.coupon_applied_text);
        findViewById(R.id.coupon_apply_bt).setOnClickListener(v -> applyCoupon());
        findViewById(R.id.coupon_remove_bt).setOnClickListener(v -> {
            // Clears the code and shows the input again before telling the listener.
            showApplied(null);
            if (listener != null) {
                listener.onCouponRemoved();
            }
        });
    }

    private void applyCoupon() {
        // Surrounding spaces are dropped, so a code of only spaces counts as empty and makes no
        // request.
        String code = input.getText().trim();
        if (code.isEmpty()) {
            input.setError(getContext().getString(R.string.coupon_field_required));
            return;
        }
        // With a group the request uses "user_groups" and the group id; otherwise it uses the
        // media's own collection and id.
        String collection = userGroupInfo != null ? "user_groups" : mediaInfo.collection;
        String id = userGroupInfo != null ? userGroupInfo.id : mediaInfo.id;
        HttpRequester.requestCoupon(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx reply or any body that is not a Coupon marks the code invalid, and the
                // code stays in the field to be edited.
                if (!response.isSuccessful() || !(response.body() instanceof Coupon)) {
                    input.setError(getContext().getString(R.string.coupon_field_invalid));
                    return;
                }
                Coupon coupon = (Coupon) response.body();
                // The coupon is shown even when no listener is set.
                showApplied(coupon);
                if (listener == null) {
                    return;
                }
                if (userGroupInfo != null) {
                    listener.onCouponGroupApplied(coupon, userGroupInfo);
                } else {
                    listener.onCouponMediaApplied(coupon, mediaInfo);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A cancelled call shows no error.
                if (!call.isCanceled()) {
                    input.setError(getContext().getString(R.string.coupon_field_invalid));
                }
            }
        }, collection, id, code, userGroupInfo != null ? null : tvodType);
    }

    /** The applied coupon, or with null the code field again. */
    private void showApplied(Coupon coupon) {
        // Any earlier error is cleared whether a coupon is shown or the field is reset.
        input.setError(null);
        if (coupon == null) {
            input.setText("");
        } else {
            appliedText.setText(getContext().getString(R.string.subscribe_coupon_applied, coupon.code, coupon.discount));
        }
        // Exactly one of the two layouts is visible after this.
        findViewById(R.id.coupon_input_layout).setVisibility(coupon == null ? VISIBLE : GONE);
        findViewById(R.id.coupon_applied_layout).setVisibility(coupon == null ? GONE : VISIBLE);
    }

    /**
     * Lets the screen mark the field, such as when a coupon is needed to pay.
     */
    public void setCouponRequiredError(String message) {
        input.setError(message);
    }

    public void setUserGroup(UserGroupInfo userGroupInfo) {
        this.userGroupInfo = userGroupInfo;
    }

    public void setMediaInfo(GeneralMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /** The TVOD type (rental or purchase) a media's coupon is checked for. */
    public void setTvodType(String tvodType) {
        this.tvodType = tvodType;
    }

    /** Paying by coupon needs the coupon field, whatever the group's coupon setting. */
    public void setPaymentMethod(String paymentMethod) {
        // This only ever makes the widget visible; another method never hides it here.
        if ("coupon".equals(paymentMethod)) {
            setVisibility(VISIBLE);
        }
    }

    /** The subscription was paid with a coupon: that is all there is to show. */
    public void showSubscribedState() {
        // The remove button is hidden as well, so a used coupon cannot be taken off.
        appliedText.setText(R.string.subscribe_coupon_used);
        findViewById(R.id.coupon_input_layout).setVisibility(GONE);
        findViewById(R.id.coupon_applied_layout).setVisibility(VISIBLE);
        findViewById(R.id.coupon_remove_bt).setVisibility(GONE);
    }

    public void setWidgetListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The apply and remove buttons both use the secondary button style.
     */
    public void applyTheme(Instance instance) {
        InstanceStyler.styleInputField(input, instance);
        InstanceStyler.styleBodyText(appliedText, instance);
        InstanceStyler.styleSecondaryButton(findViewById(R.id.coupon_apply_bt), instance);
        InstanceStyler.styleSecondaryButton(findViewById(R.id.coupon_remove_bt), instance);
    }
}
