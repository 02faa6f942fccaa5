/*
 * Long-press actions, each with a numeric code and a display label.
 */
package com.gardedor.define.adapter;

/**
 * Actions offered on a long-pressed chat message.
 */
public enum MessageOperation {
    /**
     * The codes follow declaration order, 0 and 1, so they match ordinal().
     */
    COPY(0, "复制"),
    RESEND(1, "重发");

    private final int code;
    private final String label;

    MessageOperation(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
