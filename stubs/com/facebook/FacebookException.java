package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException: the error a Facebook login reports.
 */
public class FacebookException extends RuntimeException {
}
