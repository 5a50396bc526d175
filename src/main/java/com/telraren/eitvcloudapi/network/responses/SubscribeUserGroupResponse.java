/*
 * Carries the server's answer to a subscription or media payment: a boolean outcome and, for a
 * refused payment, an Errors object whose lists are named as the reply's keys are, so a form can
 * place each message beside the field it concerns.
 */
package com.telraren.eitvcloudapi.network.responses;

import java.util.LinkedList;

/**
 * The reply of subscribing to a user group or paying for a media. A refused payment lists its
 * messages by the form field they concern.
 */
public class SubscribeUserGroupResponse {
    /**
     * The outcome as a boolean, unlike the string status of DefaultStatusResponse, so there is no
     * isSuccessful() to call here.
     */
    public boolean status;
    public Errors errors;

    /**
     * One list per payer or card field, so a single field can carry more than one message.
     */
    public static class Errors {
        public LinkedList<String> base;
        public LinkedList<String> payer_name;
        public LinkedList<String> payer_address_street;
        public LinkedList<String> payer_address_number;
        public LinkedList<String> payer_address_complement;
        public LinkedList<String> payer_address_district;
        public LinkedList<String> payer_address_zip_code;
        public LinkedList<String> payer_address_city;
        public LinkedList<String> payer_address_state;
        public LinkedList<String> payer_address_country;
        public LinkedList<String> payer_cpf_cnpj;
        public LinkedList<String> payer_phone_area_code;
        public LinkedList<String> payer_phone_number;
        public LinkedList<String> card_holder_name;
        public LinkedList<String> card_holder_date_of_birth;
        public LinkedList<String> card_holder_cpf_cnpj;
        public LinkedList<String> card_holder_phone_area_code;
        public LinkedList<String> card_holder_phone_number;
        public LinkedList<String> card_number;
    }
}
