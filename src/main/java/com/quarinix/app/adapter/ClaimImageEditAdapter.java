/*
 * Shows claim images in an expandable list. Each group is one material type with a name and an
 * "n/max" counter, and its children are rows of four image cells. Groups come from setGroups, and
 * subclasses handle clicks, adds and deletes through the abstract callbacks. A cell whose URL
 * matches the ADD_IMAGE sentinel is drawn as an add tile; other cells load their image and may
 * offer a delete button behind a confirmation dialog. Cell size is computed once from the screen
 * width in the constructor.
 */
package com.quarinix.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.util.DensityUtil;
import com.gardedor.define.bean.ImageInfo;
import com.gardedor.define.constant.BizEnums.MaterialType;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.ImageLoadHelper;
import com.quarinix.app.App;
import com.quarinix.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ClaimImageEditAdapter extends BaseExpandableListAdapter {

    /**
     * Sentinel entry placed in a group's image list to mark the add tile; cells and counts
     * recognise it by URL equality, not by identity.
     */
    public final static ImageInfo ADD_IMAGE = new ImageInfo("0x_ADD_IMAGE_0x");
    /**
     * Threshold compared with each image's add number; only images whose add number exceeds it can
     * get a delete button.
     */
    final int maxCount;
    /**
     * Side length in pixels of each square cell, used as the target width and height when loading
     * images.
     */
    final int itemSize;
    final int columnCount = 4;
    /**
     * Held weakly so the adapter does not keep the hosting context alive; it is read only when a
     * delete button is clicked.
     */
    private final WeakReference<Context> contextRef;
    List<ImageGroup> groups;

    public ClaimImageEditAdapter(Context context, int maxCount) {

        contextRef = new WeakReference<>(context);
        this.maxCount = maxCount;
        int width = App.screenWidth;
        // Four columns share the screen width less 50dp; for example a 1080px screen at density 3
        // gives (1080 - 150) / 4 = 232px per cell.
        itemSize = (width - DensityUtil.dipToPx(context, 50)) / columnCount;
    }

    /**
     * Returns the position of the first image whose non-empty URL equals the anchor's URL. It
     * returns -1 when the anchor is null, the list is null or empty, or nothing matches; images
     * without a URL never match.
     */
    protected int indexOfImage(List<ImageInfo> images, ImageInfo anchor) {

        if (anchor == null || images == null || images.size() == 0) return -1;

        int i = 0;
        for (ImageInfo info : images) {
            if (!TextUtils.isEmpty(info.getUrl()) && info.getUrl().equals(anchor.getUrl())) return i;
            ++i;
        }
        return -1;
    }

    public abstract void onImageClick(ImageInfo image);

    /**
     * Returns null here, and getChild passes that through, so child items are null unless a
     * subclass overrides this.
     */
    public ImageInfo getImage(int groupPosition, int childPosition) {
        return null;
    }

    public ImageGroup getGroupItem(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    public abstract void deleteImage(ImageGroup group, int index);

    /**
     * Called from the add tile with the number of images the group can still take and a directory
     * path under the shared storage path.
     */
    public abstract void addImage(ImageGroup addTo, int x, String uploadUrl);

    public void setGroups(List<ImageGroup> groups) {
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getImage(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Binds one cell to the image at index. The add sentinel shows the add placeholder, clears any
     * earlier image and hides the delete button. Any other image is loaded at cell size and
     * reports clicks to onImageClick. Because rows are recycled, every branch sets both visibility
     * and listener, so nothing from an earlier binding is left behind.
     */
    private void bindImageCell(final ImageGroup group, SimpleDraweeView imageView, final ImageButton deleteButton, final int index, int remaining) {
        // A shorter row bound earlier may have hidden this cell, so it is made visible again
        // first.
        imageView.setVisibility(View.VISIBLE);
        final ImageInfo image = group.getImages().get(index);
        if (ADD_IMAGE.getUrl().equals(image.getUrl())) {
            imageView.getHierarchy().setPlaceholderImage(R.mipmap.img_add_gray);
            imageView.setImageURI("");
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = AppConfig.storagePath + "/gardedor/app/image";
                    addImage(group, remaining, url);
                }
            });
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(null);
        } else {
            imageView.getHierarchy().setPlaceholderImage(R.mipmap.img_place_holder_default);
            ImageLoadHelper.load(imageView, image.getUrl(), itemSize, itemSize, null);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClaimImageEditAdapter.this.onImageClick(image);
                }
            });
            // The delete button appears only when the group is selected and the image's add number
            // is above maxCount; otherwise it is hidden and its listener cleared before returning.
            if (image.getAddNumber() <= this.maxCount || !group.selected) {
                deleteButton.setVisibility(View.GONE);
                deleteButton.setOnClickListener(null);
                return;
            }
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Context context = ClaimImageEditAdapter.this.contextRef.get();
                    String msg = context.getString(R.string.confirm) + context.getString(R.string.delete) + "";
                    // Deletion waits for the confirm button and cancel does nothing; the index
                    // passed to deleteImage is the one this cell was bound with.
                    SingleChoiceDialog.showTipDefaultPositive(context, msg, context.getString(R.string.confirm),
                            new DialogHelper.ClickCallback() {
                                @Override
                                protected void onButtonClicked() {
                                    deleteImage(group, index);
                                }
                            }, context.getString(R.string.cancel), new DialogHelper.ClickCallback() {
                                @Override
                                protected void onButtonClicked() {
                                }
                            }, false, false);
                }
            });
        }
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {

        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_claim_image_edit_list_child, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        ImageGroup group = this.getGroupItem(i);
        if (group == null) return convertView;

        // Counts real images by dropping one for the first add sentinel found. For example, a
        // limit of 9 with four photos plus the sentinel gives count 4 and remaining 5, which the
        // add tile passes to addImage.
        int count = group.getImages().size();
        for (ImageInfo image : group.getImages()) {
            if (ADD_IMAGE.getUrl().equals(image.getUrl())) {
                --count;
                break;
            }
        }
        //剩余可添加的图片
        int remaining = group.getCount() - count;

        // Child row i1 covers indices i1*4 to i1*4+3. For a group of six entries, row 1 binds
        // indices 4 and 5, then hides the last two cells and their delete buttons before returning
        // early. Each later cell is bound only while the index stays inside the list.
        int index = 0 + i1 * columnCount;
        bindImageCell(group, holder.image0View, holder.delete0Button, index, remaining);

        if (++index >= group.getImages().size()) {

            holder.image1View.setVisibility(View.GONE);
            holder.delete1Button.setVisibility(View.GONE);
            holder.image2View.setVisibility(View.GONE);
            holder.delete2Button.setVisibility(View.GONE);
            holder.image3View.setVisibility(View.GONE);
            holder.delete3Button.setVisibility(View.GONE);
            return convertView;
        }
        bindImageCell(group, holder.image1View, holder.delete1Button, index, remaining);

        if (++index >= group.getImages().size()) {

            holder.image2View.setVisibility(View.GONE);
            holder.delete2Button.setVisibility(View.GONE);
            holder.image3View.setVisibility(View.GONE);
            holder.delete3Button.setVisibility(View.GONE);
            return convertView;
        }
        bindImageCell(group, holder.image2View, holder.delete2Button, index, remaining);

        if (++index >= group.getImages().size()) {

            holder.image3View.setVisibility(View.GONE);
            holder.delete3Button.setVisibility(View.GONE);
            return convertView;
        }
        bindImageCell(group, holder.image3View, holder.delete3Button, index, remaining);
        return convertView;
    }

    @Override
    public int getChildrenCount(int i) {

        // Rows are the entry count divided by four, rounded up: 1 to 4 entries give one row, 5 to
        // 8 give two, and an empty list gives none.
        ImageGroup group = this.getGroupItem(i);
        int size = group.getImages().size();
        if (group == null || size == 0) return 0;
        return (size - 1) / this.columnCount + 1;
    }

    @Override
    public Object getGroup(int i) {
        return getGroupItem(i);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int i) {
        ImageGroup group = getGroupItem(i);
        // Group IDs are the group object's hash code, and hasStableIds reports them as stable.
        return group == null ? 0 : group.hashCode();
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        GroupViewHolder holder;
         if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_claim_image_edit_list_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
         }

        ImageGroup group = getGroupItem(i);
        if (group == null) return convertView;

        // The name is bright red for groups whose material type code equals the ADD_IMAGE type
        // code; other groups use the action bar text colour.
        holder.nameView.setText(group.getType().getLabel());
        if (MaterialType.ADD_IMAGE.getCode().equals(group.getType().getCode())) {
            holder.nameView.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.bright_red));
        } else {
            holder.nameView.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.actionbar_text));
        }

        // The counter leaves out the add sentinel. A limit of Integer.MAX_VALUE leaves the counter
        // blank; otherwise it reads like 4/9.
        int count = group.getImages().size();
        for (ImageInfo image : group.getImages()) {
            if (ADD_IMAGE.getUrl().equals(image.getUrl())) {
                --count;
                break;
            }
        }
        if (Integer.MAX_VALUE == group.getCount()) {
            holder.countView.setText("");
        } else {
            holder.countView.setText(count + "/" + group.getCount());
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Rows are never selected as list items; taps are handled by the listeners set on each cell.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    /**
     * Holds the four image views and delete buttons of one row, looked up once when the row view
     * is inflated.
     */
    static final class ChildViewHolder {
        SimpleDraweeView image0View;
        ImageButton delete0Button;
        SimpleDraweeView image1View;
        ImageButton delete1Button;
        SimpleDraweeView image2View;
        ImageButton delete2Button;
        SimpleDraweeView image3View;
        ImageButton delete3Button;

        ChildViewHolder(View convertView) {
            image0View = (SimpleDraweeView) convertView.findViewById(R.id.ad_claim_image_edit_child_item_image_0_iv);
            delete0Button = (ImageButton) convertView.findViewById(R.id.ad_claim_image_edit_child_item_delete_0_btn);
            image1View = (SimpleDraweeView) convertView.findViewById(R.id.ad_claim_image_edit_child_item_image_1_iv);
            delete1Button = (ImageButton) convertView.findViewById(R.id.ad_claim_image_edit_child_item_delete_1_btn);
            image2View = (SimpleDraweeView) convertView.findViewById(R.id.ad_claim_image_edit_child_item_image_2_iv);
            delete2Button = (ImageButton) convertView.findViewById(R.id.ad_claim_image_edit_child_item_delete_2_btn);
            image3View = (SimpleDraweeView) convertView.findViewById(R.id.ad_claim_image_edit_child_item_image_3_iv);
            delete3Button = (ImageButton) convertView.findViewById(R.id.ad_claim_image_edit_child_item_delete_3_btn);
        }
    }

    static final class GroupViewHolder {
        TextView nameView;
        TextView countView;

        GroupViewHolder(View convertView) {
            this.nameView = (TextView) convertView.findViewById(R.id.ad_claim_image_edit_group_item_name_tv);
            this.countView = (TextView) convertView.findViewById(R.id.ad_claim_image_edit_group_item_count_tv);
        }
    }

    /**
     * One material type with its image list, its maximum image count and a selected flag, which
     * bindImageCell reads when deciding whether to offer delete.
     */
    public static final class ImageGroup implements Comparable {

        private MaterialType type;
        private List<ImageInfo> images = new ArrayList<>();
        private int count;
        private boolean selected = false;

        public ImageGroup(MaterialType type, int count) {
            this.type = type;
            this.count = count;
        }

        /**
         * Orders by the material type's sequence: it returns -1 when this sequence is lower and 1
         * otherwise, equal sequences included.
         */
        public int compareCount(ImageGroup other) {

            return type.getSequence() < other.getType().getSequence() ? -1 : 1;
        }

        @Override
        public int compareTo(Object o) {
            return compareCount((ImageGroup) o);
        }

        public MaterialType getType() {
            return type;
        }

        /**
         * Stores the given list reference itself, so later changes to that list show up in the
         * adapter.
         */
        public void setImages(List<ImageInfo> images) {
            this.images = images;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getCount() {
            return count;
        }

        public List<ImageInfo> getImages() {
            return images;
        }
    }
}
