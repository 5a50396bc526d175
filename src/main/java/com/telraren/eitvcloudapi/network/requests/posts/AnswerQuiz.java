/*
 * Keeps a quiz id and a user id and serves as a Retrofit callback: receiveQuiz passes this object
 * and the quiz id to HttpRequester.requestQuiz, and the callback methods only print problems.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.network.HttpRequester;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswerQuiz implements Callback {


    private String quizID;
    private String userID;

    public AnswerQuiz(String quizID, String userID) {
        this.quizID = quizID;
        this.userID = userID;
    }

    public String getQuizID() {
        return quizID;
    }

    public String getUserID() {
        return userID;
    }

    @Override
    public void onFailure(Call httpCall, Throwable t) {
        t.printStackTrace();

    }

    @Override
    public void onResponse(Call httpCall, Response response) {
        // Bodies of any other type, or a null body, are ignored.
        if (response.body() instanceof QuizMedia) {
            try {
                if (!response.isSuccessful()) {
                    // The exception is thrown and caught right away, so an unsuccessful response
                    // only prints a stack trace and reaches no caller.
                    throw new Exception("Response from get quiz not successful");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void receiveQuiz() {
        HttpRequester.requestQuiz(this, quizID);
    }


    public void setQuizID(String quizID) {
        this.quizID = quizID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
