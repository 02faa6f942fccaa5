/*
 * Shorthand for ColorDividerDecoration with no line above the first item or below the last.
 */
package com.gardedor.define.help;

/**
 * A line of one colour and height between the items of a vertical list.
 */
public class DividerItemDecoration extends ColorDividerDecoration {

    public DividerItemDecoration(int color, int height) {
        super(color, height, false, false);
    }
}
