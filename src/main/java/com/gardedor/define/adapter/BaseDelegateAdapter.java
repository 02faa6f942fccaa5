/*
 * Gives vlayout's DelegateAdapter the one LayoutHelper fixed at construction. Subclasses supply
 * the item views and binding.
 */
package com.gardedor.define.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

/**
 * A vlayout sub-adapter laid out by the helper it is built with.
 */
public abstract class BaseDelegateAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private final LayoutHelper layoutHelper;

    public BaseDelegateAdapter(LayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Returns the same instance on every call, so this adapter's whole block uses one layout.
        return layoutHelper;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
