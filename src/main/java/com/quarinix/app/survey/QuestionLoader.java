/*
 * Loads the questionnaires for an id and pre-fills their answers before handing them to a
 * QuestionsListener. fetchQuestions checks connectivity, requires a login, posts the token and id
 * as request 26, and parses the body as a list of Questionnaire. When the list is non-empty,
 * applyDefaultAnswers changes each Question in place, so the listener receives answers already
 * set. The network call, parsing and pre-filling run on the io scheduler, and the result arrives
 * on the Android main thread through BaseCallback(26).
 */
package com.quarinix.app.survey;

import android.text.TextUtils;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Question;
import com.gardedor.define.bean.QuestionItem;
import com.gardedor.define.bean.QuestionOption;
import com.gardedor.define.bean.Questionnaire;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class QuestionLoader extends BasePresenter<QuestionsListener> implements SurveyContract {

    private final String tag = QuestionLoader.class.getSimpleName();

    public QuestionLoader(QuestionsListener questionsListener) {
        super(questionsListener);
    }

    /**
     * Requires exactly two parameter keys: the token first, then the id as decimal text; any other
     * count throws IllegalArgumentException.
     */
    private Map<String, String> buildRequestParams(int requestCode, String token, int questionnaireId) {
        String[] keys = URL.parameterKeys(requestCode);
        if (keys == null || keys.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + requestCode);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token);
        params.put(keys[1], questionnaireId + "");
        return params;
    }

    /**
     * Pre-fills each question's answer from its default value or its default options;
     * several default options are joined with "_".
     */
    private void applyDefaultAnswers(List<Questionnaire> questionnaires) {
        // A null list does nothing; questionnaires with no question list and items with no
        // question are skipped rather than failing.
        if (questionnaires == null) return;
        for (Questionnaire questionnaire : questionnaires) {
            if (questionnaire.getQuestions() == null) continue;
            for (QuestionItem item : questionnaire.getQuestions()) {
                Question question = item.getQuestion();
                if (question == null) {
                    continue;
                }
                // A missing answer type counts as 0, which matches no branch below, so such a
                // question keeps whatever answer it already has.
                int type = (question.getAnswerType() == null)
                        ? 0 : question.getAnswerType().getType();
                // Types 1 and 5 take the text default only when it is non-empty; with an empty
                // default no branch applies, because the option branches require type 3 or 4.
                if (!TextUtils.isEmpty(question.getDefaultValue())
                        && (1 == type || 5 == type)) {
                    question.setAnswer(question.getDefaultValue());
                } else if (3 == type && question.getOptions() != null) {
                    for (QuestionOption option : question.getOptions()) {
                        if (1 == option.getIsDefault()) {
                            question.setAnswer(option.getId() + "");
                            break;
                        }
                    }
                } else if (4 == type && question.getOptions() != null) {
                    // Type 4 appends every default option id followed by "_", e.g. ids 4 and 6
                    // give "4_6_".
                    StringBuilder selected = new StringBuilder();
                    for (QuestionOption option : question.getOptions()) {
                        if (1 == option.getIsDefault()) {
                            selected.append(option.getId()).append("_");
                        }
                    }
                    // Removes the trailing "_", so "4_6_" becomes "4_6"; with no default options
                    // the answer is left unchanged.
                    if (selected.length() > 0) {
                        selected.deleteCharAt(selected.length() - 1);
                        question.setAnswer(selected.toString());
                    }
                }
            }
        }
    }

    public void fetchQuestions(final int questionnaireId) {
        NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean connected) {
                        // Login is checked inside the stream, so a missing login arrives as an
                        // ApiException with TOKEN_DISMISS instead of being thrown to the caller.
                        if (!UserStore.isLoggedIn()) {
                            throw new ApiException("token invalid when start request",
                                    ErrorCode.TOKEN_DISMISS);
                        }
                        return client.postForm(URL.httpInterface(26),
                                buildRequestParams(26, UserStore.getToken(),
                                        questionnaireId));
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<List<Questionnaire>>>>() {
                    @Override
                    public Observable<ApiResponse<List<Questionnaire>>> call(final String body) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<List<Questionnaire>>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<List<Questionnaire>>> subscriber) {
                                try {
                                    // The response is handled as a raw ApiResponse and cast back
                                    // to ApiResponse<List<Questionnaire>> when it is emitted.
                                    ApiResponse response =
                                            ResponseParser.parseList(body, Questionnaire.class);
                                    // Defaults are applied only to a non-null, non-empty list, and
                                    // before emission, so the listener sees the parsed objects
                                    // already changed in place.
                                    if (response.getData() != null
                                            && ((List) response.getData()).size() > 0) {
                                        applyDefaultAnswers((List<Questionnaire>) response.getData());
                                    }
                                    subscriber.onNext((ApiResponse<List<Questionnaire>>) response);
                                    subscriber.onCompleted();
                                } catch (JSONException e) {
                                    Logger.logError(tag, e);
                                    subscriber.onError(e);
                                } catch (Exception e) {
                                    Logger.logError(tag, e);
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<List<Questionnaire>>(26) {
                    @Override
                    public void onResult(int requestType, int code, String msg, List<Questionnaire> data) {
                        if (QuestionLoader.this.getListener() != null) {
                            QuestionLoader.this.getListener().onQuestionsLoaded(code, msg, data);
                        }
                    }
                });
    }
}
