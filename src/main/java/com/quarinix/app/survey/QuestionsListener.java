/*
 * Callback for questionnaire loading that receives the result code, the message and the
 * questionnaire list.
 */
package com.quarinix.app.survey;

import com.gardedor.define.bean.Questionnaire;

import java.util.List;

public interface QuestionsListener {
    void onQuestionsLoaded(int code, String msg, List<Questionnaire> questions);
}
