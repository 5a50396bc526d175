/*
 * Retrofit interface that submits quiz answers as a multipart POST and parses a QuizResponse. Each
 * map entry becomes a part named by its key, and each prebuilt MultipartBody.Part in the list is
 * added as given.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.QuizResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import java.util.List;
import java.util.Map;

public interface PostQuizRequest {

    @Multipart
    @POST("quizzes/{quiz_id}.json")
    Call<QuizResponse> postQuiz(
            @Path("quiz_id") String quiz_id,
            @PartMap Map<String, RequestBody> data,
            @Part List<MultipartBody.Part> part);
}
