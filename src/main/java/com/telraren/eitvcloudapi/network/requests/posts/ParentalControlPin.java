/*
 * Request body that carries the parental control PIN.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

public class ParentalControlPin {
    public String pin;

    public ParentalControlPin(String pin) {
        this.pin = pin;
    }
}
