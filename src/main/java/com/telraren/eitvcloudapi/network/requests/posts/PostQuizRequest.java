package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.QuizResponse;

import g.MultipartBody;
import g.RequestBody;

import i.Call;
import i.q.Multipart;
import i.q.POST;
import i.q.Part;
import i.q.PartMap;
import i.q.Path;

import java.util.List;
import java.util.Map;

public interface PostQuizRequest {

    /**
     * Multipart upload: each map entry becomes a named part, and the list adds raw parts such as
     * files.
     */
    @Multipart
    @POST("quizzes/{quiz_id}.json")
    Call<QuizResponse> postQuiz(
            @Path("quiz_id") String quiz_id,
            @PartMap Map<String, RequestBody> data,
            @Part List<MultipartBody.Part> part);
}
