package com.telraren.eitvcloudapi.network.requests.posts;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.Observable;
import java.util.Observer;

/**
 * The bridge between the app and the PagSeguro script of the payment page. The app gives it the
 * session and the card; the script reads them and sets back the sender hash, the card brand and
 * the card token, or the error flag. Each value the script sets is reported to the observer on
 * the main thread.
 */
public class PagseguroFields extends Observable {
    /**
     * Script calls arrive on a WebView background thread, so notifications are posted to the main
     * looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Strings start empty, so a getter hands the script null only after a setter stores null.
     */
    private String session_id = "";
    private boolean card;
    private boolean pagseguro_error;
    private String sender_hash = "";
    private String card_brand = "";
    private String card_token = "";
    private String card_number = "";
    private String cvv = "";
    private String expirationMonth = "";
    private String expirationYear = "";

    public PagseguroFields(Observer observer) {
        addObserver(observer);
    }

    /**
     * setChanged and notifyObservers run together in each posted task, so every value the script
     * sets gives exactly one notification.
     */
    private void changed() {
        mainHandler.post(() -> {
            setChanged();
            notifyObservers();
        });
    }

    /**
     * Clears what the script set before (hash, brand, token and the error flag), so that a new
     * session starts from nothing.
     */
    public void setFieldsEmptyErrorsFalse() {
        // The session, payment kind and card inputs are kept. Nothing here notifies the observer.
        sender_hash = "";
        card_brand = "";
        card_token = "";
        pagseguro_error = false;
    }

    @JavascriptInterface
    public String getSession_id() {
        return session_id;
    }

    /**
     * Set by the app and not reported to the observer.
     */
    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    /** Whether the payment is by card (brand and token are needed) or by bank slip (hash only). */
    @JavascriptInterface
    public boolean isCard() {
        return card;
    }

    public void setCard(boolean card) {
        this.card = card;
    }

    /**
     * Readable only by the app. The script can set the flag but not read it.
     */
    public boolean isPagseguro_error() {
        return pagseguro_error;
    }

    @JavascriptInterface
    public void setPagseguro_error(boolean pagseguro_error) {
        this.pagseguro_error = pagseguro_error;
        // Every script setter notifies the observer, even when the value is unchanged.
        changed();
    }

    /**
     * App-only getter. The script sets the hash but cannot read it back.
     */
    public String getSender_hash() {
        return sender_hash;
    }

    @JavascriptInterface
    public void setSender_hash(String sender_hash) {
        this.sender_hash = sender_hash;
        changed();
    }

    @JavascriptInterface
    public String getCard_brand() {
        return card_brand;
    }

    @JavascriptInterface
    public void setCard_brand(String card_brand) {
        this.card_brand = card_brand;
        changed();
    }

    /**
     * App-only getter. The script sets the token but cannot read it back.
     */
    public String getCard_token() {
        return card_token;
    }

    @JavascriptInterface
    public void setCard_token(String card_token) {
        this.card_token = card_token;
        changed();
    }

    /** The card's first six digits, from which PagSeguro tells the brand. */
    @JavascriptInterface
    public String getFirst_6_digits() {
        // A number of six digits or fewer comes back whole. For example, "1234567890" gives
        // "123456" and "1234" gives "1234".
        return card_number.length() > 6 ? card_number.substring(0, 6) : card_number;
    }

    @JavascriptInterface
    public String getCard_number() {
        return card_number;
    }

    /**
     * The card inputs are set by the app, not reported to the observer, and left untouched by
     * setFieldsEmptyErrorsFalse.
     */
    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    @JavascriptInterface
    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    @JavascriptInterface
    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    @JavascriptInterface
    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }
}
