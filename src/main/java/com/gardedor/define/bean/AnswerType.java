/*
 * Holds one int code for how a question is answered. It defaults to 0, which is none of the listed
 * codes.
 */
package com.gardedor.define.bean;

/**
 * 题目的作答方式：1、5 文字，3 单选，4 多选
 */
public class AnswerType {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
