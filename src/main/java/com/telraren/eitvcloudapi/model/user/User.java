package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.Achievement;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The logged-in user: the account, its achievements and channels and its payment data.
 */
public class User implements Serializable {
    /**
     * Serializable, so every field added must be Serializable too, nested classes included.
     */
    public UserInfo userInfo;
    public PaymentInfo payment_info;
    public LinkedList<Achievement> achievements;
    /**
     * Earned and not yet earned achievements come in two separate lists.
     */
    public LinkedList<Achievement> achievements_blocked;
    /**
     * Rank and points are 0 when the reply omits them.
     */
    public int achievement_rank;
    public int achievement_points;
    public LinkedList<String> channelsIds;

    /**
     * The payer data kept by the server for bank slips.
     */
    public static class PaymentInfo implements Serializable {
        public String payer_name;
        public String payer_cpf_cnpj;
        public String payer_address_city;
        public String payer_address_state;
        public String payer_address_country;
    }
}
