/*
 * Describes one question on top of BaseEntity: its name, answer type, default and current answer,
 * unit, two layout settings and the options to choose from. Getters hand back the stored objects
 * themselves, so a caller that edits the list from getOptions changes this question's options.
 */
package com.gardedor.define.bean;

import java.util.ArrayList;
import java.util.List;

public class Question extends BaseEntity {
    private String answer;
    private AnswerType answerType;
    private String defaultValue;
    private String name;
    /**
     * Alignment and row type are plain ints, stored without any range check and 0 until set.
     */
    private int optionAlignment;
    private int optionRowType;
    private String unitName;
    /**
     * Starts as an empty list, so getOptions returns a non-null list until setOptions is called
     * with null.
     */
    private List<QuestionOption> options = new ArrayList<QuestionOption>();

    public String getAnswer() {
        return this.answer;
    }

    public AnswerType getAnswerType() {
        return this.answerType;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public String getName() {
        return this.name;
    }

    public int getOptionAlignment() {
        return this.optionAlignment;
    }

    public int getOptionRowType() {
        return this.optionRowType;
    }

    public List<QuestionOption> getOptions() {
        return this.options;
    }

    public String getUnitName() {
        return this.unitName;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerType(AnswerType answerType) {
        this.answerType = answerType;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptionAlignment(int optionAlignment) {
        this.optionAlignment = optionAlignment;
    }

    public void setOptionRowType(int optionRowType) {
        this.optionRowType = optionRowType;
    }

    public void setOptions(List<QuestionOption> options) {
        this.options = options;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
