package com.telraren.eitvcloudapi.network.responses;

/**
 * The reply of submitting a quiz's answers.
 */
public class QuizResponse {
}
