/*
 * Plain bean for one questionnaire answer, filled through setters and read through getters. Every
 * field starts at 0 or null until set.
 */
package com.gardedor.define.bean;

/**
 * 问卷答案，提交时以 JSON 发送
 */
public class Answer {

    /**
     * 问卷题目（QuestionItem）的 id
     */
    private int id;

    /**
     * Links the answer to a patient, and stays 0 until setPatientId is called.
     */
    private int patientId;

    private String answer;

    /**
     * 需要补充输入的选项所填的内容
     */
    private String additionalInput;

    public int getId() {
        return id;
    }

    public int getPatientId() {
        return patientId;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAdditionalInput() {
        return additionalInput;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAdditionalInput(String additionalInput) {
        this.additionalInput = additionalInput;
    }
}
