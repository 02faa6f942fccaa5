/*
 * Builds the option lists for the gender and marital status dialogs from the BizEnums enums, in
 * their declaration order. Each call returns a new list holding code and label pairs.
 */
package com.gardedor.define.options;

import com.gardedor.define.constant.BizEnums;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of the person form's gender and marital status dialogs, from BizEnums.
 */
public class AnswerType {

    public static List<Option> getGenderOptions() {
        List<Option> options = new ArrayList<>();
        for (BizEnums.Gender gender : BizEnums.Gender.values()) {
            options.add(new Option(gender.getCode(), gender.getLabel()));
        }
        return options;
    }

    public static List<Option> getMaritalOptions() {
        List<Option> options = new ArrayList<>();
        for (BizEnums.MaritalStatus status : BizEnums.MaritalStatus.values()) {
            options.add(new Option(status.getCode(), status.getLabel()));
        }
        return options;
    }

    /**
     * The fully qualified name is needed because this class is also called AnswerType.
     */
    public static class Option extends com.gardedor.define.adapter.AnswerType.ChoiceItem {
        public Option(int code, String label) {
            super(code, label);
        }
    }
}
