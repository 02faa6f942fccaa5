/*
 * Adds a third value, fixed at construction, to Pair's first and second, which stay settable.
 */
package com.valsafen.apphelp.util;

/**
 * Three values, such as an upload's part name, file name and content.
 */
public class FileUploadPart<A, B, C> extends Pair<A, B> {
    private final C third;

    public FileUploadPart(A first, B second, C third) {
        super(first, second);
        this.third = third;
    }

    public C third() {
        return third;
    }
}
