package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.Payer;
import com.telraren.eitvplay.utils.InstanceStyler;

/**
 * The payer of a bank slip (boleto). Iugu and Stripe take a CPF or CNPJ, the other gateways a CPF;
 * PagSeguro also takes a phone. Once the slip is issued, the form gives way to its download button.
 */
public class BankSlipFormWidget extends PayerAddressFormWidget {

    public interface Listener {
        void onInvoiceDownloadRequested();
    }

    private final CustomInputField payerName, payerCpfCnpj, payerCpf, payerTelephone;
    private final CustomInputField[] fields;
    private Listener listener;

    public BankSlipFormWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.bank_slip_form_widget);
        payerName = field(R.id.payer_name, R.string.subscribe_name);
        payerCpfCnpj = field(R.id.payer_cpf_cnpj, R.string.subscribe_cpf_cnpj);
        payerCpf = field(R.id.payer_cpf, R.string.subscribe_cpf);
        payerTelephone = field(R.id.payer_telephone, R.string.subscribe_phone);
        // These are every field, inherited address fields included, that clearFields and
        // applyTheme go over; a new field must be added here too.
        fields = new CustomInputField[]{payerName, payerCpfCnpj, payerCpf, payerTelephone, payerStreet,
                payerStreetNumber, payerStreetComplement, payerDistrict, payerCep, payerCity, payerState, payerCountry};
        findViewById(R.id.download_slip_bt).setOnClickListener(v -> {
            if (listener != null) {
                listener.onInvoiceDownloadRequested();
            }
        });
        // Until the gateway is known, the CPF field shows and the CNPJ and phone fields stay
        // hidden.
        setProvider(null);
    }

    private static boolean takesCpfCnpj(String provider) {
        // A null provider is neither, so it takes a CPF.
        return "iugu".equals(provider) || "stripe".equals(provider);
    }

    /** Shows the document field and, for PagSeguro, the phone that the gateway takes. */
    public void setProvider(String provider) {
        payerCpfCnpj.setVisibility(takesCpfCnpj(provider) ? VISIBLE : GONE);
        payerCpf.setVisibility(takesCpfCnpj(provider) ? GONE : VISIBLE);
        payerTelephone.setVisibility("pagseguro".equals(provider) ? VISIBLE : GONE);
    }

    /** Every field the gateway takes, but the address complement, must be filled. */
    public boolean validateFields(String provider) {
        // Only the document field that is shown is required. The complement is optional.
        boolean valid = required(payerName, takesCpfCnpj(provider) ? payerCpfCnpj : payerCpf,
                payerStreet, payerStreetNumber, payerDistrict, payerCep, payerCity, payerState, payerCountry);
        if ("pagseguro".equals(provider)) {
            // &= still runs the phone check after an earlier field has failed.
            valid &= required(payerTelephone);
        }
        return valid;
    }

    public Payer getPayer(String provider) {
        Payer payer = new Payer();
        payer.name = payerName.getText();
        // The document comes from whichever field the gateway shows, as digits only.
        payer.cpf_cnpj = digits(takesCpfCnpj(provider) ? payerCpfCnpj : payerCpf);
        if ("pagseguro".equals(provider)) {
            payer.phone_area_code = areaCode(payerTelephone);
            payer.phone_number = phoneNumber(payerTelephone);
        }
        fillAddress(payer);
        return payer;
    }

    /** The payer data the server kept from an earlier slip; a country the screen fixed stays. */
    public void setFieldsInitialValues(User.PaymentInfo info) {
        payerName.setText(info.payer_name);
        // The saved document fills both fields, since either may be the one shown.
        payerCpfCnpj.setText(info.payer_cpf_cnpj);
        payerCpf.setText(info.payer_cpf_cnpj);
        // Only name, document, city, state and country come back; the street, number, district and
        // CEP keep what they hold.
        payerCity.setText(info.payer_address_city);
        payerState.setText(info.payer_address_state);
        // A disabled country field was fixed by the screen and keeps its value.
        if (payerCountry.isEnabled()) {
            payerCountry.setText(info.payer_address_country);
        }
    }

    /** Empties the fields, all but the country, which the screen may have fixed. */
    public void clearFields() {
        for (CustomInputField field : fields) {
            // The country keeps its text, but its error is still cleared.
            if (field != payerCountry) {
                field.setText("");
            }
            field.setError(null);
        }
    }

    /** The slip is issued: only its download is left. */
    public void showSubscribedState() {
        findViewById(R.id.bank_slip_fields_layout).setVisibility(GONE);
        findViewById(R.id.download_slip_bt).setVisibility(VISIBLE);
    }

    public void setWidgetListener(Listener listener) {
        this.listener = listener;
    }

    public void applyTheme(Instance instance) {
        for (CustomInputField field : fields) {
            InstanceStyler.styleInputField(field, instance);
        }
        InstanceStyler.styleButton(findViewById(R.id.download_slip_bt), instance);
    }

    public CustomInputField getPayer_name() {
        return payerName;
    }

    public CustomInputField getPayer_cpf_cnpj() {
        return payerCpfCnpj;
    }

    public CustomInputField getPayer_cpf() {
        return payerCpf;
    }

    public CustomInputField getPayer_telephone() {
        return payerTelephone;
    }
}
