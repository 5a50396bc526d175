package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

/**
 * The reply of redeeming an access code.
 */
public class AccessCode implements Serializable {
}
