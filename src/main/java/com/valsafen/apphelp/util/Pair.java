/*
 * Holds two values that stay settable after construction; the no-argument constructor leaves both
 * null.
 */
package com.valsafen.apphelp.util;

/**
 * Two mutable values.
 */
public class Pair<F, S> {
    private F first;
    private S second;

    public Pair() {
    }

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    /**
     * Reads the same field as getFirst; second() likewise matches getSecond.
     */
    public F first() {
        return first;
    }

    public S second() {
        return second;
    }
}
