/*
 * Base class for payment forms whose layouts share eight address fields. A subclass passes its
 * layout, which must hold all eight ids, and the constructor finds each field and sets its hint.
 * Subclasses check input with required, copy the address into a Payer with fillAddress, and split
 * phone fields with the static digit helpers.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.Payer;

/**
 * A payment form holding the payer's address (the bank slip's payer, PagSeguro's card buyer),
 * with the field rules both payment forms follow.
 */
public abstract class PayerAddressFormWidget extends LinearLayout {

    protected final CustomInputField payerStreet, payerStreetNumber, payerStreetComplement, payerDistrict, payerCep,
            payerCity, payerState, payerCountry;

    protected PayerAddressFormWidget(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layout, this, true);
        payerStreet = field(R.id.payer_street, R.string.subscribe_street);
        payerStreetNumber = field(R.id.payer_street_number, R.string.subscribe_street_number);
        payerStreetComplement = field(R.id.payer_street_complement, R.string.subscribe_complement);
        payerDistrict = field(R.id.payer_district, R.string.subscribe_district);
        payerCep = field(R.id.payer_cep, R.string.subscribe_zip_code);
        payerCity = field(R.id.payer_city, R.string.subscribe_city);
        payerState = field(R.id.payer_state, R.string.subscribe_state);
        payerCountry = field(R.id.payer_country, R.string.subscribe_country);
    }

    protected CustomInputField field(int id, int hint) {
        CustomInputField field = findViewById(id);
        field.setHint(getContext().getString(hint));
        return field;
    }

    /** Copies the address into the payer. */
    protected void fillAddress(Payer payer) {
        payer.address_street = payerStreet.getText();
        payer.address_number = payerStreetNumber.getText();
        payer.address_complement = payerStreetComplement.getText();
        payer.address_district = payerDistrict.getText();
        // Only the zip code is reduced to digits, so "01310-100" becomes "01310100"; the other
        // parts are copied as typed.
        payer.address_zip_code = digits(payerCep);
        payer.address_city = payerCity.getText();
        payer.address_state = payerState.getText();
        payer.address_country = payerCountry.getText();
    }

    /** Each of the fields must be filled; each empty one gets an error. */
    static boolean required(CustomInputField... fields) {
        // Every field is checked with no early exit, so each empty field shows its error and each
        // filled one has any old error cleared. Passing zero fields gives true.
        boolean valid = true;
        for (CustomInputField field : fields) {
            // Text made only of whitespace counts as empty.
            boolean empty = field.getText().trim().isEmpty();
            field.setError(empty ? field.getContext().getString(R.string.subscribe_field_required) : null);
            valid &= !empty;
        }
        return valid;
    }

    static String digits(CustomInputField field) {
        // Removes every non-digit, so "(11) 9876-5432" gives "1198765432".
        return field.getText().replaceAll("\\D", "");
    }

    /** The first two digits of a Brazilian phone number are its area code. */
    static String areaCode(CustomInputField field) {
        String phone = digits(field);
        // For "(11) 98765-4321" the digits are "11987654321" and this returns "11". With two
        // digits or fewer it returns all of them.
        return phone.length() > 2 ? phone.substring(0, 2) : phone;
    }

    static String phoneNumber(CustomInputField field) {
        String phone = digits(field);
        // The digits after the area code, "987654321" in the same example. With two digits or
        // fewer there is no number, so it returns an empty string.
        return phone.length() > 2 ? phone.substring(2) : "";
    }

    public CustomInputField getPayer_street() {
        return payerStreet;
    }

    public CustomInputField getPayer_street_number() {
        return payerStreetNumber;
    }

    public CustomInputField getPayer_street_complement() {
        return payerStreetComplement;
    }

    public CustomInputField getPayer_district() {
        return payerDistrict;
    }

    public CustomInputField getPayer_cep() {
        return payerCep;
    }

    public CustomInputField getPayer_city() {
        return payerCity;
    }

    public CustomInputField getPayer_state_error() {
        return payerState;
    }

    public CustomInputField getPayer_country() {
        return payerCountry;
    }
}
