/*
 * Shows one quiz as a stack of question fragments, taken from selectedQuiz or fetched from the
 * server, and posts every answer in one multipart request. The activity is the Retrofit callback
 * for both the fetch and the post, and it tells them apart by the type of the response body. A
 * QuizMedia body redraws the questions, and a QuizResponse body sets the answered flag. After a
 * successful post the quiz is fetched again so the fragments show what was stored, unless
 * closeAfterAnswer ends the activity at once. Back, a failed first load and closeAfterAnswer all
 * leave through finishWithResult.
 */
package com.telraren.eitvplay.userinterface.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.UploadData;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.quizzes.Answer;
import com.telraren.eitvcloudapi.model.quizzes.Question;
import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.QuizResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.base.BaseActivity;
import com.telraren.eitvplay.quiz.question.QuestionFragment;
import com.telraren.eitvplay.quiz.question.TextQuestionFragment;
import com.telraren.eitvplay.quiz.question.UploadQuestionFragment;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A quiz: its text and file-upload questions, with the user's last answers, sent together. An
 * answered quiz is locked unless it lets answers change; without a user it is read-only. It
 * leaves with 5100 once answers were sent, else 5200, giving back the extra "userObj" it was
 * opened with.
 */
public class QuizActivity extends BaseActivity implements Callback {

    /** The quiz to show, set by BaseActivity.openQuiz; when null it is fetched by "quiz_id". */
    public static QuizMedia selectedQuiz;

    /**
     * The instance that styles the views; each question fragment and each dialog also gets it.
     */
    private Instance instance;
    private String quizId;
    /**
     * Read from the "userObj" extra and put back unchanged in the result intent.
     */
    private Serializable userObject;
    /**
     * When true, a successful post ends the activity instead of reloading the quiz.
     */
    private boolean closeAfterAnswer;
    /**
     * Set only when a QuizResponse arrives, and it makes the result code 5100 instead of 5200.
     */
    private boolean answered;
    /**
     * Stays null until a quiz is shown, and showQuizError relies on that to tell a failed load
     * from a failed send.
     */
    private GeneralMediaInfo quiz;
    private ProgressBar progressBar;
    private Button sendButton;
    /**
     * Holds only text and upload fragments, in question order, and sendAnswers reads them in that
     * order; showQuiz empties it before each redraw.
     */
    private final List<QuestionFragment> questionFragments = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_activity);
        instance = EitvApplication.getInstance().getCurrentInstance();
        quizId = getIntent().getStringExtra("quiz_id");
        userObject = getIntent().getSerializableExtra("userObj");
        closeAfterAnswer = getIntent().getBooleanExtra("closeAfterAnswer", false);
        progressBar = findViewById(R.id.quiz_progress);
        sendButton = findViewById(R.id.quiz_send_bt);
        sendButton.setOnClickListener(v -> sendAnswers());
        InstanceStyler.styleBackground(findViewById(R.id.quiz_main_layout), instance);
        InstanceStyler.styleProgressBar(progressBar, instance);
        InstanceStyler.styleButton(sendButton, instance);

        // A held quiz is used only if it has its question list. selectedQuiz is static, so it
        // outlives any one activity.
        if (selectedQuiz != null && selectedQuiz.quiz != null && selectedQuiz.quiz.questions != null) {
            showQuiz(selectedQuiz.quiz);
        } else {
            requestQuiz();
        }
    }

    private void requestQuiz() {
        showProgress(true);
        // The call is kept in pendingCall, and its body comes back through onResponse.
        pendingCall = HttpRequester.requestQuiz(this, quizId);
    }

    /** One fragment a question; the send button shows only where an answer can be given. */
    private void showQuiz(GeneralMediaInfo quiz) {
        this.quiz = quiz;
        TextView title = findViewById(R.id.quiz_title);
        title.setText(quiz.name);
        InstanceStyler.styleBodyText(title, instance);
        // Without a signed-in user nothing can be answered.
        boolean readOnly = EitvApplication.currentUser == null;
        // One answered question locks the whole quiz: with three questions and only the second
        // answered, locked ends true.
        boolean locked = false;
        for (Question question : quiz.questions) {
            locked |= question.answers != null && !question.answers.isEmpty();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After a send the quiz is reloaded and drawn again, so the old fragments are removed in
        // the same transaction to keep each question from showing twice.
        for (QuestionFragment fragment : questionFragments) {
            transaction.remove(fragment);
        }
        questionFragments.clear();
        for (Question question : quiz.questions) {
            QuestionFragment fragment;
            if ("text_box".equals(question.type)) {
                fragment = new TextQuestionFragment();
            } else if ("file_upload".equals(question.type)) {
                fragment = new UploadQuestionFragment();
            } else {
                // A question of any other type gets no fragment, so it is not shown and does not
                // stop the quiz from being sent.
                continue;
            }
            fragment.setInstance(instance);
            fragment.setQuestion(quiz, question, readOnly, String.valueOf(locked), quiz.can_edit);
            questionFragments.add(fragment);
            transaction.add(R.id.quiz_questions, fragment);
        }
        transaction.commit();
        // && binds tighter than ||, so the button hides when read-only, or when locked and not
        // editable. A locked quiz with can_edit true keeps the button.
        sendButton.setVisibility(readOnly || locked && !quiz.can_edit ? View.GONE : View.VISIBLE);
    }

    /**
     * Every question shows whether it is answered; only a fully answered quiz is sent, text
     * answers and earlier uploads as "answers[<question id>]" parts, new files as file parts.
     */
    private void sendAnswers() {
        Map<String, RequestBody> answers = new HashMap<>();
        List<MultipartBody.Part> files = new LinkedList<>();
        boolean complete = true;
        for (QuestionFragment fragment : questionFragments) {
            Question question = fragment.buildAnswer();
            // A null means the question is unanswered. The loop still goes on, so every fragment
            // runs buildAnswer.
            if (question == null) {
                complete = false;
                continue;
            }
            // Only the first answer of each question is sent.
            Answer answer = question.answers.get(0);
            // For question id 7 the part is named "answers[7]".
            String name = "answers[" + question.id + "]";
            UploadData upload = answer.uploadData;
            // A newly picked file goes as a file part with its own MIME type. An upload with no
            // local file is sent as text by its uploadId.
            if (upload != null && upload.file != null) {
                files.add(MultipartBody.Part.createFormData(name, upload.file.getName(),
                        RequestBody.create(MediaType.parse(upload.mimeType), upload.file)));
            } else {
                answers.put(name, RequestBody.create(MediaType.parse("text/plain"),
                        upload != null ? upload.uploadId : answer.value));
            }
        }
        // If any answer is missing nothing is posted, and this method shows no message.
        if (complete) {
            showProgress(true);
            pendingCall = HttpRequester.postQuiz(this, quiz.id, answers, files);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        showProgress(false);
        // The fetch and the post share this callback, and the body type shows which of them
        // answered.
        if (response.body() instanceof QuizMedia) {
            showQuiz(((QuizMedia) response.body()).quiz);
        } else if (response.body() instanceof QuizResponse) {
            answered = true;
            if (closeAfterAnswer) {
                finishWithResult();
            } else {
                DialogHelper.showMessage(this, instance, getString(R.string.quiz_answers_sent));
                // Reloading redraws the fragments with the stored answers and the new locked
                // state.
                requestQuiz();
            }
        } else {
            // Any other body lands here, including a failed response whose body is null.
            DefaultStatusResponse error = HttpRequester.parseDefaultError(response);
            showQuizError(error != null && error.message != null ? error.message : getString(R.string.error_try_again_later));
        }
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        showProgress(false);
        // A network failure shows the generic message, and it closes the screen only if no quiz
        // was ever shown.
        showQuizError(getString(R.string.error_try_again_later));
    }

    /** A quiz that could not be loaded closes after the message. */
    private void showQuizError(String message) {
        // After a failed send the quiz stays open so the user can try again.
        DialogHelper.showErrorMessage(this, instance, message, quiz == null ? this::finishWithResult : null);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("userObj", userObject);
        // 5100 means answers were sent in this session; 5200 means they were not.
        setResult(answered ? 5100 : 5200, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never pops fragments; it always ends the activity with the result.
        finishWithResult();
    }

    @Override
    public void showFragment(Fragment fragment) {
        // Only the quiz's own questions are shown here.
    }

    @Override
    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCookiesCleanup() {
        // Signs the current user out with the "signout" reason.
        logout(EitvApplication.currentUser, false, "signout");
    }
}
