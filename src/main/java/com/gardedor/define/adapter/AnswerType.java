/*
 * Binds labeled items into BaseListAdapter rows. The item's getABC() is an image resource for the
 * row icon, hidden when 0, and getABCD() is the row text. It also builds the two ChoiceItem
 * entries used when picking an image source, and these entries carry no icon.
 */
package com.gardedor.define.adapter;

import android.content.Context;
import android.view.View;

import com.gardedor.define.R;
import com.gardedor.define.label.LabelSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for labeled items: each row shows getABCD(), with the icon getABC() when it is not
 * 0.
 */
public class AnswerType<T extends LabelSupport.Labeled> extends BaseListAdapter<T> {

    public AnswerType(List<T> items) {
        super(items);
    }

    /**
     * The two image sources: 2000 album (or file), 2001 camera.
     */
    public static List<ChoiceItem> getImageSourceItems(Context context) {
        // The codes are fixed: 2000 for the album entry and 2001 for taking a photo, in that
        // display order.
        List<ChoiceItem> items = new ArrayList<>();
        items.add(new ChoiceItem(2000, context.getString(R.string.album)));
        items.add(new ChoiceItem(2001, context.getString(R.string.take_photo)));
        return items;
    }

    public static List<ChoiceItem> getChoiceItems(Context context) {
        // Returns the same two entries as getImageSourceItems.
        return getImageSourceItems(context);
    }

    @Override
    protected void bindItem(int position, ViewHolder viewHolder, T item) {
        // A recycled row may still show an earlier item's icon, so visibility is set on both
        // branches.
        if (item.getABC() == 0) {
            viewHolder.icon.setVisibility(View.GONE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setActualImageResource(item.getABC());
        }
        viewHolder.label.setText(item.getABCD());
    }

    /**
     * A choice with a code; the code is read as getType() by some callers and getCode() by
     * others.
     */
    public static class ChoiceItem implements LabelSupport.Labeled {
        private final int code;
        private final String label;

        public ChoiceItem(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public int getCode() {
            return code;
        }

        public int getType() {
            return code;
        }

        @Override
        public int getABC() {
            // Always 0, so bindItem hides the icon for every choice.
            return 0;
        }

        @Override
        public String getABCD() {
            return label;
        }
    }
}
