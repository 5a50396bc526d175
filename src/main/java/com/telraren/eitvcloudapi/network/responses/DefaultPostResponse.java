package com.telraren.eitvcloudapi.network.responses;

/**
 * The reply of a post whose body the app does not read.
 */
public class DefaultPostResponse {
}
