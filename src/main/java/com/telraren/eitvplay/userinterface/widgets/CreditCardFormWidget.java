/*
 * Collects the card to pay with, inheriting the address fields and the field, required, digits,
 * areaCode, phoneNumber and fillAddress helpers from PayerAddressFormWidget. getCardData picks the
 * request shape by the provider string. validateFields goes by which layouts are visible, so what
 * the screen shows decides what is required. The change-card button depends on
 * showChangeCardButton, tvodMode and whether the card form is shown. Every setter that touches one
 * of these three calls updateChangeCardButton to recompute it.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.requests.posts.PagseguroFields;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.CardHolder;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.Payer;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequestData;
import com.telraren.eitvplay.utils.InstanceStyler;

/**
 * The card to pay with: the saved card (its last digits) or a new card's form, plus, for
 * PagSeguro, the buyer and the card holder (buyer_form_layout, owner_card_form_layout, which the
 * screen shows or hides). In card-change mode, a new card's form has a button that asks the
 * listener to save that card.
 */
public class CreditCardFormWidget extends PayerAddressFormWidget {

    /**
     * Raised only by the change-card button.
     */
    public interface Listener {
        void onSubscribeRequested();
    }

    /**
     * Swapped with default_card_data_layout by showCardForm.
     */
    private final View cardForm;
    private final TextView lastDigits;
    private final Button changeCardButton;
    private final CustomInputField cardNumber, cardName, cardMonth, cardYear, cardCvv;
    private final CustomInputField buyerName, buyerCpf, buyerTelephone;
    private final CustomInputField birthOwnerCard, cpfOwnerCard, telephoneOwnerCard;
    private Listener listener;
    /**
     * Two of the three inputs to the change-card button's visibility.
     */
    private boolean tvodMode, showChangeCardButton;

    public CreditCardFormWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.credit_card_form_widget);
        cardForm = findViewById(R.id.card_form_layout);
        lastDigits = findViewById(R.id.card_last_digits_text);
        changeCardButton = findViewById(R.id.change_card_bt);
        cardNumber = field(R.id.card_number, R.string.number);
        cardName = field(R.id.card_name, R.string.subscribe_card_name);
        cardMonth = field(R.id.card_month, R.string.subscribe_card_month);
        cardYear = field(R.id.card_year, R.string.subscribe_card_year);
        cardCvv = field(R.id.card_cvv, R.string.subscribe_card_cvv);
        buyerName = field(R.id.buyer_name, R.string.subscribe_name);
        buyerCpf = field(R.id.buyer_cpf, R.string.subscribe_cpf);
        buyerTelephone = field(R.id.buyer_telephone, R.string.subscribe_phone);
        birthOwnerCard = field(R.id.birth_owner_card, R.string.subscribe_birth_date);
        cpfOwnerCard = field(R.id.cpf_owner_card, R.string.subscribe_cpf);
        telephoneOwnerCard = field(R.id.telephone_owner_card, R.string.subscribe_phone);
        // Switches from the saved card to the new card's form.
        findViewById(R.id.use_other_card_bt).setOnClickListener(v -> showCardForm(true));
        changeCardButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSubscribeRequested();
            }
        });
    }

    /**
     * The new card as the gateway takes it: IuguCardData, VindiTokenRequestData, StripeCardData,
     * or for "pagseguro" a SubscriptionUserData with the buyer (payer), the card holder and the
     * card's last digits.
     */
    public Object getCardData(String provider) {
        // Any provider but "iugu", "vindi" and "stripe" falls to the default branch and gets the
        // PagSeguro shape. A null provider cannot be switched on.
        switch (provider) {
            case "iugu":
                IuguCardData iugu = new IuguCardData();
                String name = cardName.getText().trim();
                // The name splits at the first space: "First Second Third" gives first_name
                // "First" and last_name "Second Third". A single word leaves last_name empty.
                int space = name.indexOf(' ');
                iugu.number = digits(cardNumber);
                iugu.verification_value = cardCvv.getText();
                iugu.first_name = space < 0 ? name : name.substring(0, space);
                iugu.last_name = space < 0 ? "" : name.substring(space + 1);
                iugu.month = cardMonth.getText();
                iugu.year = cardYear.getText();
                return iugu;
            case "vindi":
                VindiTokenRequestData vindi = new VindiTokenRequestData();
                vindi.holder_name = cardName.getText();
                vindi.card_number = digits(cardNumber);
                // Month and year are joined as typed, with no padding: "07" and "27" give "07/27".
                vindi.card_expiration = cardMonth.getText() + "/" + cardYear.getText();
                vindi.card_cvv = cardCvv.getText();
                return vindi;
            case "stripe":
                StripeCardData stripe = new StripeCardData();
                stripe.number = digits(cardNumber);
                stripe.exp_month = cardMonth.getText();
                stripe.exp_year = cardYear.getText();
                stripe.cvc = cardCvv.getText();
                stripe.name = cardName.getText();
                return stripe;
            default:
                // The buyer fields and the inherited address go on the payer. The holder's name is
                // taken from the card name field.
                SubscriptionUserData data = new SubscriptionUserData();
                Payer payer = new Payer();
                payer.name = buyerName.getText();
                payer.cpf_cnpj = digits(buyerCpf);
                payer.phone_area_code = areaCode(buyerTelephone);
                payer.phone_number = phoneNumber(buyerTelephone);
                fillAddress(payer);
                CardHolder holder = new CardHolder();
                holder.name = cardName.getText();
                holder.date_of_birth = birthOwnerCard.getText();
                holder.cpf_cnpj = digits(cpfOwnerCard);
                holder.phone_area_code = areaCode(telephoneOwnerCard);
                holder.phone_number = phoneNumber(telephoneOwnerCard);
                data.payer = payer;
                data.card_holder = holder;
                String number = digits(cardNumber);
                // Only the last four digits go in: "1234567890123456" gives "3456", and four
                // digits or fewer are kept whole.
                data.card_last_4_digits = number.length() > 4 ? number.substring(number.length() - 4) : number;
                return data;
        }
    }

    /**
     * Every shown field but the address complement must be filled; each empty one gets an error.
     */
    public boolean validateFields() {
        // The five card fields are checked first; &= keeps every later required call running, so
        // each empty field gets its error.
        boolean valid = required(cardNumber, cardName, cardMonth, cardYear, cardCvv);
        // The buyer block also checks the inherited address fields, all but the complement.
        if (findViewById(R.id.buyer_form_layout).getVisibility() == VISIBLE) {
            valid &= required(buyerName, buyerCpf, buyerTelephone, payerStreet, payerStreetNumber, payerDistrict,
                    payerCep, payerCity, payerState, payerCountry);
        }
        // The holder fields are checked only while the screen shows their layout.
        if (findViewById(R.id.owner_card_form_layout).getVisibility() == VISIBLE) {
            valid &= required(birthOwnerCard, cpfOwnerCard, telephoneOwnerCard);
        }
        return valid;
    }

    /** Whether a new card is being typed; when not, the saved card pays. */
    public boolean isFormFilled() {
        // Number, name and CVV are joined, so any one of them filled counts: only a CVV of "123"
        // gives true. Month and year alone do not count.
        return isCardFormShown() && !(cardNumber.getText() + cardName.getText() + cardCvv.getText()).trim().isEmpty();
    }

    public boolean isCardFormShown() {
        return cardForm.getVisibility() == VISIBLE;
    }

    /** The new card's form, or else the saved card. */
    public void showCardForm(boolean show) {
        // Exactly one of the form and the saved card stays visible, and the change-card button
        // follows the form.
        cardForm.setVisibility(show ? VISIBLE : GONE);
        findViewById(R.id.default_card_data_layout).setVisibility(show ? GONE : VISIBLE);
        updateChangeCardButton();
    }

    /** A rental or purchase is paid once: its card is never changed afterwards. */
    private void updateChangeCardButton() {
        // The button shows only when all three hold. Turning off the form, turning on TVOD mode or
        // clearing the flag hides it.
        changeCardButton.setVisibility(showChangeCardButton && !tvodMode && isCardFormShown() ? VISIBLE : GONE);
    }

    public void setCardLastDigits(String digits) {
        // A null or empty value clears the text instead of showing an ending with nothing after
        // it.
        lastDigits.setText(digits == null || digits.isEmpty() ? "" : getContext().getString(R.string.subscribe_card_ending, digits));
    }

    public void markCardNumberInvalid() {
        cardNumber.setError(getContext().getString(R.string.subscribe_card_number_invalid));
    }

    /** Hands the card to PagSeguro's script, which asks for its brand and token. */
    public void fillPagseguroFields(PagseguroFields fields) {
        // The card number goes in as digits only; CVV, month and year go as typed.
        fields.setCard_number(digits(cardNumber));
        fields.setCvv(cardCvv.getText());
        fields.setExpirationMonth(cardMonth.getText());
        fields.setExpirationYear(cardYear.getText());
    }

    /** Empties the fields, all but the country, which the screen may have fixed. */
    public void clearFields() {
        // payerCountry is left out of this list, so its text and its error both stay.
        for (CustomInputField field : new CustomInputField[]{cardNumber, cardName, cardMonth, cardYear, cardCvv,
                buyerName, buyerCpf, buyerTelephone, payerStreet, payerStreetNumber, payerStreetComplement,
                payerDistrict, payerCep, payerCity, payerState, birthOwnerCard, cpfOwnerCard, telephoneOwnerCard}) {
            field.setText("");
            field.setError(null);
        }
    }

    public void setTvodMode(boolean tvodMode) {
        this.tvodMode = tvodMode;
        // Recomputed at once, so the button follows a mode change while the form is shown.
        updateChangeCardButton();
    }

    public void setShowChangeCardButton(boolean show) {
        showChangeCardButton = show;
        // Recomputed at once, just as in setTvodMode.
        updateChangeCardButton();
    }

    public void setWidgetListener(Listener listener) {
        this.listener = listener;
    }

    public void applyTheme(Instance instance) {
        // Styled by id, so payer_country, which clearFields skips, is styled too.
        for (int id : new int[]{R.id.card_number, R.id.card_name, R.id.card_month, R.id.card_year, R.id.card_cvv,
                R.id.buyer_name, R.id.buyer_cpf, R.id.buyer_telephone, R.id.payer_street, R.id.payer_street_number,
                R.id.payer_street_complement, R.id.payer_district, R.id.payer_cep, R.id.payer_city, R.id.payer_state,
                R.id.payer_country, R.id.birth_owner_card, R.id.cpf_owner_card, R.id.telephone_owner_card}) {
            InstanceStyler.styleInputField(findViewById(id), instance);
        }
        // The saved card's ending is styled as body text.
        InstanceStyler.styleBodyText(lastDigits, instance);
        InstanceStyler.styleSecondaryButton(findViewById(R.id.use_other_card_bt), instance);
        InstanceStyler.styleButton(changeCardButton, instance);
    }

    public CustomInputField getCard_number() {
        return cardNumber;
    }

    public CustomInputField getCard_name() {
        return cardName;
    }

    public CustomInputField getBuyer_name() {
        return buyerName;
    }

    public CustomInputField getBuyer_cpf() {
        return buyerCpf;
    }

    public CustomInputField getBuyer_telephone() {
        return buyerTelephone;
    }

    public CustomInputField getBirth_owner_card() {
        return birthOwnerCard;
    }

    public CustomInputField getCpf_owner_card() {
        return cpfOwnerCard;
    }

    public CustomInputField getTelephone_owner_card() {
        return telephoneOwnerCard;
    }
}
