/*
 * Groups the QuestionItem entries of a questionnaire with its name, instructions, the Patient it
 * belongs to and a saved scroll position.
 */
package com.gardedor.define.bean;

import java.util.ArrayList;
import java.util.List;

public class Questionnaire extends BaseEntity {
    private String instructions;
    private String name;
    private Patient patient;
    private int scrollPosition;
    /**
     * Package-private rather than private, so classes in this package can reach the list directly.
     * It starts empty, getQuestions returns this same list rather than a copy, and nothing here
     * sorts it.
     */
    List<QuestionItem> questions = new ArrayList<QuestionItem>();

    public String getInstructions() {
        return this.instructions;
    }

    public String getName() {
        return this.name;
    }

    public Patient getPatient() {
        return this.patient;
    }

    public List<QuestionItem> getQuestions() {
        return this.questions;
    }

    public int getScrollPosition() {
        return this.scrollPosition;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setQuestions(List<QuestionItem> questions) {
        this.questions = questions;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

}
