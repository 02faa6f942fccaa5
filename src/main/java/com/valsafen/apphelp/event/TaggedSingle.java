/*
 * Holds one value and its routing tag; the getters are protected, so EventBus in this package can
 * read them.
 */
package com.valsafen.apphelp.event;

public class TaggedSingle<M> {
    private final String tag;
    private final M value;

    public TaggedSingle(String tag, M value) {
        this.tag = tag;
        this.value = value;
    }

    protected String getTag() {
        return tag;
    }

    protected M getValue() {
        return value;
    }
}
