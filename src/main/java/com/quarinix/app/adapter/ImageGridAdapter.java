/*
 * Backs a three-column image grid in which each cell is either the add tile or a picked image with
 * a delete button. Subclasses provide items through getImage and react to add, image and delete
 * clicks through the three abstract callbacks. The cell height is fixed to the column width worked
 * out in the constructor.
 */
package com.quarinix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.gardedor.define.AppConfig;
import com.valsafen.apphelp.util.DensityUtil;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.help.ImageLoadHelper;
import com.quarinix.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

public abstract class ImageGridAdapter extends BaseAdapter {

    /**
     * Sentinel for the add tile; getView recognises it by identity, so getImage has to return this
     * exact instance for the add tile to appear.
     */
    public final static PickedImage ADD_IMAGE = new PickedImage("0x_ADD_IMAGE_0x");
    private final int itemSize;

    public ImageGridAdapter(Context context) {
        int width = AppConfig.screenWidth;
        // Three columns share the screen width less 40dp; a 1080px screen at density 3 gives (1080
        // - 120) / 3 = 320px.
        itemSize = (width - DensityUtil.dipToPx(context, 40)) / 3;
    }

    protected abstract void onAddClick();

    protected abstract void onImageClick(PickedImage image);

    protected abstract void onDeleteClick(int index);

    /**
     * Returns null here, which makes getView return the cell untouched; items appear only when a
     * subclass overrides this.
     */
    public PickedImage getImage(int position) {
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GridViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_add_image_grid_item, null);
            // Setting the row height to the column width keeps each cell square.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemSize));
            holder = new GridViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        final PickedImage image = getImage(position);
        // A null item leaves a recycled cell showing whatever it was last bound to.
        if (image == null) return convertView;

        if (ADD_IMAGE == image) {
            holder.imageView.getHierarchy().setPlaceholderImage(R.mipmap.img_add_gray);
            holder.imageView.setImageURI("");
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClick();
                }
            });
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setOnClickListener(null);
        } else {
            holder.imageView.getHierarchy().setPlaceholderImage(R.mipmap.img_place_holder_default);
            ImageLoadHelper.load(holder.imageView, image.getPath(), this.itemSize, this.itemSize, null);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(image);
                }
            });
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured when the cell was bound is passed straight to
                    // onDeleteClick.
                    onDeleteClick(position);
                }
            });
        }

        return convertView;
    }

    static final class GridViewHolder {
        SimpleDraweeView imageView;
        ImageButton deleteButton;

        public GridViewHolder(View view) {
            imageView = (SimpleDraweeView) view.findViewById(R.id.ad_add_image_photo_iv);
            deleteButton = (ImageButton) view.findViewById(R.id.ad_add_image_delete_btn);
        }
    }
}
