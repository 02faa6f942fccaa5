/*
 * Gives a survey screen one object for loading a questionnaire and submitting its answers. The
 * constructor creates a QuestionLoader and an AnswerSubmitter from the two listeners. Each public
 * method forwards to one of them, and release() frees both.
 */
package com.quarinix.app.survey;

import com.gardedor.define.bean.Answer;

import java.util.List;

public final class SurveyFacade implements SurveyContract, SubmitContract {

    private QuestionLoader questionLoader;
    private AnswerSubmitter answerSubmitter;

    public SurveyFacade(QuestionsListener questionsListener, SubmitListener submitListener) {
        questionLoader = new QuestionLoader(questionsListener);
        answerSubmitter = new AnswerSubmitter(submitListener);
    }

    public void loadQuestions(int id) {
        if (questionLoader != null) questionLoader.fetchQuestions(id);
    }

    /**
     * The answers are sent as JSON together with the token and id; a missing login shows up as a
     * stream error rather than an exception thrown here.
     */
    public void submitAnswers(int id, List<Answer> answers) {
        if (answerSubmitter != null) answerSubmitter.submitAnswers(id, answers);
    }

    /**
     * Releases the loader before the submitter, each behind its own null check.
     */
    @Override
    public void release() {
        if (questionLoader != null) questionLoader.release();
        if (answerSubmitter != null) answerSubmitter.release();
    }
}
