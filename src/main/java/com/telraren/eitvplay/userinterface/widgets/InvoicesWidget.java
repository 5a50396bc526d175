/*
 * Shows an invoice count for a subscription and routes the download tap by payment method.
 * showInvoices sets the method flag that the tap reads, then styles the views.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.utils.InstanceStyler;

/**
 * The invoices of a subscription, with the download of the last one. For a bank slip subscription
 * the invoice is the slip, so its download goes to the bank slip listener.
 */
public class InvoicesWidget extends LinearLayout {

    public interface Listener {
        void onInvoiceDownloadRequested();
    }

    private final TextView title;
    private Listener listener;
    private BankSlipFormWidget.Listener bankSlipListener;
    /**
     * False until showInvoices runs, so a tap before then goes to the plain listener.
     */
    private boolean bankSlip;

    public InvoicesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.invoices_widget, this, true);
        title = findViewById(R.id.invoices_title);
        findViewById(R.id.download_invoice_bt).setOnClickListener(v -> {
            // Each method goes only to its own listener. A bank slip subscription with no bank
            // slip listener ignores the tap rather than using the other listener.
            if (bankSlip && bankSlipListener != null) {
                bankSlipListener.onInvoiceDownloadRequested();
            } else if (!bankSlip && listener != null) {
                listener.onInvoiceDownloadRequested();
            }
        });
    }

    public void showInvoices(Instance instance, SubscriptionInfo subscription) {
        // Calling equals on the constant keeps a null payment method from throwing; null counts as
        // not a bank slip.
        bankSlip = "boleto".equals(subscription.payment_method);
        // With three invoices the title reads the invoices string followed by " (3)". The invoices
        // list must not be null.
        title.setText(getContext().getString(R.string.subscribe_invoices) + " (" + subscription.invoices.size() + ")");
        applyTheme(instance);
    }

    public void setWidgetListener(Listener listener) {
        this.listener = listener;
    }

    public void setBankSlipWidgetListener(BankSlipFormWidget.Listener listener) {
        bankSlipListener = listener;
    }

    public void applyTheme(Instance instance) {
        InstanceStyler.styleBodyText(title, instance);
        InstanceStyler.styleSecondaryButton(findViewById(R.id.download_invoice_bt), instance);
    }
}
