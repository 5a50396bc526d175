/*
 * Request body that carries a single access code string.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

public class AccessCodeData {
    public String code;

    public AccessCodeData(String code) {
        this.code = code;
    }
}
