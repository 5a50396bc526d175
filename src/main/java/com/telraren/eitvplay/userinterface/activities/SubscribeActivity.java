package com.telraren.eitvplay.userinterface.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Subscription;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.TVODPrice;
import com.telraren.eitvcloudapi.model.TvOdInfoId;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.PagseguroFields;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.CardHolder;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenError;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequestData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeTokenResponse;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenError;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequestData;
import com.telraren.eitvcloudapi.network.responses.Coupon;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.DeleteSusbscriptionResponse;
import com.telraren.eitvcloudapi.network.responses.IuguTokenResponse;
import com.telraren.eitvcloudapi.network.responses.PagSeguroSessionIdResponse;
import com.telraren.eitvcloudapi.network.responses.PayTVODMediaResponse;
import com.telraren.eitvcloudapi.network.responses.ReactivateSubscriptionResponse;
import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;
import com.telraren.eitvcloudapi.network.responses.VindiTokenResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.base.BaseActivity;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.core.ui.dialogs.DialogInputCallback;
import com.telraren.eitvplay.utils.InstanceStyler;
import com.telraren.eitvplay.userinterface.html.WebViewFragment;
import com.telraren.eitvplay.userinterface.widgets.BankSlipFormWidget;
import com.telraren.eitvplay.userinterface.widgets.CouponWidget;
import com.telraren.eitvplay.userinterface.widgets.CreditCardFormWidget;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.userinterface.widgets.InvoicesWidget;
import com.telraren.eitvplay.userinterface.widgets.PaymentMethodWidget;
import com.telraren.eitvplay.userinterface.widgets.PlanItemWidget;
import com.telraren.eitvplay.userinterface.widgets.PlanSelectorWidget;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements the widget listeners so form events arrive here, Retrofit's Callback so every
 * HttpRequester call given `this` lands in onResponse/onFailure, and Observer so update can
 * receive changes from the PagseguroFields object built with this activity.
 */
public class SubscribeActivity extends BaseActivity implements PaymentMethodWidget.Listener, CouponWidget.Listener, CreditCardFormWidget.Listener, BankSlipFormWidget.Listener, PlanSelectorWidget.Listener, InvoicesWidget.Listener, Callback, Observer {

	private Toolbar toolbar;
	private AppCompatImageButton backButton;
	private LinearLayout mainLayout, subscribeLayout, progressLayout, buyerFormLayout, ownerCardFormLayout;
	private AppCompatTextView planNameView, errorView, durationLabel, trialText;
	private WebView planDescriptionWebView;
	private PaymentMethodWidget paymentMethodWidget;
	private CreditCardFormWidget creditCardFormWidget;
	private BankSlipFormWidget bankSlipFormWidget;
	private CouponWidget couponWidget;
	private RadioGroup durationsContainer;
	private LinearLayout agreementLayout;
	private AppCompatCheckBox agreementCheckbox;
	private AppCompatButton subscribeButton, subscriptionActionButton;
	/**
	 * Both flags come from optional Intent extras; isUserConfig makes loadSubscriptionData look up
	 * the user's subscriptions even for a group not marked subscribed, and onResponse resets it
	 * when no matching subscription is found.
	 */
	private boolean showChangeCardButton = false, isUserConfig = false;
	private User user;
	private UserGroupInfo userGroupInfo;
	private GeneralMediaInfo mediaInfo;
	private TVODPrice tvodPrice;
	/**
	 * Starts as the plan passed in the Intent, is replaced in onPriceSelected, and is re-selected
	 * each time refreshPlanList rebuilds the plan widgets.
	 */
	private UserGroupInfo.PlanItem selectedPlan;
	/**
	 * Set by the coupon widget callbacks and cleared by onCouponRemoved; while set, its code goes
	 * into every subscription request and the plan widgets are bound with it for pricing.
	 */
	private Coupon coupon;
	
	private Instance instance;
	private SubscriptionInfo subscriptionInfo;
	private ProgressBar progressBar;
	private InvoicesWidget invoicesWidget;
	private PlanSelectorWidget planSelector;
	/**
	 * Filled only by the requestUserPaymentInfo reply in onCreate, and used to prefill the bank
	 * slip form.
	 */
	private User.PaymentInfo paymentInfo;

	private PagseguroFields pagseguroFields;
	/**
	 * Values gathered from PagseguroFields in update; initialised to "" in onCreate so the isEmpty
	 * checks there can run before the first report arrives.
	 */
	private String cardToken, senderHash, cardBrand;
	/**
	 * Built by submitBankSlip for the "pagseguro" provider and kept until update receives a sender
	 * hash and sends it through submitDefaultCard.
	 */
	private SubscriptionUserData boletoSubscriptionData;
	/**
	 * Key sent with token requests; refreshPlanList sets it from getConfigValue and
	 * onPriceSelected overwrites it with the selected TVOD price's gateway key.
	 */
	private String publicApiKey;
	/**
	 * Payment gateway name used to pick the token request and the form layout; set from the
	 * group's gateway in loadSubscriptionData (only while null) or the UserGroup reply, and from
	 * the selected price's gateway for TVOD.
	 */
	private String provider;
	/**
	 * Set only by onPriceSelected; requestPagseguroSession refuses the media path while it is
	 * still null.
	 */
	private String tvodType;

	/**
	 * Set when a payment reply is unsuccessful, so the next subscribe click hides the old error
	 * text before retrying.
	 */
	private boolean hasPaymentError = false;
	/**
	 * True only while a card token requested by submitPayment is outstanding; submitCardToken then
	 * hands the token to changeCreditCard instead of subscribing.
	 */
	private boolean awaitingCardToken;

	@Override
	public void showFragment(Fragment fragment) {

	}

	/**
	 * Returns the value sent as the request's duration: the name of a selected plan item, the
	 * tvod_type of a selected TVOD price, or "" when nothing is selected or the selection is
	 * another type.
	 */
	private String getDurationName(){
		Object obj = planSelector.getSelectedItem();
		if(obj != null) {
			if(obj instanceof UserGroupInfo.PlanItem) {
				return ((UserGroupInfo.PlanItem) obj).getName();
			}
			else if(obj instanceof TVODPrice){
				return ((TVODPrice)obj).tvod_type;
			}
		}
		
		return "";
	}

	/**
	 * Receives a card token from a provider callback, from update, or the literal "default" when
	 * the card form was left empty, and turns it into a subscription request.
	 */
	private void submitCardToken(String cardToken){

		String currentSubscriptionProvider = provider;

		// The change-card flow from submitPayment ends here: the flag is cleared first so a later
		// token starts a subscription again.
		if(awaitingCardToken){
			awaitingCardToken = false;
			changeCreditCard(cardToken);
			return;
		}

		SubscriptionUserData subscriptionUserData = new SubscriptionUserData();

		subscriptionUserData.payment_method = "card";
		subscriptionUserData.card_token =  cardToken;
		subscriptionUserData.installments = planSelector.getInstallments();
		subscriptionUserData.reload = "false";
		subscriptionUserData.duration = getDurationName();
		
		if (coupon != null) {
			subscriptionUserData.coupon = coupon.code;
		}

		// Providers other than "pagseguro" need only the token and the plan fields; PagSeguro also
		// needs the buyer and holder data the form returns for that provider, plus the sender hash
		// and card brand collected in update.
		if (!currentSubscriptionProvider.equals("pagseguro")) sendSubscriptionRequest(subscriptionUserData);
		/**PagSeguro also sends the sender hash and the card brand*/
		if (currentSubscriptionProvider.equals("pagseguro")) {
			SubscriptionUserData pagseguro_customer = (SubscriptionUserData) creditCardFormWidget.getCardData("pagseguro");
			pagseguro_customer.sender_hash = senderHash;
			pagseguro_customer.card_brand = cardBrand;
			pagseguro_customer.card_token = cardToken;
			pagseguro_customer.payment_method = "card";
			pagseguro_customer.installments = planSelector.getInstallments();
			pagseguro_customer.reload = "false";
			pagseguro_customer.duration = getDurationName();
			if (coupon != null) {
				pagseguro_customer.coupon = coupon.code;
			}

			// Resets the activity's copies so a later card submission again waits in update until
			// all three values are non-empty.
			senderHash = "";
			cardBrand = "";
			this.cardToken = "";

			sendSubscriptionRequest(pagseguro_customer);
		}


	}

	/**
	 * Shows the progress view first; each submit path then either sends a request or turns loading
	 * off itself when validation fails.
	 */
	private void onSubscribeClicked(){

		setLoading(true);
		switch (paymentMethodWidget.getCurrentSelectedMethod()){
			case "card":
				submitCardPayment();
				break;
			case "boleto":
				submitBankSlip();
				break;
			case "coupon":
				submitCouponPayment();
				break;
		}

		// Runs after the payment path was started, whatever its outcome: a group requiring a
		// coupon always gets the required message, and the "coupon" method on a group where it is
		// optional gets the invalid message.
		if (userGroupInfo != null){
			if (userGroupInfo.coupon && userGroupInfo.coupon_required == true){
				couponWidget.setCouponRequiredError(getResources().getString(R.string.coupon_field_required));
			}
			if (paymentMethodWidget.getCurrentSelectedMethod().equals("coupon")){
				if (userGroupInfo.coupon && userGroupInfo.coupon_required == false){
					couponWidget.setCouponRequiredError(getResources().getString(R.string.coupon_field_invalid));
				}
			}
		}
	}

	/**
	 * Sends a bank slip ("boleto") subscription once the form validates for the current provider;
	 * for "pagseguro" the request waits for a sender hash, so it is only prepared here.
	 */
	private void submitBankSlip(){


		String currentSubscriptionProvider = provider;
		if(bankSlipFormWidget.validateFields(currentSubscriptionProvider)) {

			// The prepared data is finished in update: when PagseguroFields reports a sender hash,
			// submitDefaultCard adds the placeholder card fields and sends it.
			if (currentSubscriptionProvider.equals("pagseguro")) {
				boletoSubscriptionData = new SubscriptionUserData();
				boletoSubscriptionData.payment_method = "boleto";
				boletoSubscriptionData.payer = bankSlipFormWidget.getPayer(currentSubscriptionProvider);

				// With the card flag false, the PagSeguro script only produces a sender hash and
				// skips the card brand and token steps.
				pagseguroFields.setCard(false);
				requestPagseguroSession();
			} else{

				SubscriptionUserData subscriptionUserData = new SubscriptionUserData();
				subscriptionUserData.payment_method = "boleto";
				subscriptionUserData.payer = bankSlipFormWidget.getPayer(currentSubscriptionProvider);
				subscriptionUserData.reload = "false";
				subscriptionUserData.duration = getDurationName();
				if (coupon != null) {
					subscriptionUserData.coupon = coupon.code;
				}
				sendSubscriptionRequest(subscriptionUserData);
			}

		}
		else{
			setLoading(false);
		}

	}

	/**
	 * Change-card flow started by onSubscribeRequested: validates the card form, asks the provider
	 * for a token and marks it as awaited so submitCardToken routes it to changeCreditCard.
	 */
	private void submitPayment(){
		setLoading(true);

			if(creditCardFormWidget.validateFields()) {
				awaitingCardToken = true;
				String currentSubscriptionProvider = provider;
				// Only "vindi", "iugu" and "stripe" are handled; any other provider, "pagseguro"
				// included, shows the unsupported-type error and clears the awaiting flag.
				switch (currentSubscriptionProvider) {
					case "vindi":
						requestVindiToken();
						break;
					case "iugu":
						requestIuguToken();
						break;
					case "stripe":
						requestStripeToken();
						break;
					default:
						showError(getString(R.string.unsuported_subscription_type));
						awaitingCardToken = false;
						setLoading(false);
				}
			}
			else{
				setLoading(false);
			}

	}

	/**
	 * Card subscription: a filled, valid form is tokenised by the current provider, an invalid one
	 * just ends loading, and an empty form submits the literal token "default".
	 */
	private void submitCardPayment(){

		if(creditCardFormWidget.isFormFilled()) { //se formulário de cartão está preenchido
			if (creditCardFormWidget.validateFields()) { //se dados de cartão consistentes
				String currentSubscriptionProvider = provider;

				switch (currentSubscriptionProvider) {
					case "vindi":
						requestVindiToken();
						break;
					case "iugu":
						requestIuguToken();
						break;
					case "stripe":
						requestStripeToken();
						break;
       	 			// PagSeguro has no direct token call: the card flag makes its script also
       	 			// fetch the brand and create a card token, and update submits once all values
       	 			// have arrived.
       	 			case "pagseguro":
						pagseguroFields.setCard(true);
						requestPagseguroSession();
						break;
					default:
						showError(getString(R.string.unsuported_subscription_type));
						setLoading(false);


				}
			} else {
				setLoading(false);
			}
		}
		else{ //se formulário não está preenchido
			submitCardToken("default");
		}


	}

	/**
	 * Coupon-only subscription: no card or payer data, just the plan fields and the applied coupon
	 * code; the agreement check happens in sendSubscriptionRequest.
	 */
	private void submitCouponPayment() {
		SubscriptionUserData subscriptionUserData = new SubscriptionUserData();
		subscriptionUserData.payment_method = "coupon";
		subscriptionUserData.installments = planSelector.getInstallments();
		subscriptionUserData.reload = "false";
		subscriptionUserData.duration = getDurationName();

		if (coupon != null) {
			subscriptionUserData.coupon = coupon.code;
		}

			sendSubscriptionRequest(subscriptionUserData);
	}

	/**
	 * Sends the card data to the "iugu" token service with publicApiKey as account_id; a token in
	 * the reply goes on to submitCardToken, and error bodies are parsed into dialogs or field
	 * errors.
	 */
	private void requestIuguToken(){
		setLoading(true);

		IuguCardData cardData = (IuguCardData) creditCardFormWidget.getCardData("iugu");

		IuguTokenRequestData iuguTokenRequestData = new IuguTokenRequestData();
		iuguTokenRequestData.account_id = publicApiKey;
		iuguTokenRequestData.data = cardData;
		// The test flag is true exactly when HttpRequester.SERVER equals "modolo".
		iuguTokenRequestData.test = HttpRequester.SERVER.equals("modolo");

		pendingCall = HttpRequester.requestIuguCardToken(new Callback() {
			@Override
			public void onFailure(Call call, Throwable t) {
				// A cancelled call ends here without a dialog.
				if (call.isCanceled()) return;

				showError(t.getMessage());
				setLoading(false);
			}

			@Override
			public void onResponse(Call call, Response r) {
				if(r.isSuccessful()){
					if(r.body() instanceof IuguTokenResponse){
						IuguTokenResponse iuguTokenResponse = (IuguTokenResponse)r.body();
						submitCardToken(iuguTokenResponse.token);
					}
				}
				else{
					try {
						String error = r.errorBody().string();
						// Non-422 errors are first read as a general error list shown in a dialog;
						// if that parsing throws, the body is read again below in the 422 layout.
						if(r.raw().code() != 422) {
							try {
								IuguTokenError.DefaultError iuguTokenError = new Gson().fromJson(error, IuguTokenError.DefaultError.class);
								DialogHelper.showMessage(SubscribeActivity.this, instance, iuguTokenError.errors);
								setLoading(false);
								return;
							}
							catch (Exception e){
								e.printStackTrace();
							}
						}

						IuguTokenError.Error422 iuguTokenError = new Gson().fromJson(error, IuguTokenError.Error422.class);

						// A card number problem is marked on its field. Errors of other fields are
						// shown as a general error.
						if(iuguTokenError.errors != null) {
							if (iuguTokenError.errors.number != null && iuguTokenError.errors.number.size() > 0) {
								String errorMessage = iuguTokenError.errors.number.get(0);
								showError(getString(R.string.number) + " " + errorMessage);
								creditCardFormWidget.markCardNumberInvalid();
								setLoading(false);
								return;
							}
						}
						showError(getString(R.string.error_try_again_later));
						setLoading(false);

					} catch (Exception e) {
						e.printStackTrace();
						showError(e.getMessage());
						setLoading(false);
					}

				}

			}
		}, iuguTokenRequestData);

	}

	/**
	 * Asks the server for a PagSeguro session id, for the media when mediaInfo is set and
	 * otherwise for the user group; the reply stores it in pagseguroFields and loads the PagSeguro
	 * page, and loading stays on until update reports back.
	 */
	private void requestPagseguroSession() {
		setLoading(true);

		if(mediaInfo != null){
			// The TVOD session request needs the price type chosen in onPriceSelected; without it
			// the flow stops with a generic error.
			if(tvodType == null){
				showError(getString(R.string.error_try_again_later));
				setLoading(false);
				return;
			}


			Callback sessionIdCallback = new Callback() {
				@Override
				public void onFailure(Call call, Throwable t) {
					showError(getString(R.string.error_try_again_later));
					setLoading(false);
				}

				@Override
				public void onResponse(Call call, Response r) {
					if (!r.isSuccessful()) {
						showError(getString(R.string.error_try_again_later));
						setLoading(false);
						return;
					}

					if (r.body() instanceof PagSeguroSessionIdResponse) {
						// Clears the error state left in the shared fields object by an earlier
						// attempt before the new session starts.
						pagseguroFields.setFieldsEmptyErrorsFalse();

						PagSeguroSessionIdResponse sessionIdResponse = (PagSeguroSessionIdResponse) r.body();
						String session_id = sessionIdResponse.pagseguro_session_id;

						pagseguroFields.setSession_id(session_id);
						// Only card payments copy the card form into the fields object; the script
						// reads card number, CVV, expiry and first six digits from it.
						if (paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
							creditCardFormWidget.fillPagseguroFields(pagseguroFields);
						}
						loadPagseguroWebView(pagseguroFields);

					}
					else {
						showError(getString(R.string.error_try_again_later));
						setLoading(false);
					}
				}
			};

			HttpRequester.NewPagSeguroSessionIdTVOD(sessionIdCallback, mediaInfo.collection, mediaInfo.id, tvodType);
		}
		else if (userGroupInfo != null) {
			Callback sessionIdCallback = new Callback() {
				@Override
				public void onFailure(Call call, Throwable t) {
					showError(getString(R.string.error_try_again_later));
					setLoading(false);
				}

				@Override
				public void onResponse(Call call, Response r) {
					if (!r.isSuccessful()) {
						showError(getString(R.string.error_try_again_later));
						setLoading(false);
						return;
					}

					if (r.body() instanceof PagSeguroSessionIdResponse) {
						pagseguroFields.setFieldsEmptyErrorsFalse();

						PagSeguroSessionIdResponse sessionIdResponse = (PagSeguroSessionIdResponse) r.body();
						String session_id = sessionIdResponse.pagseguro_session_id;

						pagseguroFields.setSession_id(session_id);
						if (paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
							creditCardFormWidget.fillPagseguroFields(pagseguroFields);
						}
						loadPagseguroWebView(pagseguroFields);

					}
					else {
						showError(getString(R.string.error_try_again_later));
						setLoading(false);
					}
				}
			};

			String usergroup_id = userGroupInfo.id;
			HttpRequester.NewPagSeguroSessionId(sessionIdCallback, usergroup_id);
		}

	}

	/**
	 * Sends the card data to the "stripe" token request with publicApiKey attached; the returned
	 * token goes on to submitCardToken.
	 */
	private void requestStripeToken(){
		setLoading(true);
		StripeCardData stripeCardData = (StripeCardData) creditCardFormWidget.getCardData("stripe");
		stripeCardData.publicKey = publicApiKey;
		HttpRequester.requestStripeCardToken(new Callback() {
			@Override
			public void onFailure(Call call, Throwable t) {
				try {
					if (call.isCanceled()) return;
				}
				catch (Exception e){
					e.printStackTrace();
				}

				showError(t.getMessage());
				setLoading(false);
			}

			@Override
			public void onResponse(Call call, Response r) {
				// A failed or unexpected Stripe response shows an error and ends the loading.
				if(r.isSuccessful() && r.body() instanceof StripeTokenResponse){
					StripeTokenResponse tokenResponse = (StripeTokenResponse)r.body();
					submitCardToken(tokenResponse.token);
				}
				else{
					showError(getString(R.string.error_try_again_later));
					setLoading(false);
				}
			}
		}, stripeCardData);
	}

	/**
	 * Sends the card data to the "vindi" token request with publicApiKey; a success passes
	 * payment_profile.gateway_token on, and an error body is turned into one message with a field
	 * label per error.
	 */
	private void requestVindiToken(){
		setLoading(true);

		String publicKey = publicApiKey;
		VindiTokenRequestData vindiTokenRequestData = (VindiTokenRequestData) creditCardFormWidget.getCardData("vindi");
		pendingCall = HttpRequester.requestVindiCardToken(publicKey, new Callback() {
			@Override
			public void onFailure(Call call, Throwable t) {
				if (call.isCanceled()) return;

				showError(t.getMessage());
				setLoading(false);
			}

			@Override
			public void onResponse(Call call, Response r) {
				if(r.isSuccessful() && r.body() instanceof VindiTokenResponse){
					VindiTokenResponse tokenResponse = (VindiTokenResponse)r.body();
					submitCardToken(tokenResponse.payment_profile.gateway_token);
				}
				else{
					String error;
					try {
						error = r.errorBody().string();
						VindiTokenError vindiTokenError = new Gson().fromJson(error, VindiTokenError.class);

						if(vindiTokenError.errors != null && !vindiTokenError.errors.isEmpty()){
							String errorMessage = "";
							int count = vindiTokenError.errors.size();
							// The counter is advanced in the newline check at the end of the body,
							// so a newline goes between messages but not after the last; two
							// errors on card_number and card_cvv give "Número do cartão m1\nCódigo
							// de segurança m2".
							for(int i = 0; i < count; ){
								VindiTokenError.DefaultError e = vindiTokenError.errors.get(i);

								// An authorization error adds no prefix, so only its own message
								// is appended below.
								if(e.id.equals("unauthorized") && e.parameter.equals("authorization")){
									errorMessage += "";
								}

								if(e.id.equals("invalid_parameter")){
									if(e.parameter.equals("card_number")){
										errorMessage += "Número do cartão ";
									}

									if(e.parameter.equals("card_cvv")){
										errorMessage += "Código de segurança ";
									}

									if(e.parameter.equals("card_expiration")){
										errorMessage += "Data de vencimento do cartão ";
									}

									if(e.parameter.equals("holder_name")){
										errorMessage += "Nome do titular ";
									}
								}

								errorMessage += e.message;
								if(++i < count) errorMessage += "\n";

							}
							showError(errorMessage);
							setLoading(false);
						}

					} catch (Exception e) {
						e.printStackTrace();
						showError(e.getMessage());
						setLoading(false);
					}

				}
			}
		}, vindiTokenRequestData);
	}

	/**
	 * Sets result code 1100 before the request; the reply arrives in onResponse as a
	 * ReactivateSubscriptionResponse, which reloads the group on success.
	 */
	private void reactivateSubscription(){
		setLoading(true);
		setResult(1100);
		pendingCall = HttpRequester.reactivateSubscription(this, user.userInfo.id, subscriptionInfo.id);
	}

	/**
	 * Shows the trial length for a subscription whose status is "trial", singular for one day:
	 * trial_days 7 gives "7 " followed by the plural string.
	 */
	private void showTrialText(SubscriptionInfo subscriptionInfo){

		if(subscriptionInfo != null) {
			if(subscriptionInfo.status.equals("trial")){

				if(subscriptionInfo.trial_days == 1) {
					trialText.setText(subscriptionInfo.trial_days + " " + getResources().getString(R.string.number_free_day));
				}
				else{

					trialText.setText(subscriptionInfo.trial_days + " " + getResources().getString(R.string.number_free_days));

				}

				InstanceStyler.styleBodyText(trialText, instance);
				trialText.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Asks for confirmation before cancelling: users signed in with neither Facebook nor Google
	 * must type their password, others get a yes/no dialog; with a cancellation quiz configured
	 * the quiz opens, otherwise cancelSubscription is sent with the password or null.
	 */
	@SuppressLint("InflateParams")
	private void confirmCancelSubscription(){
		setLoading(true);
		final String subject = getString(R.string.cancelation_confirmation);

		if(!user.userInfo.facebook && !user.userInfo.google){
			// 524417: text input of password type without suggestions
			DialogHelper.showInputDialog(this, instance, subject, getString(R.string.delete_susbscription_warning), getString(R.string.password_hint), 524417, new DialogInputCallback() {
				@Override
				public void onInput(String text) {

					if(EitvApplication.instanceInfo.cancellation_quiz != null){
						openQuiz(instance, user, EitvApplication.instanceInfo.cancellation_quiz.id, null, text, true);
					}
					else{
						pendingCall = HttpRequester.cancelSubscription(SubscribeActivity.this, user.userInfo.id, subscriptionInfo.id, text);
					}

				}
			});
		}
		else{
			String message = getString(R.string.delete_susbscription_warning);
			Runnable onPositiveButtonClickCallback =  new Runnable() {
				@Override
				public void run() {
					if(EitvApplication.instanceInfo.cancellation_quiz != null){
						openQuiz(instance, user, EitvApplication.instanceInfo.cancellation_quiz.id, null, null, true);
					}
					else{
						pendingCall = HttpRequester.cancelSubscription(SubscribeActivity.this, user.userInfo.id, subscriptionInfo.id, null);
					}
				}
			};

			Runnable onNegativeButtonClickCallback =  new Runnable() {
				@Override
				public void run() {
					// Declining only ends the loading state that was set when the dialog opened.
					setLoading(false);
				}
			};

			DialogHelper.showDialog(this, instance, subject, message, onPositiveButtonClickCallback, onNegativeButtonClickCallback, false, true);
		}
	}

	/**
	 * Builds the purchase form: payment methods and coupon visibility come from the group, or for
	 * media from the rental settings before the purchase ones; then the plan list, agreement row
	 * and terms dialog are set up and the selected method's layout is applied.
	 */
	private void setupPaymentOptions(){

		if(userGroupInfo != null) {
			paymentMethodWidget.setPaymentMethods(userGroupInfo.payment_methods);
			planSelector.setPaymentMethod(paymentMethodWidget.getCurrentSelectedMethod());

			if(userGroupInfo.coupon == true){

				couponWidget.setVisibility(View.VISIBLE);
			}
			else{

				couponWidget.setVisibility(View.GONE);
			}
			couponWidget.setUserGroup(userGroupInfo);
			subscribeButton.setText(getString(R.string.subscribe_plan));
		}
		else if(mediaInfo != null){

			// A rental method list, when present, wins over the purchase one.
			if(mediaInfo.tvod_rental_payment_methods != null) paymentMethodWidget.setPaymentMethods(mediaInfo.tvod_rental_payment_methods);
			else if(mediaInfo.tvod_purchase_payment_methods != null) paymentMethodWidget.setPaymentMethods(mediaInfo.tvod_purchase_payment_methods);

			// When a rental price exists its coupon flag decides; a false flag leaves the coupon
			// widget's visibility as it was, and the purchase price is then not checked.
			if(mediaInfo.tvOdRentalPrice != null){
				if(mediaInfo.tvOdRentalPrice.coupon == true) {
					couponWidget.setVisibility(View.VISIBLE);
				}
			}
			else if (mediaInfo.tvOdPurchasePrice != null) {
				if(mediaInfo.tvOdPurchasePrice.coupon == true) {
					couponWidget.setVisibility(View.VISIBLE);
				}
			}
			else{
				couponWidget.setVisibility(View.GONE);
			}

			couponWidget.setMediaInfo(mediaInfo);
			subscribeButton.setText(getString(R.string.pay));
		}
		else{
			couponWidget.setVisibility(View.GONE);
		}
		refreshPlanList();

		agreementLayout.setVisibility(View.VISIBLE);
		subscribeButton.setVisibility(View.VISIBLE);
		invoicesWidget.setVisibility(View.GONE);
		subscriptionActionButton.setVisibility(View.GONE);

		AppCompatTextView termsTextView = findViewById(R.id.terms_textview);
		termsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Runnable onPositiveCallback = new Runnable() {
					@Override
					public void run() {
						// Accepting or declining the terms dialog sets the agreement checkbox that
						// sendSubscriptionRequest requires.
						agreementCheckbox.setChecked(true);
					}
				};

				final Runnable onNegativeCallback = new Runnable() {
					@Override
					public void run() {
						agreementCheckbox.setChecked(false);
					}
				};

				DialogHelper.showTerms(SubscribeActivity.this, instance, onPositiveCallback, onNegativeCallback);
			}
		});

		// Applies the current method's layout; onPaymentMethodSelected also rebuilds the plan
		// list, so the list is refreshed twice on this path.
		onPaymentMethodSelected(paymentMethodWidget.getCurrentSelectedMethod(), provider);
		setLoading(false);
	}

	/**
	 * Replaces the plan list with a single widget describing the existing subscription, shows the
	 * form state for its payment method, lists invoices when there are any, and hides the
	 * agreement row and subscribe button.
	 */
	private void showSubscription(SubscriptionInfo subscriptionInfo){

		paymentMethodWidget.setSubscription(subscriptionInfo);

		durationsContainer.removeAllViews();

		PlanItemWidget subscription = new PlanItemWidget(this, instance);
		String currency = "";

		if(subscriptionInfo.subscriptable_type.equals("UserGroup")) {
			// The mode argument is ignored on the group path; for a "Video" subscription its
			// duration string is matched against "rental" and "purchase" to pick the currency.
			currency = getConfigValue("currency", null);
		}else if(subscriptionInfo.subscriptable_type.equals("Video")) {
			currency = getConfigValue("currency", subscriptionInfo.duration);
		}

		switch (subscriptionInfo.payment_method) {
			case "card":
				// A recurrent card subscription calls showCardForm(false); a non-recurrent one
				// calls showCardForm(true).
				if (subscriptionInfo.recurrent) {
					creditCardFormWidget.showCardForm(false);
				} else {
					creditCardFormWidget.showCardForm(true);
				}
				creditCardFormWidget.setCardLastDigits(subscriptionInfo.card_last_digits);
				creditCardFormWidget.setVisibility(View.VISIBLE);
				bankSlipFormWidget.setVisibility(View.GONE);
				couponWidget.setVisibility(View.GONE);
				subscription.bindSubscription(currency, subscriptionInfo, true);
				showTrialText(subscriptionInfo);
				updateActionButton(subscriptionInfo);

				break;
			case "boleto":
				creditCardFormWidget.setVisibility(View.GONE);
				bankSlipFormWidget.setVisibility(View.VISIBLE);

				if(userGroupInfo != null && subscriptionInfo.subscriptable_type.equals("UserGroup")) {
					// UserGroupInfo is assignable to GeneralMediaInfo; storing the group here
					// makes downloadInvoice take its mediaInfo branches and name the file with the
					// group id.
					mediaInfo = userGroupInfo;
				}

				bankSlipFormWidget.showSubscribedState();
				couponWidget.setVisibility(View.GONE);
				subscription.bindSubscription(currency, subscriptionInfo, true);
				showTrialText(subscriptionInfo);
				updateActionButton(subscriptionInfo);

				setResult(1100);
				break;
			// A coupon subscription has no trial text or action button update, and its widget is
			// bound with false where the other cases pass true.
			case "coupon":
				creditCardFormWidget.setVisibility(View.GONE);
				bankSlipFormWidget.setVisibility(View.GONE);
				couponWidget.showSubscribedState();
				couponWidget.setVisibility(View.VISIBLE);
				subscription.bindSubscription(currency, subscriptionInfo, false);
				break;
		}

		subscription.applyTheme(instance);
		durationsContainer.addView(subscription);

		if(subscriptionInfo.invoices != null && subscriptionInfo.invoices.size() > 0) {
			invoicesWidget.showInvoices(instance, subscriptionInfo);
			invoicesWidget.setVisibility(View.VISIBLE);
		}
		else{
			invoicesWidget.setVisibility(View.GONE);
		}

		agreementLayout.setVisibility(View.GONE);
		subscribeButton.setVisibility(View.GONE);
		setLoading(false);
	}

	/**
	 * Sends the request only after the terms checkbox is ticked; the reply arrives in onResponse
	 * as a SubscribeUserGroupResponse for a group or a PayTVODMediaResponse for media.
	 */
	private void sendSubscriptionRequest(SubscriptionUserData subscriptionUserData){

		if(agreementCheckbox.isChecked()) {
			setLoading(true);

			if(userGroupInfo != null) pendingCall = HttpRequester.subscribeUserGroup(this, userGroupInfo.id, subscriptionUserData);

			if(mediaInfo != null) pendingCall = HttpRequester.payTVODVideos(this, mediaInfo.collection, mediaInfo.id, subscriptionUserData);
		}
		else{
			DialogHelper.showMessage(this, instance, getString(R.string.must_accept_terms));
			setLoading(false);
		}
	}

	/**
	 * Rebuilds the price list from scratch: both the radio container and the selector are emptied,
	 * then one widget is added per paid group plan or per TVOD rental and purchase price, bound
	 * with the current coupon.
	 */
	private void refreshPlanList(){

		durationsContainer.removeAllViews();
		planSelector.clear();

		PlanItemWidget planItemWidget;
		if(userGroupInfo != null) {
			String currency = getConfigValue("currency", null);
			publicApiKey = getConfigValue("public_api_key", null);

			UserGroupInfo.Plans plans = userGroupInfo.plans;

			if(plans != null) {
				List<UserGroupInfo.PlanItem> planItems = plans.getPlans();

				for (int i = 0; i < planItems.size(); i++) {
					UserGroupInfo.PlanItem planItem = planItems.get(i);
					// Plans priced at zero or less get no widget.
					if(planItem.price > 0) {
						planItemWidget = new PlanItemWidget(this, instance);

						planItemWidget.bindPlan(planItem, currency, userGroupInfo, coupon);
						planItemWidget.applyTheme(instance);
						durationsContainer.addView(planItemWidget);

						planSelector.addPlanItem(planItemWidget);
					}
				}

				if (planSelector.size() == 0) {
					durationsContainer.setVisibility(View.GONE);
					durationLabel.setVisibility(View.GONE);
				} else {
					// The coupon method needs no plan choice, so the selector is emptied again and
					// the duration row hidden; otherwise the earlier selected plan is selected
					// again.
					if(paymentMethodWidget.getCurrentSelectedMethod().equals("coupon")){
						planSelector.clear();
						durationsContainer.setVisibility(View.GONE);
						durationLabel.setVisibility(View.GONE);
					} else {
						durationsContainer.setVisibility(View.VISIBLE);
						durationLabel.setVisibility(View.VISIBLE);
						planSelector.setSelectedItem(selectedPlan);
					}

				}
			}



			if(!paymentMethodWidget.getCurrentSelectedMethod().equals("coupon")){
				// Trial text shows only outside the coupon method: the day count when the group
				// offers a trial this user has not used, or the unavailable message when the user
				// already had one.
				if(userGroupInfo.trial == true && userGroupInfo.trial_user == false){

					if(userGroupInfo.trial_days == 1){
						trialText.setText(userGroupInfo.trial_days  + " " + getResources().getString(R.string.number_free_day));

					}
					else{
						trialText.setText(userGroupInfo.trial_days  + " " + getResources().getString(R.string.number_free_days));

					}


					InstanceStyler.styleBodyText(trialText, instance);
					trialText.setVisibility(View.VISIBLE);
				}
				if(userGroupInfo.trial == true && userGroupInfo.trial_user == true){
					trialText.setText(getResources().getString(R.string.evaluation_unavailable));

					InstanceStyler.styleBodyText(trialText, instance);
					trialText.setVisibility(View.VISIBLE);
				}
			}
			else{
				trialText.setVisibility(View.GONE);
			}
		}
		if(mediaInfo != null) {
			if(mediaInfo.tvOdRentalPrice != null) {
				// Each price also sets publicApiKey; with both prices present the purchase key,
				// assigned last, is the one kept until onPriceSelected replaces it.
				String currency = getConfigValue("currency", "rental");
				publicApiKey = getConfigValue("public_api_key", "rental");

				planItemWidget = new PlanItemWidget(this, instance);

				planItemWidget.bindTvodPrice(mediaInfo.tvOdRentalPrice, currency, coupon);
				planItemWidget.applyTheme(instance);
				durationsContainer.addView(planItemWidget);

				planSelector.addPlanItem(planItemWidget);
			}
			if(mediaInfo.tvOdPurchasePrice != null) {
				String currency = getConfigValue("currency", "purchase");
				publicApiKey = getConfigValue("public_api_key", "purchase");

				planItemWidget = new PlanItemWidget(this, instance);

				planItemWidget.bindTvodPrice(mediaInfo.tvOdPurchasePrice, currency, coupon);
				planItemWidget.applyTheme(instance);
				durationsContainer.addView(planItemWidget);

				planSelector.addPlanItem(planItemWidget);
			}
			// tvodPrice is null until onPriceSelected runs, so the first build passes null to the
			// selector.
			planSelector.setSelectedItem(tvodPrice);
			
		}
	}

	/**
	 * Looks up "currency", "provider" or "public_api_key" from the group's payment gateway, or for
	 * media from the purchase or rental price's gateway chosen by tvodMode; any other type or a
	 * missing gateway yields "".
	 */
	public String getConfigValue(String type, String tvodMode){
		String value = "";

		if(type.equals("currency")){
			if(userGroupInfo != null){
				if(userGroupInfo.payment_gateway != null){
					value = userGroupInfo.payment_gateway.currency;
				}
			}
			else if(mediaInfo != null){

				// tvodMode is only read on the media path; refreshPlanList passes "rental" or
				// "purchase" there, and a value matching neither leaves "".
				if(tvodMode.equals("purchase") && mediaInfo.tvOdPurchasePrice != null && mediaInfo.tvOdPurchasePrice.payment_gateway != null){
					value = mediaInfo.tvOdPurchasePrice.payment_gateway.currency;
				}

				if(tvodMode.equals("rental") && mediaInfo.tvOdRentalPrice != null && mediaInfo.tvOdRentalPrice.payment_gateway != null){
					value = mediaInfo.tvOdRentalPrice.payment_gateway.currency;
				}

			}

			// Only "brl" and "usd" are turned into symbols ("R$" and "$"); any other code is
			// returned unchanged.
			switch (value){
				case "brl":
					value = "R$";
					break;
				case "usd":
					value = "$";
					break;
				default:
			}
		}

		if(type.equals("provider")){
			if(userGroupInfo != null){
				if(userGroupInfo.payment_gateway != null){
					value = userGroupInfo.payment_gateway.provider;
				}
			}
			else if(mediaInfo != null){

				if(tvodMode.equals("purchase")) {
					if(mediaInfo.tvOdPurchasePrice != null) {
						if (mediaInfo.tvOdPurchasePrice.payment_gateway != null) {
							value = mediaInfo.tvOdPurchasePrice.payment_gateway.provider;
						}
					}
				}

				if(tvodMode.equals("rental")) {
					if(mediaInfo.tvOdRentalPrice != null) {
						if (mediaInfo.tvOdRentalPrice.payment_gateway != null) {
							value = mediaInfo.tvOdRentalPrice.payment_gateway.provider;
						}
					}
				}
			}
		}

		if(type.equals("public_api_key")){
			if(userGroupInfo != null){
				if(userGroupInfo.payment_gateway != null){
					value = userGroupInfo.payment_gateway.public_api_key;
				}
			}
			else if(mediaInfo != null){

				if(tvodMode.equals("purchase")) {
					if(mediaInfo.tvOdPurchasePrice != null) {
						if (mediaInfo.tvOdPurchasePrice.payment_gateway != null) {
							value = mediaInfo.tvOdPurchasePrice.payment_gateway.public_api_key;
						}
					}
				}

				if(tvodMode.equals("rental")) {
					if(mediaInfo.tvOdRentalPrice != null) {
						if (mediaInfo.tvOdRentalPrice.payment_gateway != null) {
							value = mediaInfo.tvOdRentalPrice.payment_gateway.public_api_key;
						}
					}
				}
			}
		}
		return value;
	}

	/**
	 * Chooses what the screen shows: for a group either the existing subscription, found through
	 * the user's subscription pages, or the purchase form; for media the description plus its
	 * subscription or the form; with neither, the activity finishes.
	 */
	private void loadSubscriptionData() {

		if(userGroupInfo != null) {

			// The provider is only read from the group when not already set, and the payer country
			// is filled for it at the same time.
			if(provider == null) {
				provider = getConfigValue("provider", null);
				fillPayerCountry();
			}

			planNameView.setText(userGroupInfo.name);

			creditCardFormWidget.clearFields();
			bankSlipFormWidget.clearFields();



			// Existing subscriptions are looked up from page 1; onResponse's Subscriptions branch
			// walks the pages and comes back here with subscribed and isUserConfig cleared when
			// nothing matches.
			if (userGroupInfo.subscribed || isUserConfig) {
				setLoading(true);
				subscriptionActionButton.setVisibility(View.GONE);
				pendingCall = HttpRequester.requestUserSubscriptions(this, user.userInfo.id, 1, false);}
			else {
				setLoading(true);
				if(user == null){
					creditCardFormWidget.setCardLastDigits("");
				}
				else {
					creditCardFormWidget.setCardLastDigits(user.userInfo.payment_card_last_4_digits);
					String last_4_digits = user.userInfo.payment_card_last_4_digits;
					// The full card form is shown when the user has no saved last four digits,
					// whether null or empty, so there is no stored card to reuse.
					if(last_4_digits != null){
						if(last_4_digits.equals("")){
							creditCardFormWidget.showCardForm(true);
						}

					} else {
						creditCardFormWidget.showCardForm(true);
					}
					// With the full form shown, the saved-card summary layout is hidden.
					if(creditCardFormWidget.isCardFormShown()) {
						creditCardFormWidget.findViewById(R.id.default_card_data_layout).setVisibility(View.GONE);
					}

				}

				setupPaymentOptions();
			}
		} else if(mediaInfo != null) {

			planNameView.setText(mediaInfo.name);

			// The HTML description is shown only when present and non-empty; otherwise the web
			// view is hidden.
			if(mediaInfo.tvod_html_description != null && !mediaInfo.tvod_html_description.isEmpty()){
				WebViewFragment.configureWebView(this, planDescriptionWebView, null, null);
				WebViewFragment.loadHtmlContent(instance, planDescriptionWebView, mediaInfo.tvod_html_description);
				planDescriptionWebView.setVisibility(View.VISIBLE);
			}
			else planDescriptionWebView.setVisibility(View.GONE);

			creditCardFormWidget.clearFields();
			bankSlipFormWidget.clearFields();
			creditCardFormWidget.setCardLastDigits(user.userInfo.payment_card_last_4_digits);
			creditCardFormWidget.setTvodMode(true);

			// A media item that already has a subscription shows it instead of the purchase form.
			if(mediaInfo.tvod_subscription != null){
				creditCardFormWidget.showCardForm(true);
				showSubscription(mediaInfo.tvod_subscription);
			}
			else {
				creditCardFormWidget.setVisibility(View.VISIBLE);
				String last_4_digits = user.userInfo.payment_card_last_4_digits;
				if(last_4_digits != null){
					if(last_4_digits.equals("")){
						creditCardFormWidget.showCardForm(true);
					}

				}
				else creditCardFormWidget.showCardForm(true);


				bankSlipFormWidget.setVisibility(View.GONE);
				setupPaymentOptions();

			}
			if(creditCardFormWidget.isCardFormShown()) {
				creditCardFormWidget.findViewById(R.id.default_card_data_layout).setVisibility(View.GONE);
			}
			setLoading(false);
		}
		else {
			finish();
		}

	}

	/**
	 * Sends the new card token for the current subscription; nothing is sent unless both a group
	 * and a subscription are loaded.
	 */
	private void changeCreditCard(String cardToken){
		if(userGroupInfo != null && subscriptionInfo != null) {
			pendingCall = HttpRequester.changeCreditCard(SubscribeActivity.this, user.userInfo.id, subscriptionInfo.id, cardToken);
		}
	}

	/**
	 * Applies the current instance's theme to each widget, the toolbar, back button, background,
	 * texts, checkbox, buttons and progress bar.
	 */
	private void applyInstanceTheme(Instance i) {

		paymentMethodWidget.applyTheme(i);
		creditCardFormWidget.applyTheme(i);
		bankSlipFormWidget.applyTheme(i);
		couponWidget.applyTheme(i);
		invoicesWidget.applyTheme(i);

		InstanceStyler.styleToolbar(toolbar, i);
		InstanceStyler.styleBackButton(backButton, i);
		InstanceStyler.styleBackground(mainLayout, i);
		InstanceStyler.styleBodyText(planNameView, i);
		InstanceStyler.styleBodyText(durationLabel, i);
		InstanceStyler.applyCheckableStyle(agreementCheckbox, i);
		InstanceStyler.styleButton(subscribeButton, i);
		InstanceStyler.styleSecondaryButton(subscriptionActionButton, i);
		InstanceStyler.styleProgressBar(progressBar, i);
	}

	/**
	 * Completes a PagSeguro bank slip request from update: card holder fields are empty strings,
	 * the token is "default", and the sender hash is added when one was received.
	 */
	private void submitDefaultCard(SubscriptionUserData subscriptionUserData) {
		CardHolder cardHolder = new CardHolder();
		cardHolder.name = "";
		cardHolder.date_of_birth = "";
		cardHolder.cpf_cnpj = "";
		cardHolder.phone_area_code = "";
		cardHolder.phone_number = "";
		subscriptionUserData.card_holder = cardHolder;

		if (senderHash != null && !senderHash.isEmpty()) {
			subscriptionUserData.sender_hash = senderHash;
		}

		subscriptionUserData.card_brand = "";
		subscriptionUserData.card_last_4_digits = "";
		subscriptionUserData.card_token = "default";
		subscriptionUserData.reload = "false";
		subscriptionUserData.duration = getDurationName();

		if (coupon != null) {
			subscriptionUserData.coupon = coupon.code;
		}

		sendSubscriptionRequest(subscriptionUserData);
	}

	/**
	 * Loads the server's PagSeguro page for the group or media in a WebView with JavaScript on,
	 * exposing the fields object to scripts as AccessPagseguroAPI.
	 */
	private void loadPagseguroWebView(PagseguroFields fields) {
		final WebView pagseguroWebView = (WebView) findViewById(R.id.pagseguroWebView);
		WebSettings webSettings = pagseguroWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		pagseguroWebView.addJavascriptInterface(fields, "AccessPagseguroAPI");

		if(userGroupInfo != null) {
			pagseguroWebView.loadUrl(HttpRequester.SERVER_ADDR_HTTPS + "user_groups/" + userGroupInfo.id + "/subscription");
		}
		if(mediaInfo != null) {
			pagseguroWebView.loadUrl(HttpRequester.SERVER_ADDR_HTTPS + mediaInfo.collection + "/" + mediaInfo.id + "/payment");
		}

		pagseguroWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Once a page finishes, the injected script sets the session id, writes the sender
				// hash, and for card payments gets the brand from the first six digits and creates
				// a card token; failures set the error flag, and update reads these values from
				// PagseguroFields.
				super.onPageFinished(view, url);
				//the PagSeguro script reports the sender hash, card brand and card token back through AccessPagseguroAPI
				pagseguroWebView.loadUrl("javascript:(function() { console.log(AccessPagseguroAPI.getSession_id());var isCard = AccessPagseguroAPI.isCard();var session_id = AccessPagseguroAPI.getSession_id();PagSeguroDirectPayment.setSessionId(session_id);PagSeguroDirectPayment.onSenderHashReady(function(response){if(response.status == 'error') {AccessPagseguroAPI.setPagseguro_error(true);console.log(response.message);return false;}var hash = response.senderHash;console.log('sender hash: ' + hash);AccessPagseguroAPI.setSender_hash(hash);});if(isCard) {PagSeguroDirectPayment.getBrand({cardBin: AccessPagseguroAPI.getFirst_6_digits(),success: function(response) {var card_brand = response.brand.name;AccessPagseguroAPI.setCard_brand(card_brand);var card_brand_getter = '';console.log('size card_brand_getter: ' + card_brand_getter.length);card_brand_getter = AccessPagseguroAPI.getCard_brand();console.log('size card_brand_getter: ' + card_brand_getter.length);if(card_brand_getter.length != 0) {PagSeguroDirectPayment.createCardToken({cardNumber: AccessPagseguroAPI.getCard_number(),brand: AccessPagseguroAPI.getCard_brand(),cvv: AccessPagseguroAPI.getCvv(),expirationMonth: AccessPagseguroAPI.getExpirationMonth(),expirationYear: AccessPagseguroAPI.getExpirationYear(),success: function(response) {var card_token = response.card.token;AccessPagseguroAPI.setCard_token(card_token);},error: function(response) {AccessPagseguroAPI.setPagseguro_error(true);},complete: function(response) {}});}},error: function(response) {AccessPagseguroAPI.setPagseguro_error(true);},complete: function(response) {}});}})()");
			}
		});
	}

	/**
	 * Errors are shown as a themed message dialog rather than in the inline error view.
	 */
	@Override
	public void showError(String message) {
		DialogHelper.showMessage(this, instance, message);
	}

	@Override
	public void showProgress(boolean v) {

	}

	/**
	 * Swaps the form for the progress layout or back, and hides the keyboard either way.
	 */
	private void setLoading(boolean loading){

		subscribeLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
		progressLayout.setVisibility(loading? View.VISIBLE : View.GONE);
		hideKeyboard();
	}

	/**
	 * Joins messages with newlines between them: ["a", "b"] gives "a\nb"; a null or empty list
	 * gives "".
	 */
	private String joinErrors(LinkedList<String> errors){

		String errorMessage = "";

		if(errors != null){

			for(int i = 0; i < errors.size(); i++){

				errorMessage += errors.get(i);
				if(i < errors.size() - 1) errorMessage += "\n";
			}
		}

		return errorMessage;
	}

	/**
	 * Cancels every pending HttpRequester request and finishes with result code 1100.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		HttpRequester.cancelAllRequests();
		finishWithResult(1100);
	}

	@Override
	public void onCookiesCleanup() {
		// Logs the current user out with the "signout" reason.
		logout(user, false, "signout");
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscribe_activity);

		// The Intent may carry the user, a group or selected plan, a media item, and the optional
		// flags below; any object extra may be absent and stay null.
		user = (User)getIntent().getSerializableExtra("user");
		instance = EitvApplication.getInstance().getCurrentInstance();

		userGroupInfo = (UserGroupInfo)getIntent().getSerializableExtra("userGroupInfo");
		selectedPlan = (UserGroupInfo.PlanItem)getIntent().getSerializableExtra("selectedPlan");
		mediaInfo = (GeneralMediaInfo)getIntent().getSerializableExtra("mediaInfo");

		if(getIntent().hasExtra("showChangeCardButton")){
			showChangeCardButton = (Boolean)getIntent().getSerializableExtra("showChangeCardButton");
		}
		if(getIntent().hasExtra("isUserConfig")){
			isUserConfig = (Boolean)getIntent().getSerializableExtra("isUserConfig");
		}

		// finish only schedules the close; the rest of onCreate still runs.
		if (EitvApplication.getInstance().isRestarting()) finish();

		mainLayout = findViewById(R.id.subscribe_main_layout);
		errorView = findViewById(R.id.base_error);
		planNameView = findViewById(R.id.subscribe_plan_name);
		planDescriptionWebView = findViewById(R.id.subscribe_plan_html_desc);
		subscribeLayout = findViewById(R.id.subscribe_layout);
		paymentMethodWidget = (PaymentMethodWidget) findViewById(R.id.paymentMethod);
		creditCardFormWidget = (CreditCardFormWidget) findViewById(R.id.credit_card_form);
		bankSlipFormWidget = (BankSlipFormWidget) findViewById(R.id.bank_slip_form);
		couponWidget = findViewById(R.id.coupom_widget);
		durationLabel = findViewById(R.id.duration_label);
		durationsContainer = (RadioGroup) findViewById(R.id.durations_container);
		agreementLayout = (LinearLayout) findViewById(R.id.agreement_layout);
		agreementCheckbox = (AppCompatCheckBox) findViewById(R.id.agreement_checkbox);
		subscribeButton = (AppCompatButton) findViewById(R.id.subscribe_bt);
		subscriptionActionButton = (AppCompatButton) findViewById(R.id.subscription_action_bt);
		invoicesWidget = (InvoicesWidget) findViewById(R.id.invoice_widget);
		progressLayout = findViewById(R.id.progress_layout);
		progressBar = findViewById(R.id.progress_bar);
		buyerFormLayout = creditCardFormWidget.findViewById(R.id.buyer_form_layout);
		ownerCardFormLayout = creditCardFormWidget.findViewById(R.id.owner_card_form_layout);
		CustomInputField buyerDocumentField = bankSlipFormWidget.findViewById(R.id.payer_cpf_cnpj);
		CustomInputField payerCpfField = bankSlipFormWidget.findViewById(R.id.payer_cpf);
		CustomInputField payerPhoneField = bankSlipFormWidget.findViewById(R.id.payer_telephone);
		trialText = (AppCompatTextView) findViewById(R.id.trial_text);

		cardToken = "";
		cardBrand = "";
		senderHash = "";

		// Built with this activity; the PagSeguro script writes into this object, and update reads
		// it.
		pagseguroFields = new PagseguroFields(this);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setCustomView(R.layout.actionbar);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		backButton = findViewById(R.id.back_bt);
		backButton.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		applyInstanceTheme(instance);

		String userGroupId = getIntent().getStringExtra("userGroupId");
		String tvodId = getIntent().getStringExtra("tvodId");
		boolean mustReloadOnBack = getIntent().getBooleanExtra("mustReloadOnBack", false);

		// Sets result code 1100 up front so leaving the screen reports it even when nothing was
		// bought.
		if(mustReloadOnBack) setResult(1100);

		subscribeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Hides the error text left by a failed payment before the new attempt starts.
				if(hasPaymentError){
					hasPaymentError = false;
					errorView.setVisibility(View.GONE);
				}

				onSubscribeClicked();
			}
		});

		// The change-card button is only enabled when the extra asked for it.
		if(this.showChangeCardButton) {
			creditCardFormWidget.setShowChangeCardButton(this.showChangeCardButton);
		}
		creditCardFormWidget.setWidgetListener(this);

		paymentMethodWidget.setInstance(instance);
		paymentMethodWidget.setPaymentMethodWidgetListener(this);
		couponWidget.setWidgetListener(this);
		invoicesWidget.setWidgetListener(this);
		invoicesWidget.setBankSlipWidgetListener(this);
		bankSlipFormWidget.setWidgetListener(this);

		planSelector = new PlanSelectorWidget();
		planSelector.setListener(this);

		setLoading(true);

		// Startup order: fetch the group when only its id was passed, else fetch the TVOD record
		// by id, else use the passed objects directly; each fetch comes back to onResponse, which
		// then fills the screen.
		if(userGroupInfo == null && userGroupId != null && !userGroupId.isEmpty()) pendingCall = HttpRequester.requestUserGroup(this, userGroupId, 1);
		else if(tvodId != null && !tvodId.isEmpty()) pendingCall = HttpRequester.requestTvOdUser(this, user.userInfo.id, tvodId);
		else {
			// Loads saved payer data to prefill the bank slip form; it runs alongside
			// loadSubscriptionData, and a failure is ignored.
			HttpRequester.requestUserPaymentInfo(new Callback() {
				@Override
				public void onResponse(Call call, Response r) {
					if(r.isSuccessful()) {
						if (r.body() instanceof User) {
							User user = (User) r.body();
							User.PaymentInfo paymentInfo = user.payment_info;
							if (paymentInfo != null) {
								SubscribeActivity.this.paymentInfo = paymentInfo;
								bankSlipFormWidget.setFieldsInitialValues(SubscribeActivity.this.paymentInfo);
							}
						}
					}
				}

				@Override
				public void onFailure(Call call, Throwable t) {

				}
			});
			loadSubscriptionData();
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The description web view is cleared and destroyed with the activity.
		if(planDescriptionWebView != null){
			planDescriptionWebView.clearCache(true);
			planDescriptionWebView.destroy();
		}
	}

	/**
	 * Receives changes from PagseguroFields: an error flag shows a generic error; a sender hash
	 * sends the pending bank slip request, or for card payments brand and token are collected
	 * until all three values are present.
	 */
	@Override
	public void update(Observable o, Object arg) {

		PagseguroFields pagseguroFields = (PagseguroFields) o;
		if(pagseguroFields != null) {
			if (pagseguroFields.isPagseguro_error()) {
				showError(getString(R.string.error_try_again_later));
				setLoading(false);
			} else {

				if (pagseguroFields.getSender_hash() != null && !pagseguroFields.getSender_hash().isEmpty()) {
					this.senderHash = pagseguroFields.getSender_hash();

					//solicitação de pagamento por boleto
					if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto")) {
						// The "boleto" request prepared in submitBankSlip is sent here once a
						// sender hash is available.
						submitDefaultCard(boletoSubscriptionData);
					}
				}
				//solicitação de pagamento por cartao
                if (paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {

                    // The script writes hash, brand and token at different moments, so each is
                    // kept when it appears and submission waits until the activity holds all three
                    // non-empty.
                    if (pagseguroFields.getCard_brand() != null && !pagseguroFields.getCard_brand().isEmpty()) {
                        this.cardBrand = pagseguroFields.getCard_brand();
                    }

                    if (pagseguroFields.getCard_token() != null && !pagseguroFields.getCard_token().isEmpty()) {
                        this.cardToken = pagseguroFields.getCard_token();
                    }

                    if (senderHash != null && cardBrand != null && cardToken != null) {
                        if (!senderHash.isEmpty() && !cardBrand.isEmpty() && !cardToken.isEmpty()) {
                            submitCardToken(cardToken);
                        }
                    }

                }
			}
		}
	}

	/**
	 * Sets the action button for a shown subscription: only recurrent groups get one, "paid",
	 * "pending" and "trial" offer cancellation and "canceled" offers reactivation; any other
	 * status leaves the button as it was.
	 */
	private void updateActionButton(SubscriptionInfo subscriptionInfo) {

		if(userGroupInfo == null ){
			subscriptionActionButton.setVisibility(View.GONE);
			return;
		}
		else{
			if(userGroupInfo != null ){
				if(!userGroupInfo.recurrent) {
					subscriptionActionButton.setVisibility(View.GONE);
					return;
				}
			}
		}

		switch (subscriptionInfo.status) {
			case "paid":
				subscriptionActionButton.setVisibility(View.VISIBLE);
				subscriptionActionButton.setText(getString(R.string.cancel_signature));

				subscriptionActionButton.setBackgroundColor(getResources().getColor(R.color.status_expired_color));
				subscriptionActionButton.setTextColor(getResources().getColor(R.color.white));

				subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmCancelSubscription();
					}
				});

				break;
			case "pending":
				subscriptionActionButton.setVisibility(View.VISIBLE);
				subscriptionActionButton.setText(getString(R.string.cancel_signature));
				subscriptionActionButton.setBackgroundColor(getResources().getColor(R.color.status_expired_color));
				subscriptionActionButton.setTextColor(getResources().getColor(R.color.white));
				subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmCancelSubscription();
					}
				});

				break;
			case "canceled":
				subscriptionActionButton.setVisibility(View.VISIBLE);
				subscriptionActionButton.setText(getString(R.string.subscription_reactivate));

				// A reactivation button follows the custom instance theme when one is enabled,
				// otherwise the default confirm button colours.
				if(instance != null && InstanceStyler.isCustomThemeEnabled()){
					InstanceStyler.styleButton(subscriptionActionButton, instance);
				}
				else{
					subscriptionActionButton.setBackground(getResources().getDrawable(R.drawable.general_confirm_button_background));
					subscriptionActionButton.setTextColor(getResources().getColor(R.color.general_confirm_button_text_color));
				}


				subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reactivateSubscription();
					}
				});

				break;
			case "trial":
				subscriptionActionButton.setVisibility(View.VISIBLE);
				subscriptionActionButton.setText(getString(R.string.cancel_signature));

				subscriptionActionButton.setBackgroundColor(getResources().getColor(R.color.status_expired_color));
				subscriptionActionButton.setTextColor(getResources().getColor(R.color.white));

				subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmCancelSubscription();
					}
				});

				break;
			default:
		}
	}

	/**
	 * Shared failure handler for calls given `this`; cancelled calls are ignored, others end
	 * loading and show the general failure message.
	 */
	@Override
    public void onFailure(Call call, Throwable t) {
        if(call.isCanceled()) return;

        setLoading(false);
		showErrorDialog(instance, getString(R.string.general_fail_message));
    }

    /**
     * Shared reply handler: successful bodies are dispatched by type, and failed ones are parsed
     * into inline and per-field payment errors.
     */
    @Override
    public void onResponse(Call call, Response r) {
		if (r.isSuccessful()) {
			errorView.setVisibility(View.GONE);

			// A successful group subscription reloads the group, whose reply reaches
			// loadSubscriptionData and then the subscription lookup; a false status falls through
			// to the checks below and ends loading.
			if (r.body() instanceof SubscribeUserGroupResponse && ((SubscribeUserGroupResponse) r.body()).status) {
				pendingCall = HttpRequester.requestUserGroup(this, userGroupInfo.id, 1);
				setResult(1100);
				return;
			} else if (r.body() instanceof TvOdInfoId) {
				// Reply to requestTvOdUser from onCreate: shows that subscription, with no action
				// button for TVOD.
				TvOdInfoId tvOdInfoId = (TvOdInfoId) r.body();
				planNameView.setText(tvOdInfoId.tvod.name);
				subscriptionInfo = tvOdInfoId.tvod;
				showSubscription(tvOdInfoId.tvod);
				subscriptionActionButton.setVisibility(View.GONE);
				return;
			} else if (r.body() instanceof Subscription) {
				// Reply to requestUserSubscription: keeps the details and shows them.
				subscriptionInfo = ((Subscription) r.body()).info;
				showSubscription(((Subscription) r.body()).info);
				return;
			} else if (r.body() instanceof Subscriptions) {
				Subscriptions userSubscriptions = (Subscriptions) r.body();

				boolean found = false;
				// Looks for the subscription of this group on the current page and fetches its
				// details when found. Otherwise the next page is requested: page 1 not found leads
				// to page 2, up to the last page. Not found there, the group's plans are offered as to
				// a user with no subscription.
				for (SubscriptionInfo subscriptionInfo : userSubscriptions.subscriptions) {
					if (subscriptionInfo.user_group_id.equals(userGroupInfo.id)) {
						this.subscriptionInfo = subscriptionInfo;
						found = true;
						pendingCall = HttpRequester.requestUserSubscription(this, user.userInfo.id, subscriptionInfo.id);
						break;
					}
				}

				if (!found && userSubscriptions.pagination.last) {
					// Marking the group unsubscribed and clearing isUserConfig sends
					// loadSubscriptionData to the purchase form instead of starting the lookup
					// again.
					userGroupInfo.subscribed = false;
					isUserConfig = false;
					loadSubscriptionData();
				} else if (!found) {
					int pageIndex = userSubscriptions.pagination.current + 1;
					pendingCall = HttpRequester.requestUserSubscriptions(this, user.userInfo.id, pageIndex, false);
				}
				return;

			} else if (r.body() instanceof UserGroup) {
				UserGroup userGroup = (UserGroup) r.body();
				userGroupInfo = userGroup.userGroupInfo;

				// The provider is always taken from the freshly loaded group's gateway, replacing
				// any earlier value.
				provider = userGroupInfo.payment_gateway.provider;
				loadSubscriptionData();
				return;
			} else if (r.body() instanceof DeleteSusbscriptionResponse) {
				DeleteSusbscriptionResponse deleteResponse = (DeleteSusbscriptionResponse) r.body();
				// A successful cancellation finishes with result code 1100; a refusal shows the
				// server's message.
				if (deleteResponse.isSuccessful()) {
					finishWithResult(1100);
				} else {
					DialogHelper.showMessage(this, instance, deleteResponse.message);
				}

				setLoading(false);
				return;
			} else if (r.body() instanceof ReactivateSubscriptionResponse) {
				ReactivateSubscriptionResponse reactivateSubscriptionResponse = (ReactivateSubscriptionResponse) r.body();
				if (reactivateSubscriptionResponse.isSuccessful()) {
					// A successful reactivation reloads the group to show the updated
					// subscription.
					pendingCall = HttpRequester.requestUserGroup(this, userGroupInfo.id, 1);
				} else {
					DialogHelper.showMessage(this, instance, reactivateSubscriptionResponse.message);
				}

				setLoading(false);
				return;
			} else if (r.body() instanceof PayTVODMediaResponse) {

				PayTVODMediaResponse payTVODMediaResponse = (PayTVODMediaResponse) r.body();

				if (payTVODMediaResponse.success) {
					// After a successful TVOD payment the media is fetched again to read its new
					// subscription in the GeneralMedia branch.
					pendingCall = HttpRequester.requestMedia(this, mediaInfo.collection, mediaInfo.id, 1, true, false);
				} else {
					DialogHelper.showMessage(this, instance, getString(R.string.buy_tvod_error));
					setLoading(false);
				}
				return;
			} else if (r.body() instanceof GeneralMedia) {
				GeneralMedia generalMedia = (GeneralMedia) r.body();

				// A paid TVOD subscription finishes with result code 2100; any other status is
				// shown here with the same result set for leaving later.
				if (generalMedia.info.tvod_subscription != null) {
					if (generalMedia.info.tvod_subscription.status.equals("paid")) {
						finishWithResult(2100);
					} else {
						showSubscription(generalMedia.info.tvod_subscription);
						subscriptionInfo = generalMedia.info.tvod_subscription;
						setResult(2100);
					}
				} else {
					DialogHelper.showMessage(this, instance, getString(R.string.buy_tvod_error));
				}
			}

			// Reached by bodies not handled above, including the GeneralMedia branch and an
			// unsuccessful group subscription; a successful status reloads the group.
			if (r.body() instanceof DefaultStatusResponse) {
				DefaultStatusResponse response = (DefaultStatusResponse) r.body();
				if (response.isSuccessful()) {
					pendingCall = HttpRequester.requestUserGroup(this, userGroupInfo.id, 1);
					return;
				} else {
					DialogHelper.showMessage(this, instance, response.message);
				}
			}


		} else {
			// Marks the failure so the next subscribe click hides the error view; the error view
			// is hidden now and shown again only when base errors exist.
			hasPaymentError = true;

			errorView.setVisibility(View.GONE);

			String currentSubscriptionProvider = provider;
			SubscribeUserGroupResponse errorResponse = HttpRequester.parsePaymentError(r);

			if (errorResponse != null) {
				Log.d("SubscribeActivity", errorResponse.toString());

				if (errorResponse.errors != null) {

					String message = "";
					if (errorResponse.errors.base != null) {
						message = joinErrors(errorResponse.errors.base);
						errorView.setText(message);
						errorView.setVisibility(View.VISIBLE);
					}

					// Field errors are mapped only for bank slips or the "pagseguro" provider;
					// with "pagseguro" and the card method they go to the card widget's buyer
					// fields, otherwise to the bank slip fields.
					if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto") || (currentSubscriptionProvider.equals("pagseguro"))) {

						if (errorResponse.errors.payer_name != null) {
							message = joinErrors(errorResponse.errors.payer_name);
							if (currentSubscriptionProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
								creditCardFormWidget.getBuyer_name().setError(message);
							else bankSlipFormWidget.getPayer_name().setError(message);
						}
						if (errorResponse.errors.payer_address_street != null) {
							message = joinErrors(errorResponse.errors.payer_address_street);
							if (currentSubscriptionProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
								creditCardFormWidget.getPayer_street().setError(message);
							else bankSlipFormWidget.getPayer_street().setError(message);
						}
						if (errorResponse.errors.payer_address_number != null) {
							message = joinErrors(errorResponse.errors.payer_address_number);
							if (currentSubscriptionProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
								creditCardFormWidget.getPayer_street_number().setError(message);
							else bankSlipFormWidget.getPayer_street_number().setError(message);
						}
						if (errorResponse.errors.payer_address_complement != null) {
							message = joinErrors(errorResponse.errors.payer_address_complement);
							if (currentSubscriptionProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
								creditCardFormWidget.getPayer_street_complement().setError(message);
							else bankSlipFormWidget.getPayer_street_complement().setError(message);
						}
						if (errorResponse.errors.payer_address_district != null) {
							message = joinErrors(errorResponse.errors.payer_address_district);
							if (currentSubscriptionProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
								creditCardFormWidget.getPayer_district().setError(message);
							else bankSlipFormWidget.getPayer_district().setError(message);
						}
						if (errorResponse.errors.payer_address_zip_code != null) {
							message = joinErrors(errorResponse.errors.payer_address_zip_code);
							if (currentSubscriptionProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
								creditCardFormWidget.getPayer_cep().setError(message);
							else bankSlipFormWidget.getPayer_cep().setError(message);
 						}
						if (errorResponse.errors.payer_address_city != null) {
							message = joinErrors(errorResponse.errors.payer_address_city);
							if (currentSubscriptionProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
								creditCardFormWidget.getPayer_city().setError(message);
							else bankSlipFormWidget.getPayer_city().setError(message);
						}
						if (errorResponse.errors.payer_address_state != null) {
							message = joinErrors(errorResponse.errors.payer_address_state);
							if (currentSubscriptionProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
								creditCardFormWidget.getPayer_state_error().setError(message);
							else bankSlipFormWidget.getPayer_state_error().setError(message);
						}

						//tratamento do campo CPF
						if (errorResponse.errors.payer_cpf_cnpj != null) {
							message = joinErrors(errorResponse.errors.payer_cpf_cnpj);
							// The document error goes to the buyer field for PagSeguro card
							// payments, to the combined CPF/CNPJ field for "iugu" or "stripe", and
							// to the CPF field otherwise.
							if (currentSubscriptionProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
								creditCardFormWidget.getBuyer_cpf().setError(message);
							else if (currentSubscriptionProvider.equals("iugu") || currentSubscriptionProvider.equals("stripe")) {
								bankSlipFormWidget.getPayer_cpf_cnpj().setError(message);
							}else bankSlipFormWidget.getPayer_cpf().setError(message);
						}

						if(currentSubscriptionProvider.equals("pagseguro")) {
							boolean has_area_code = false;
							//tratamento do telefone
							if (errorResponse.errors.payer_phone_area_code != null) {
								message = joinErrors(errorResponse.errors.payer_phone_area_code);
								if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto"))
									bankSlipFormWidget.getPayer_telephone().setError(message);
								if (paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
									creditCardFormWidget.getBuyer_telephone().setError(message);
								has_area_code = true;
							}

							if (errorResponse.errors.payer_phone_number != null) {
								// Area code and number errors share the telephone field: area
								// ["a"] and number ["b"] give "a\nb".
								if (has_area_code) message += "\n";
								if (errorResponse.errors.payer_phone_area_code != null) {
									message += joinErrors(errorResponse.errors.payer_phone_number);
								} else message = joinErrors(errorResponse.errors.payer_phone_number);

								if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto"))
									bankSlipFormWidget.getPayer_telephone().setError(message);
								if (paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
									creditCardFormWidget.getBuyer_telephone().setError(message);
							}

							// Card holder errors exist only for PagSeguro card payments, so they
							// are checked only there.
							if (paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
								if (errorResponse.errors.card_holder_name != null) {
									message = joinErrors(errorResponse.errors.card_holder_name);
									creditCardFormWidget.getCard_name().setError(message);
								}
								if (errorResponse.errors.card_holder_date_of_birth != null) {
									message = joinErrors(errorResponse.errors.card_holder_date_of_birth);
									creditCardFormWidget.getBirth_owner_card().setError(message);
								}
								if (errorResponse.errors.card_holder_cpf_cnpj != null) {
									message = joinErrors(errorResponse.errors.card_holder_cpf_cnpj);
									creditCardFormWidget.getCpf_owner_card().setError(message);
								}
								if (errorResponse.errors.card_holder_phone_area_code != null) {
									message = joinErrors(errorResponse.errors.card_holder_phone_area_code);
									creditCardFormWidget.getTelephone_owner_card().setError(message);
									has_area_code = true;
								}

								if (errorResponse.errors.card_holder_phone_number != null) {
									if (has_area_code) message += "\n";
									if (errorResponse.errors.card_holder_phone_area_code != null) {
										message += joinErrors(errorResponse.errors.card_holder_phone_number);
									} else message = joinErrors(errorResponse.errors.card_holder_phone_number);

									creditCardFormWidget.getTelephone_owner_card().setError(message);
								}
								if (errorResponse.errors.card_number != null) {
									message = joinErrors(errorResponse.errors.card_number);
									creditCardFormWidget.getCard_number().setError(message);
								}
							}


						}

						//payer_address_country
						if (!currentSubscriptionProvider.equals("pagseguro")){
							// The country error is only mapped for non-PagSeguro providers, whose
							// payer country field is on the bank slip form.
							if (errorResponse.errors.payer_address_country != null) {
								message = joinErrors(errorResponse.errors.payer_address_country);
								bankSlipFormWidget.getPayer_country().setError(message);
							}
						}
					}
				}else  {
					// Without field errors the body is read as a default error; when that also
					// fails, a generic dialog is shown.
					DefaultStatusResponse defaultStatusResponse = HttpRequester.parseDefaultError(r);
					if(defaultStatusResponse == null) {
						showErrorDialog(instance, getString(R.string.error_try_again_later));
						return;
					} else {
						DialogHelper.showMessage(this, instance, defaultStatusResponse.message);
					}
				}
			}  else  {
				DefaultStatusResponse defaultStatusResponse = HttpRequester.parseDefaultError(r);
				if(defaultStatusResponse == null) {
					showErrorDialog(instance, getString(R.string.error_try_again_later));
					return;
				} else {
					DialogHelper.showMessage(this, instance, defaultStatusResponse.message);
				}
			}
		}

		// Every branch that did not return ends the loading state here.
		setLoading(false);
	}

	@Override
	public void onPriceSelected(Object planObj) {
		// A group plan only updates the selection; a TVOD price also switches the provider, price
		// type and key to its own gateway.
		if(planObj instanceof UserGroupInfo.PlanItem){
			selectedPlan = (UserGroupInfo.PlanItem)planObj;
		}

		if(planObj instanceof TVODPrice){
			tvodPrice = (TVODPrice) planObj;

			if(tvodPrice.payment_gateway != null){
				provider = tvodPrice.payment_gateway.provider;
				tvodType = tvodPrice.tvod_type;
				publicApiKey = tvodPrice.payment_gateway.public_api_key;
				fillPayerCountry();
				if(paymentMethodWidget != null){
					// When the payment widget lacks the new provider's type, the type is set and
					// the media's payment methods are loaded again, rental list first.
					if(!paymentMethodWidget.hasSubscriptionType(provider)) {
						if (mediaInfo != null) {
							paymentMethodWidget.setSubscriptionType(provider);
							if (mediaInfo.tvod_rental_payment_methods != null)
								paymentMethodWidget.setPaymentMethods(mediaInfo.tvod_rental_payment_methods);
							else if (mediaInfo.tvod_purchase_payment_methods != null)
								paymentMethodWidget.setPaymentMethods(mediaInfo.tvod_purchase_payment_methods);
						}
					}
				}
			}
			couponWidget.setTvodType(tvodPrice.tvod_type);
		}
	}

	/**
	 * Fixes the payer country to "Brasil" and disables it: on the bank slip form for "iugu", on
	 * both forms for "pagseguro" and "vindi"; other providers leave it editable.
	 */
	private void fillPayerCountry(){
		if(provider.equals("iugu")){
			bankSlipFormWidget.getPayer_country().setText("Brasil");
			bankSlipFormWidget.getPayer_country().setEnabled(false);
		}

		if(provider.equals("pagseguro") || provider.equals("vindi")){
			creditCardFormWidget.getPayer_country().setText("Brasil");
			creditCardFormWidget.getPayer_country().setEnabled(false);
			bankSlipFormWidget.getPayer_country().setText("Brasil");
			bankSlipFormWidget.getPayer_country().setEnabled(false);
		}
	}

	@Override
	public void onPaymentMethodSelected(String paymentMethod, String subscriptionProvider) {

		// Without a provider argument, the activity's provider is used, else the instance's
		// subscription_type.
		if(subscriptionProvider == null){
			if(this.provider != null){
				subscriptionProvider = this.provider;
			}
			else{
				subscriptionProvider = EitvApplication.getInstance().getCurrentInstance().instanceInfo.subscription_type;
			}
		}

		switch (paymentMethod){
			case "card":
				// PagSeguro card payments also need buyer and card holder data, so both sub-forms
				// show and the saved-card summary hides; other providers show the summary instead.
				if(subscriptionProvider.equals("pagseguro")){
					buyerFormLayout.setVisibility(View.VISIBLE);
					ownerCardFormLayout.setVisibility(View.VISIBLE);
					creditCardFormWidget.findViewById(R.id.default_card_data_layout).setVisibility(View.GONE);
				}
				else{
					buyerFormLayout.setVisibility(View.GONE);
					ownerCardFormLayout.setVisibility(View.GONE);
					creditCardFormWidget.findViewById(R.id.default_card_data_layout).setVisibility(View.VISIBLE);
				}

				creditCardFormWidget.setVisibility(View.VISIBLE);
				// A fully shown card form hides the saved-card summary for any provider.
				if(creditCardFormWidget.isCardFormShown()) {
					creditCardFormWidget.findViewById(R.id.default_card_data_layout).setVisibility(View.GONE);
				}
				bankSlipFormWidget.setVisibility(View.GONE);
				durationLabel.setVisibility(View.VISIBLE);
				durationsContainer.setVisibility(View.VISIBLE);
				break;
			case "boleto":
				creditCardFormWidget.setVisibility(View.GONE);
				bankSlipFormWidget.setVisibility(View.VISIBLE);

				bankSlipFormWidget.setProvider(subscriptionProvider);
				durationLabel.setVisibility(View.VISIBLE);
				durationsContainer.setVisibility(View.VISIBLE);
				break;
			case "coupon":
				creditCardFormWidget.setVisibility(View.GONE);
				bankSlipFormWidget.setVisibility(View.GONE);
				durationLabel.setVisibility(View.GONE);
				durationsContainer.setVisibility(View.GONE);
				break;
		}

		// Both the coupon widget and the plan selector learn the method before the plan list is
		// rebuilt for it.
		couponWidget.setPaymentMethod(paymentMethod);
		planSelector.setPaymentMethod(paymentMethod);
		refreshPlanList();
	}

	@Override
	public void onCouponRemoved() {
		// Without a coupon, the rebuilt plan widgets show prices without it.
		coupon = null;
		refreshPlanList();
	}

	@Override
	public void onSubscribeRequested() {
		// The card widget's request starts the change-card flow, not a new subscription.
		submitPayment();
	}

	@Override
	public void onInvoiceDownloadRequested() {
		downloadInvoice(provider);
	}

	@Override
	public void onCouponGroupApplied(Coupon coupon, UserGroupInfo userGroupInfo) {

		// Compares references, so applying the same coupon object again does not rebuild the list;
		// the group info from the widget replaces the current one.
		if(this.coupon != coupon) {
			this.coupon = coupon;
			this.userGroupInfo = userGroupInfo;
			refreshPlanList();
		}
	}

	@Override
	public void onCouponMediaApplied(Coupon coupon, GeneralMediaInfo mediaInfo) {

		if(this.coupon != coupon) {
			this.coupon = coupon;
			this.mediaInfo = mediaInfo;
			refreshPlanList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 5000){
			if(resultCode == 5100 || resultCode == 5200){
				// cancels the subscription, sending the returned comment when there is one
				Serializable comment = data.getSerializableExtra("userObj");

				if(comment instanceof String) pendingCall = HttpRequester.cancelSubscription(SubscribeActivity.this, user.userInfo.id, subscriptionInfo.id, (String) comment);
				else{
					pendingCall = HttpRequester.cancelSubscription(SubscribeActivity.this, user.userInfo.id, subscriptionInfo.id, "");
				}
			}
		}
	}

	/**
	 * Downloads the first invoice, preferring the media's own TVOD subscription, then the shown
	 * subscription under the media id, and with no media under the subscription id; a download
	 * already running only shows a message.
	 */
	private void downloadInvoice(String provider){

		if(downloadInProgress){
			DialogHelper.showMessage(this, instance, "", getString(R.string.downloading_slip));
			return;
		}

		if(mediaInfo != null){
			if(mediaInfo.tvod_subscription != null){
				String url = mediaInfo.tvod_subscription.invoices.get(0).url;

				if(provider.equals("pagseguro")){
					// PagSeguro links are rewritten to the PDF page: the part after "print.jhtml"
					// starts 11 characters after its index, so ".../print.jhtml?c=1" becomes
					// ".../print_pdf.jhtml?c=1".
					int i = url.lastIndexOf("print.jhtml");
					String word = "print_pdf.jhtml";
					String newUrl = url.substring(0, i) + word + url.substring(i+11);
					downloadPdf(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, newUrl);
				}
				else{
					downloadPdf(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, url);
				}
				return;
			}
		}

		if(subscriptionInfo != null && mediaInfo != null){
			String url = subscriptionInfo.invoices.get(0).url;

			if(provider.equals("pagseguro")){
				int i = url.lastIndexOf("print.jhtml");
				String word = "print_pdf.jhtml";
				String newUrl = url.substring(0,i) + word + url.substring(i+11);
				downloadPdf(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, newUrl);
			}
			else{
				downloadPdf(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, url);
			}
		}

		if(subscriptionInfo != null && mediaInfo == null){
			String url = subscriptionInfo.invoices.get(0).url;

			if(provider.equals("pagseguro")){
				int i = url.lastIndexOf("print.jhtml");
				String word = "print_pdf.jhtml";
				String newUrl = url.substring(0,i) + word + url.substring(i+11);
				downloadPdf(getString(R.string.downloading_slip), "invoice_", subscriptionInfo.id, newUrl);
			}
			else{
				downloadPdf(getString(R.string.downloading_slip), "invoice_", subscriptionInfo.id, url);
			}
		}
	}

	/**
	 * Sets the result code before finishing, so the caller receives it.
	 */
	public void finishWithResult(int resultCode){

		setResult(resultCode);
		finish();
	}
}
