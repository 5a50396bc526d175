package com.telraren.eitvcloudapi.network.responses;

/**
 * The PagSeguro session the payment page script works in.
 */
public class PagSeguroSessionIdResponse {
    /**
     * Snake case to match the reply's key; a Java-style name would stay null.
     */
    public String pagseguro_session_id;
}
