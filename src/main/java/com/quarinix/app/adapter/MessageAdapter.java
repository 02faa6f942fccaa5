/*
 * Base for chat message lists that adds an operation popup and a send-status indicator.
 * showOperationMenu picks the operations allowed for a message. showOperationPopup then builds a
 * horizontal row of buttons in a popup placed by computePopupPosition. The nested OperationAdapter
 * routes button clicks back to the abstract copyMessage and resendMessage, then dismisses the
 * popup through the shared popupWindow field. Layout sizes are measured once in the constructor.
 */
package com.quarinix.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.FileUploadPart;
import com.gardedor.define.AppConfig;
import com.gardedor.define.adapter.BaseViewHolder;
import com.gardedor.define.adapter.MessageOperation;
import com.gardedor.define.bean.ChatMessage;
import com.gardedor.define.help.ImageLoadHelper;
import com.quarinix.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class MessageAdapter<T extends ChatMessage> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Room left for message content: the screen width minus two portraits, three portrait margins,
     * the status icon and 10dp on each side.
     */
    protected final int contentWidth;
    /**
     * Fixed height of the operation popup, also used when deciding whether the popup fits below a
     * bubble.
     */
    protected final int operationHeight;
    /**
     * Spacing between a bubble and its popup.
     */
    protected final int gap;
    /**
     * Only one popup is kept: showOperationPopup replaces it, and the operation buttons dismiss it
     * through this field.
     */
    private PopupWindow popupWindow;

    public MessageAdapter(Context context) {
        Resources resources = context.getResources();
        int maxImageSize = resources.getDimensionPixelSize(R.dimen.message_sample_resolution_side);
        contentWidth = DensityUtil.getScreenWidth(context)
                - resources.getDimensionPixelSize(R.dimen.message_portrait_size) * 2
                - resources.getDimensionPixelSize(R.dimen.message_content_margin_to_portrait) * 3
                - resources.getDimensionPixelSize(R.dimen.message_status_size)
                - DensityUtil.dipToPx(context, 10) * 2;
        operationHeight = DensityUtil.dipToPx(context, 36);
        gap = DensityUtil.dipToPx(context, 5);
    }

    /**
     * Returns x, y and gravity as first, second and third. Left bubbles anchor at their left edge;
     * right bubbles use right gravity, so x is the distance from the bubble's right edge to the
     * screen's right edge. With heightScreen 1920, status bar 72, height 108 and gap 15 the limit
     * is 1869: a bubble ending at 1900 puts the popup above it at its top minus 123, while one
     * ending at 1000 gives y = 1015.
     */
    protected FileUploadPart<Integer, Integer, Integer> computePopupPosition(View bubbleView, boolean left, int heightScreen, int statusBarHeight) {

        int popupGravity;
        int popupX;

        int popupY;

        int[] location = new int[2];
        bubbleView.getLocationInWindow(location);

        if (left) {
            popupGravity = Gravity.TOP | Gravity.LEFT;
            popupX = location[0];
        } else {
            popupGravity = Gravity.TOP | Gravity.RIGHT;
            popupX = AppConfig.screenWidth - location[0] - bubbleView.getWidth();
        }

        int bubbleBottom = location[1] + bubbleView.getHeight();
        if (bubbleBottom >= (heightScreen + statusBarHeight - operationHeight - gap)) {
            popupY = location[1] - operationHeight - gap;
        } else {
            popupY = bubbleBottom + gap;
        }

        return new FileUploadPart<>(popupX, popupY, popupGravity);
    }

    protected abstract void copyMessage(Context context, T message);

    protected void showOperationMenu(View relativeView, boolean left, T message, int heightScreen, int statusBarHeight) {

        List<MessageOperation> operations = new ArrayList<>();
        // A failed message (status 1) of type 0 or 1 gets resend, and types 0 and 1000 get copy.
        // So a failed type 1 message gets only resend, a failed type 0 gets both, and type 1000
        // gets copy whatever its status.
        int msgType = message.getMsgType();
        int sendStatus = message.getSendStatus();

        // failed messages of type 0 or 1 can be sent again
        if ((1 == msgType || 0 == msgType) && 1 == sendStatus) {
            operations.add(MessageOperation.RESEND);
        }
        if (0 == msgType || 1000 == msgType) {
            operations.add(MessageOperation.COPY);
        }

        // An empty list makes showOperationPopup return without showing anything.
        showOperationPopup(relativeView, left, message, operations, heightScreen, statusBarHeight);
    }

    protected synchronized void showOperationPopup(final View relativeView, boolean left, final T msg, List<MessageOperation> operations, int heightScreen, int statusBarHeight) {

        if (operations == null || operations.size() == 0) return;

        // Any open popup is dismissed and dropped first, so only one is on screen and the new
        // buttons dismiss the right window.
        if (this.popupWindow != null) {
            if (this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
            this.popupWindow = null;
        }

        Context context = relativeView.getContext();
        View pwView = LayoutInflater.from(context).inflate(R.layout.pw_message_list_item_operations, null, false);

        RecyclerView operationsRv = (RecyclerView) pwView.findViewById(R.id.pw_message_list_item_operation_rv);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        operationsRv.setLayoutManager(llm);
        OperationAdapter<T> operationAdapter = new OperationAdapter<>(this, msg, operations);
        operationsRv.setAdapter(operationAdapter);

        // Width wraps the buttons while height is fixed to operationHeight, the same value the
        // position calculation reserves.
        this.popupWindow = new PopupWindow(pwView, ViewGroup.LayoutParams.WRAP_CONTENT, this.operationHeight);

        this.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.translucent_black_corner));
        // Outside touches and focus let a tap elsewhere or the back key close the popup; on older
        // platform versions, dismissal by outside touch also depends on the background drawable
        // set above.
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);

        FileUploadPart<Integer, Integer, Integer> part = computePopupPosition(relativeView, left, heightScreen, statusBarHeight);
        // The popup is placed over the bubble's parent view using the gravity, x and y from
        // computePopupPosition.
        this.popupWindow.showAtLocation((View) relativeView.getParent(), part.third(), part.first(), part.second());
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        AndroidUtils.setPopupDimAmount(context, popupWindow, 0.f);
    }

    protected abstract void resendMessage(T msg);

    /**
     * Status 2 shows the progress bar and hides the icon, status 1 hides the progress bar and
     * shows the red alert icon, and any other status hides both.
     */
    protected void bindStatusIcon(SimpleDraweeView imageView, ContentLoadingProgressBar progressBar, int sendStatus) {
        // 2: sending, 1: failed
        if (2 == sendStatus) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (1 == sendStatus) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURI(ImageLoadHelper.getResourceUri(R.mipmap.ic_alert_red));
            return;
        } else {
            progressBar.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.GONE);
    }

    final static class OperationViewHolder extends RecyclerView.ViewHolder {

        private Button button;

        /**
         * The inflated item view is cast directly, so the item layout's root has to be a Button.
         */
        public OperationViewHolder(View v) {
            super(v);
            this.button = (Button) v;
        }
    }

    final static class OperationAdapter<T extends ChatMessage> extends RecyclerView.Adapter {

        /**
         * Held weakly so the popup's adapter does not keep the message list adapter alive; if it
         * is gone, binding leaves the button untouched.
         */
        private final WeakReference<MessageAdapter> adapterRef;
        private final T message;
        private final List<MessageOperation> operations;

        OperationAdapter(MessageAdapter adapter, T message, List<MessageOperation> operations) {
            this.adapterRef = new WeakReference<>(adapter);
            this.message = message;
            this.operations = operations;
        }

        @Override
        public int getItemCount() {
            return operations.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOperationHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOperation((OperationViewHolder) holder, position);
        }

        /**
         * Sets the label and picks the click action by comparing operation codes. An operation
         * that is neither COPY nor RESEND gets a label but no listener. Each action runs before
         * the popup is dismissed.
         */
        public void bindOperation(OperationViewHolder holder, int position) {
            final MessageAdapter adapter = this.adapterRef.get();
            if (adapter == null) return;
            MessageOperation operation = this.operations.get(position);
            holder.button.setText(operation.getLabel());

            if (MessageOperation.COPY.getCode() == operation.getCode()) {
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.copyMessage(v.getContext(), message);
                        adapter.popupWindow.dismiss();
                    }
                });
            } else if (MessageOperation.RESEND.getCode() == operation.getCode()) {
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.resendMessage(message);
                        adapter.popupWindow.dismiss();
                    }
                });
            }
        }

        public OperationViewHolder createOperationHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pw_message_list_item_operation_item, null);
            // Buttons wrap their width and match the parent's height, so each spans the popup's
            // fixed height.
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.MATCH_PARENT));
            return new OperationViewHolder(view);
        }
    }
}
