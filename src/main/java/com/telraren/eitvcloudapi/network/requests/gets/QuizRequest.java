/*
 * Declares the Retrofit call for one quiz, its id URL-encoded into quizzes/{quiz_id}.json.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface QuizRequest {
    @GET("quizzes/{quiz_id}.json")
    Call<QuizMedia> get(@Path("quiz_id") String quiz_id);
}
