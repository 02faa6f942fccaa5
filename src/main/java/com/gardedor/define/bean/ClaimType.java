/*
 * Claim category that is a SortableItem and satisfies Labeled, returning 0 and its inherited name.
 */
package com.gardedor.define.bean;

import com.gardedor.define.label.LabelSupport.Labeled;

public class ClaimType extends SortableItem implements Labeled {
    @Override
    public int getABC() {
        return 0;
    }

    @Override
    public String getABCD() {
        return super.getName();
    }
}
