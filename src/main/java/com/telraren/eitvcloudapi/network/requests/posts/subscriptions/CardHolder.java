package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

/**
 * The holder of the paying card.
 */
public class CardHolder {
    public String name;
    public String date_of_birth;
    /**
     * Kept as a string so that leading zeros and punctuation survive.
     */
    public String cpf_cnpj;
    public String phone_area_code;
    public String phone_number;
}
