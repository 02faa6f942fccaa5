/*
 * Backs a list with one fixed row layout of an icon and a text. Rows are recycled through a
 * ViewHolder kept in each view's tag, and each position's item goes to the subclass's bindItem.
 */
package com.gardedor.define.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gardedor.define.R;

import java.util.List;

/**
 * List adapter whose rows are an icon and a label; subclasses bind each item.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Used as given, not copied, so changes to it show after notifyDataSetChanged.
     */
    private final List<T> items;

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }

    protected AbsListView.LayoutParams createItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    protected abstract void bindItem(int position, ViewHolder viewHolder, T item);

    @Override
    public int getCount() {
        // A null list counts as empty. getItem does not check for null, so it relies on positions
        // staying below getCount.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when there is none to recycle. Its ViewHolder is stored as the
        // tag so reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_single_choice_list_item, parent, false);
            // Replaces the inflated params with full width and wrapped height, and subclasses can
            // change this through createItemLayoutParams.
            convertView.setLayoutParams(createItemLayoutParams());
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on both paths, so a recycled row is fully rebound.
        bindItem(position, viewHolder, getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        public final View container;
        public final SimpleDraweeView icon;
        public final TextView label;

        ViewHolder(View container) {
            this.container = container;
            icon = (SimpleDraweeView) container.findViewById(R.id.ad_single_choice_item_icon_sdv);
            label = (TextView) container.findViewById(R.id.ad_single_choice_item_content_tv);
        }
    }
}
