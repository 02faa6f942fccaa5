/*
 * Declares Labeled, the two-method interface that ClaimType and ItemBean implement.
 */
package com.gardedor.define.label;

public class LabelSupport {
    public interface Labeled {
        int getABC();

        String getABCD();
    }
}
