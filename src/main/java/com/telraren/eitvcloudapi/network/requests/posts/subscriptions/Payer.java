package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

/**
 * The payer of a bank slip (boleto), as the bank slip form fills it.
 */
public class Payer {
    public String name;
    /**
     * Kept as a string so that leading zeros survive.
     */
    public String cpf_cnpj;
    public String phone_area_code;
    public String phone_number;
    public String address_street;
    public String address_number;
    public String address_complement;
    public String address_district;
    /**
     * Kept as a string so that leading zeros and a hyphen survive.
     */
    public String address_zip_code;
    public String address_city;
    public String address_state;
    public String address_country;
}
