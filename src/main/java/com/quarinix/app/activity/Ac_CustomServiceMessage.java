/*
 * Shows one customer-service chat, sends text and images into it, and keeps its list of messages
 * up to date. The chat comes in the intent, and a pull-to-refresh reload asks the
 * ChatMessageDelegate presenter for its messages, which return through showMessages. New messages
 * are added to the shared messages list, shown right away and then handed to the delegate, whose
 * send results come back through showMessage and replace the entry with the same uuid. The nested
 * adapter reads that same list through a weak reference and picks a bubble layout from each
 * message's type. A "RefreshCustomService" event is posted after a successful load or send and is
 * also listened for, so another chat object with the same id triggers a reload.
 */
package com.quarinix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.simpleui.MessageRecyclerView;
import com.gardedor.define.adapter.BaseViewHolder;
import com.gardedor.define.adapter.LeftImageViewHolder;
import com.gardedor.define.adapter.LeftTextViewHolder;
import com.gardedor.define.adapter.RightImageViewHolder;
import com.gardedor.define.adapter.RightTextViewHolder;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.ChatMessage;
import com.gardedor.define.bean.ServiceChat;
import com.gardedor.define.bean.ServiceChatMessage;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.presenter.GroupListView;
import com.quarinix.app.R;
import com.quarinix.app.adapter.MessageAdapter;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.chat.ChatMessageDelegate;
import com.quarinix.app.chat.ChatMessageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Ac_CustomServiceMessage
        extends SwipeBackPresenterActivity
        implements GroupListView,
        ChatMessageView,
        com.scwang.smart.refresh.layout.listener.OnRefreshListener {

    /**
     * Adapter that reads the activity's messages list instead of holding its own copy, so the list
     * and the adapter can never drift apart. The weak reference keeps the adapter from holding the
     * activity alive, and each method returns a neutral value once the activity is gone or
     * finishing.
     */
    static final class ServiceMessageAdapter
            extends MessageAdapter {

        private final WeakReference<Ac_CustomServiceMessage> mActivityRef;

        ServiceMessageAdapter(Ac_CustomServiceMessage activity) {
            super(activity);
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * Returns 0 when the activity was collected, is finishing or has no list, so the
         * RecyclerView shows nothing while the page closes.
         */
        @Override
        public int getItemCount() {
            Ac_CustomServiceMessage activity = mActivityRef.get();
            if (null == activity
                    || activity.isFinishing()
                    || null == activity.messages) {
                return 0;
            }

            return activity.messages.size();
        }

        /**
         * The view type is the message's own msgType, so createMessageHolder and bindMessageHolder
         * must agree on the same numbers: 0 outgoing text, 1 outgoing image, 1000 incoming text,
         * 1001 incoming image. Any other value, including the -1 fallback, gets the generic
         * holder.
         */
        @Override
        public int getItemViewType(int position) {
            Ac_CustomServiceMessage activity = mActivityRef.get();
            if (null == activity || activity.isFinishing()) {
                return -1;
            }

            if (null == activity.messages) {
                return -1;
            }

            ServiceChatMessage temp = activity.messages.get(position);
            if (null != temp) {
                return temp.getMsgType();
            }

            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup _parent, int _type) {
            return createMessageHolder(_parent, _type);
        }

        /**
         * Puts the message's text on the clipboard and confirms with a short toast.
         */
        protected void copyServiceMessage(
                final Context _context,
                final ServiceChatMessage _message) {
            // Copy the message to system clip board
            AndroidUtils.copyToClipboard(_context, _message.getMessage());
            // Tips for user
            ToastHelper.showToast("已复制到剪贴板", Toast.LENGTH_SHORT);
        }

        /**
         * The base adapter hands over a ChatMessage; the cast holds because the list only holds
         * ServiceChatMessage items.
         */
        @Override
        protected void copyMessage(
                final Context _context,
                final ChatMessage _message) {
            copyServiceMessage(_context, (ServiceChatMessage) _message);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
            bindMessageHolder((BaseViewHolder) _holder, position);
        }

        /**
         * Builds the URL list of every image message on both sides (types 1 and 1001) in list
         * order, plus the index of the tapped image within that list. For example, with [text,
         * image A, text, image B], tapping B gives urls [A, B] and position 1, because index
         * counts image messages only.
         */
        private void openImageViewer(
                final Ac_CustomServiceMessage _activity,
                final ServiceChatMessage _message) {

            // URLs of all image messages
            ArrayList<String> urlList = new ArrayList<>();
            // Selected position
            int currentPosition = -1;

            int index = 0;
            for (ServiceChatMessage temp : _activity.messages) {
                if (1 != temp.getMsgType() && 1001 != temp.getMsgType()) {
                    continue;
                }

                urlList.add(temp.getMessage());

                // Only the first matching URL is taken, so if the same image was sent twice the
                // viewer opens at the earlier one; an empty message text never matches.
                if (-1 == currentPosition
                        && !TextUtils.isEmpty(temp.getMessage())
                        && temp.getMessage().equals(_message.getMessage())) {
                    currentPosition = index;
                }

                index++;
            }

            // No matching image means there is nothing to preview, so a toast is shown and the
            // viewer is not opened.
            if (-1 == currentPosition) {
                ToastHelper.showToast("currentPosition error!", Toast.LENGTH_SHORT);
                return;
            }

            IntentNavigator.openImagePreview(_activity, urlList, currentPosition);
        }

        /**
         * Fills a holder for the message at position, choosing the branch by msgType. The casts
         * rely on createMessageHolder having built the matching holder class for the same type;
         * messages of any other type only get their date.
         */
        public void bindMessageHolder(BaseViewHolder _holder, int position) {
            Ac_CustomServiceMessage activity = mActivityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }

            final ServiceChatMessage temp = activity.messages.get(position);

            // Format and show message create date
            String createDate = DateUtils.formatDate(temp.getCreatedate(), "yyyy-MM-dd HH:mm:ss");
            // An empty formatted date hides the date row, so a recycled holder does not keep
            // showing the previous message's date.
            if (TextUtils.isEmpty(createDate)) {
                _holder.dateText.setVisibility(View.GONE);
            } else {
                _holder.dateText.setText(createDate);
                _holder.dateText.setVisibility(View.VISIBLE);
            }

            // Type 1000: incoming text bubble with the operator's avatar.
            if (1000 == temp.getMsgType()) {
                final LeftTextViewHolder viewHolder = (LeftTextViewHolder) _holder;

                // Show message content
                viewHolder.content.setText(temp.getMessage());

                // Show current service operator avatar
                if (null != activity.chat.getOperator()) {
                    // When no operator is set, the empty URI clears any avatar left over from a
                    // recycled holder, so the placeholder shows.
                    viewHolder.avatar.setImageURI(activity.chat.getOperator().getImageURL());
                } else {
                    viewHolder.avatar.setImageURI("");
                }

                // The listener is built again on every bind so it captures this message, not the
                // one the holder showed before. Returning false leaves the long press unconsumed.
                viewHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // Show popup menu, support copy message as current situation
                        showOperationMenu(v, true, temp, _holder.parentTop, _holder.parentHeight);
                        return false;
                    }
                });

                return;
            }

            // Type 1001: incoming image, sized before loading so the list does not jump when the
            // bitmap arrives.
            if (1001 == temp.getMsgType()) {
                final LeftImageViewHolder viewHolder = (LeftImageViewHolder) _holder;

                // Size the image view to the message's image size, then load the image
                ImageLoadHelper.applySize(viewHolder.content, new Point(temp.adjustWidth, temp.adjustHeight));

                ImageLoadHelper.loadImage(
                        viewHolder.content,
                        temp.getMessage(),
                        temp.adjustWidth,
                        temp.adjustHeight,
                        null);

                // Show current service operator avatar
                if (null != activity.chat.getOperator()) {
                    viewHolder.avatar.setImageURI(activity.chat.getOperator().getImageURL());
                } else {
                    viewHolder.avatar.setImageURI("");
                }

                // Tapping an incoming image opens the preview of all images in the chat at this
                // one.
                viewHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open image viewer to show current message image
                        openImageViewer(activity, temp);
                    }
                });

                return;
            }

            // Type 0: outgoing text with its send status icon or progress bar.
            if (0 == temp.getMsgType()) {
                final RightTextViewHolder viewHolder = (RightTextViewHolder) _holder;

                // Show message content
                viewHolder.content.setText(temp.getMessage());

                // Show sending status
                bindStatusIcon(viewHolder.statusIcon, viewHolder.progressBar, temp.getSendStatus());

                viewHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // Show popup menu, support copy message as current situation
                        showOperationMenu(v, false, temp, _holder.parentTop, _holder.parentHeight);
                        return false;
                    }
                });

                return;
            }

            // Type 1: outgoing image with send status, long-press menu and tap-to-preview.
            if (1 == temp.getMsgType()) {
                final RightImageViewHolder viewHolder = (RightImageViewHolder) _holder;

                // Size the image view to the message's image size, then load the image
                ImageLoadHelper.applySize(viewHolder.content, new Point(temp.adjustWidth, temp.adjustHeight));

                ImageLoadHelper.loadImage(
                        viewHolder.content,
                        temp.getMessage(),
                        temp.adjustWidth,
                        temp.adjustHeight,
                        null);

                // Show sending status
                bindStatusIcon(viewHolder.statusIcon, viewHolder.progressBar, temp.getSendStatus());

                // Returning true consumes the long press, so Android does not also deliver the
                // click that would open the image viewer.
                viewHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // Show popup menu, support copy message as current situation
                        showOperationMenu(v, false, temp, _holder.parentTop, _holder.parentHeight);
                        return true;
                    }
                });

                viewHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open image viewer to show current message image
                        openImageViewer(activity, temp);
                    }
                });

                return;
            }
        }

        /**
         * Queues a failed message for sending again. The guards run in order: the activity must
         * still be alive, the message non-null, its send status 1 (failed, as the log text says)
         * and its uuid non-empty. The uuid matters because showMessage matches the later send
         * result by uuid. The status is set to 2 and the list refreshed before queueing, so the
         * user sees the sending state at once.
         */
        protected void resendServiceMessage(final ServiceChatMessage _message) {
            Ac_CustomServiceMessage activity = mActivityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }

            if (null == _message) {
                Logger.log(activity.tag, "Could not execute resend because ServiceChatMessage instance was null");
                return;
            }

            if (1 != _message.getSendStatus()) {
                Logger.log(activity.tag, "Could not execute resend because the status of ServiceChatMessage instance was not failed");
                return;
            }

            // The uuid identifies the message while it is being sent
            if (TextUtils.isEmpty(_message.getUuid())) {
                Logger.log(activity.tag, "Could not execute resend because the uuid of ServiceChatMessage instance was empty");
                return;
            }

            // Mark the message as sending again
            _message.setSendStatus(2);

            // Refresh the list so the new status is shown
            notifyDataSetChanged();

            // Add message to the queue to retry send
            ((ChatMessageDelegate) activity.presenter).addMessage(_message);
        }

        @Override
        protected void resendMessage(final ChatMessage _message) {
            resendServiceMessage((ServiceChatMessage) _message);
        }

        /**
         * Creates the holder for a view type. The parent's top in the window and its height are
         * read once here and stored in the holder, which later passes them to showOperationMenu.
         * Views are inflated with no root, so the layout params are set by hand to make each row
         * full width and as tall as its content.
         */
        public BaseViewHolder createMessageHolder(ViewGroup _parent, int _type) {
            // Position of _parent in the window; its vertical part is kept in _top
            final int[] location = new int[2];
            _parent.getLocationInWindow(location);
            final int _top = location[1];
            final int _height = _parent.getHeight();

            final RecyclerView.LayoutParams layoutParameters = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (1000 == _type) {
                View v = LayoutInflater
                        .from(_parent.getContext())
                        .inflate(
                                R.layout.ad_message_list_item_left_text,
                                null);
                v.setLayoutParams(layoutParameters);
                LeftTextViewHolder viewHolder = new LeftTextViewHolder(v, _top, _height);
                // Text bubbles are capped at contentWidth so long text wraps instead of pushing
                // past the avatar.
                viewHolder.content.setMaxWidth(contentWidth);

                // Local placeholder image for the avatar
                viewHolder.avatar
                        .getHierarchy()
                        .setPlaceholderImage(R.mipmap.img_custom_service_placeholder);

                return viewHolder;
            }

            if (1001 == _type) {
                View v = LayoutInflater
                        .from(_parent.getContext())
                        .inflate(
                                R.layout.ad_message_list_item_left_image,
                                null);
                v.setLayoutParams(layoutParameters);
                LeftImageViewHolder viewHolder = new LeftImageViewHolder(v, _top, _height);

                // Local placeholder image for the avatar
                viewHolder.avatar
                        .getHierarchy()
                        .setPlaceholderImage(R.mipmap.img_custom_service_placeholder);

                return viewHolder;
            }

            // Outgoing rows use the user portrait placeholder, while incoming rows use the
            // customer-service one.
            if (0 == _type) {
                View v = LayoutInflater
                        .from(_parent.getContext())
                        .inflate(
                                R.layout.ad_message_list_item_right_text,
                                null);
                v.setLayoutParams(layoutParameters);
                RightTextViewHolder viewHolder = new RightTextViewHolder(v, _top, _height);
                viewHolder.content.setMaxWidth(contentWidth);

                // Local placeholder image for the avatar
                viewHolder.avatar
                        .getHierarchy()
                        .setPlaceholderImage(R.mipmap.img_user_portrait_place_holder);

                return viewHolder;
            }

            if (1 == _type) {
                View v = LayoutInflater
                        .from(_parent.getContext())
                        .inflate(
                                R.layout.ad_message_list_item_right_image,
                                null);
                v.setLayoutParams(layoutParameters);
                RightImageViewHolder viewHolder = new RightImageViewHolder(v, _top, _height);

                // Local placeholder image for the avatar
                viewHolder.avatar
                        .getHierarchy()
                        .setPlaceholderImage(R.mipmap.img_user_portrait_place_holder);

                return viewHolder;
            }

            // Fallback for unknown types, including -1: a plain row that bindMessageHolder only
            // fills with the date.
            View v = LayoutInflater
                    .from(_parent.getContext())
                    .inflate(
                            R.layout.ad_message_list_item,
                            null);
            v.setLayoutParams(layoutParameters);
            return new BaseViewHolder(v, _top, _height) {};
        }
    }

    /**
     * Tag for every Logger call on this page.
     */
    private final String tag = Ac_CustomServiceMessage.class.getSimpleName();

    /**
     * Text put into the input box after a message is sent.
     */
    private final String defaultText = "";

    private LinearLayout bottomLayout;

    private Button sendButton;
    private ImageButton addPhotoButton;
    private MessageRecyclerView messageList;
    private ServiceMessageAdapter adapter;
    private com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;

    /**
     * The one list of messages that the page and the adapter share. showMessage keeps it sorted
     * with Collections.sort, and showMessages replaces it with the presenter's list.
     */
    private List<ServiceChatMessage> messages = new ArrayList<>();

    private EditText inputEditText;

    /**
     * Chat shown on this page, set from the intent in handleIntent; its id is used for loading,
     * sending and clearing its notification.
     */
    public ServiceChat chat;

    /**
     * Shows a new outgoing message at the bottom at once, then hands it to the delegate to send. A
     * null result from sendMessage is ignored, so nothing is added.
     */
    private void appendMessage(final ServiceChatMessage _message) {
        if (null == _message) {
            return;
        }

        messages.add(_message);
        adapter.notifyItemInserted(messages.size() - 1);
        messageList.scrollToPosition(messages.size() - 1);

        ((ChatMessageDelegate) presenter).addMessage(_message);
    }

    /**
     * Called from initViews and onNewIntent. A null intent or a missing "Info" chat closes the
     * page. Otherwise the old list is cleared before a reload, so messages from another chat do
     * not stay on screen.
     */
    private void handleIntent(final Intent _intent) {
        if (null == _intent) {
            finish();
            return;
        }

        chat = _intent.getParcelableExtra("Info");
        // A missing chat shows a toast and closes the page: there is nothing to load.
        if (null == chat) {
            ToastHelper.showToast("Error: chat info error! ", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        messages.clear();
        adapter.notifyDataSetChanged();

        /**
         * The page is prepared, start refreshing so the messages of this chat get loaded
         */
        refreshLayout.setEnableRefresh(true);
        // autoRefresh ends up in onRefresh, which asks the delegate for this chat's messages.
        refreshLayout.autoRefresh();
    }

    /**
     * Set the current transmission pattern
     *
     * @param _isSendMode False indicates the default mode, True send mode
     */
    private void setSendMode(boolean _isSendMode) {
        if (_isSendMode) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setEnabled(true);

            addPhotoButton.setVisibility(View.GONE);
            addPhotoButton.setEnabled(false);
        } else {
            sendButton.setVisibility(View.GONE);
            sendButton.setEnabled(false);

            addPhotoButton.setVisibility(View.VISIBLE);
            addPhotoButton.setEnabled(true);
        }
    }

    /**
     * Reacts to "RefreshCustomService" events. The same chat instance is skipped because this page
     * posts its own chat with that tag after loading or sending. Another instance with the same id
     * means new messages for this chat, so the list is reloaded.
     */
    private SingleListener<ServiceChat> chatListener = new SingleListener<ServiceChat>() {
        @Override
        public void onEvent(ServiceChat _chat) {
            Logger.log(tag, "收到客服消息，刷新列表");

            if (null == _chat) {
                return;
            }

            // Compares by reference, not by id, so only this page's own post is filtered out.
            if (chat == _chat) {
                Logger.log(tag, "自己发的消息，不刷新");
                return;
            }

            Logger.log(tag, "serviceChat.id: " + _chat.getId() + ", mChat.id: " + chat.getId());

            if (chat.getId() == _chat.getId()) {
                ((ChatMessageDelegate) presenter).loadMessages(chat.getId());
            }
        }
    };

    /**
     * Pauses Fresco image loading while the list is dragged or settling and resumes it when
     * scrolling stops, so image decoding does not slow down scrolling.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        /**
         * Callback method to be invoked when RecyclerView's scroll state changes.
         *
         * @param recyclerView The RecyclerView whose scroll state has changed.
         * @param newState     The updated scroll state. One of {@link RecyclerView#SCROLL_STATE_IDLE},
         *                     {@link RecyclerView#SCROLL_STATE_DRAGGING} or {@link RecyclerView#SCROLL_STATE_SETTLING}.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().resume();
            } else {
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause();
            }
        }
    };

    /**
     * Result of sending one message. A source without a uuid cannot be matched to a list entry and
     * is ignored.
     */
    @Override
    public void showMessage(
            final int _resultCode,
            final String _message,
            final ServiceChatMessage _source) {
        if (TextUtils.isEmpty(_source.getUuid())) {
            return;
        }

        // Every entry with the same uuid is removed before the source is added, so the local copy
        // is replaced by the returned one and each message appears once. Sorting then puts it back
        // into the list's order.
        if (null != messages && messages.size() > 0) {
            // Replace the message with the same uuid so every message appears only once
            Iterator<ServiceChatMessage> it = messages.iterator();
            while (it.hasNext()) {
                ServiceChatMessage temp = it.next();
                if (_source.getUuid().equals(temp.getUuid())) {
                    it.remove();
                }
            }

            messages.add(_source);
            Collections.sort(messages);
            adapter.notifyDataSetChanged();
        }

        // Result code 0 is success and notifies the previous page; any other code shows the
        // returned text as a toast.
        if (0 == _resultCode) {
            // Send a refresh notice to the previous page
            EventBus.getInstance().postSingle(new TaggedSingle("RefreshCustomService", chat));
        } else {
            ToastHelper.showToast(_message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The scroll listener is removed and scrolling stopped before the page closes, so no more
     * scroll callbacks pause or resume Fresco after that.
     */
    @Override
    public void finish() {
        messageList.removeOnScrollListener(scrollListener);
        messageList.stopScroll();

        adapter.notifyItemRangeRemoved(0, messages.size());
        super.finish();
    }

    /**
     * Both the pull gesture and autoRefresh reload the whole chat, not just newer messages.
     */
    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
        ((ChatMessageDelegate) presenter).loadMessages(chat.getId());
    }

    /**
     * Replaces the whole list with the loaded messages and ends the refresh spinner. A successful
     * load with data turns pull-to-refresh off and over-scroll on, while a failed load with data
     * keeps the data and shows the tips as a toast. An empty result hides the list and shows a tip
     * view instead.
     */
    @Override
    public void showMessages(
            int _resultCode,
            String _tips,
            List<ServiceChatMessage> _messages) {
        refreshLayout.finishRefresh();

        // Update local message list
        messages.clear();

        if (null != _messages && _messages.size() > 0) {
            messages.addAll(_messages);

            messageList.setVisibility(View.VISIBLE);
            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);

            if (0 == _resultCode) {
                // Send a refresh notice to the previous page
                EventBus.getInstance().postSingle(new TaggedSingle("RefreshCustomService", chat));
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableOverScrollDrag(true);
            } else {
                ToastHelper.showToast(_tips, Toast.LENGTH_SHORT);
            }
        } else {
            // With code 0 an empty result gets the standard no-data text; for other codes the tips
            // passed in are shown.
            if (0 == _resultCode) {
                // 0 means the data was loaded, but the result set is empty
                _tips = getString(R.string.no_data);
            }

            EmptyViewHelper.showTip((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, _tips);
            messageList.setVisibility(View.GONE);
        }

        // Update interface
        adapter.notifyDataSetChanged();

        // Scroll to the bottom of the list
        if (messages.size() > 0) {
            // Jumps to the newest message, the last one after sorting.
            messageList.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * The adapter and refresh layout must be set up before handleIntent runs at the end, because
     * handleIntent notifies the adapter and starts the refresh.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.ac_custom_service_message_title_tv))
                .setText(getString(R.string.online) + getString(R.string.s_custom_service));


        refreshLayout = (com.scwang.smart.refresh.layout.api.RefreshLayout) findViewById(R.id.ac_custom_service_message_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        messageList = (MessageRecyclerView) findViewById(R.id.ac_custom_service_message_list_lv);
        adapter = new ServiceMessageAdapter(this);
        messageList.setAdapter(adapter);
        messageList.addOnScrollListener(scrollListener);

        // Bottom bar and related controls
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_message_layout_in_ac);

        // Input box
        inputEditText = (EditText) bottomLayout.findViewById(R.id.bottom_message_layout_input_et);
        // Switch between the send button and the add photo button depending on the input
        inputEditText.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, so "  " keeps the add-photo button
                // instead of the send button.
                setSendMode((s.toString().trim().length() > 0));
            }
        });

        // Send button
        sendButton = (Button) bottomLayout.findViewById(R.id.bottom_message_layout_send_btn);
        sendButton.setOnClickListener(this);

        // Add image icon button
        addPhotoButton = (ImageButton) bottomLayout.findViewById(R.id.bottom_message_layout_add_photo_btn);
        addPhotoButton.setOnClickListener(this);

        // Set the initial state from the current input
        setSendMode(inputEditText.getText().toString().trim().length() > 0);

        // Handle intent
        handleIntent(getIntent());
    }

    @Override
    protected Releasable createPresenter() {
        return createMessageDelegate();
    }

    /**
     * Works out the pixel sizes the delegate needs from dimension resources and the screen width.
     * For example, on a 1080 px screen with 120 px portraits, 20 px margins, a 40 px status icon
     * and dp2px(10) = 30, the text width is 1080 - 240 - 60 - 40 - 60 = 680.
     */
    protected ChatMessageDelegate createMessageDelegate() {
        // Get resources in the current context
        final Resources r = getResources();

        // Default size of image messages
        final int defaultThumbnailSize = r.getDimensionPixelSize(
                R.dimen.message_picture_size_default);

        // Side of the sampling resolution; its square is passed on
        final int sampleResolutionTotal = r.getDimensionPixelSize(
                R.dimen.message_sample_resolution_side);

        // Maximum width of text message
        final int _contentWidth =
                (DensityUtil.screenWidth(this)
                        - r.getDimensionPixelSize(R.dimen.message_portrait_size) * 2
                        - r.getDimensionPixelSize(R.dimen.message_content_margin_to_portrait) * 3
                        - r.getDimensionPixelSize(R.dimen.message_status_size)
                        - DensityUtil.dp2px(this, 10) * 2);

        final int _defaultHeight = DensityUtil.dp2px(this, 250);

        // The sampling value is passed as the square of the side, so a side of 800 px gives
        // 640000.
        ChatMessageDelegate chatMessageDelegate
                = new ChatMessageDelegate(
                this,
                this,
                this,
                defaultThumbnailSize,
                sampleResolutionTotal * sampleResolutionTotal,
                _contentWidth,
                _defaultHeight);

        return chatMessageDelegate;
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    /**
     * Activity results are forwarded to the delegate after the base class has seen them.
     */
    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((ChatMessageDelegate) presenter).handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (R.id.ac_back_btn == vid) {
            onBackPressed();
            return;
        }

        if (R.id.bottom_message_layout_send_btn == vid) {
            // The trimmed text is read before the box is cleared; clearing fires the text watcher,
            // which switches back to the add-photo button.
            String message = inputEditText.getText().toString().trim();
            inputEditText.setText(defaultText);

            // Type 0 is a text message, with no size and the final flag false; the result is shown
            // and queued by appendMessage.
            appendMessage(
                    ((ChatMessageDelegate) presenter)
                            .sendMessage(
                                    chat.getId(),
                                    0,
                                    message,
                                    null,
                                    false));
            return;
        }

        // Starts image picking through the delegate, with a folder under the app's storage path;
        // the picked images come back through onGroupsLoaded.
        if (R.id.bottom_message_layout_add_photo_btn == vid) {
            // Send image
            ((ChatMessageDelegate) presenter).sendImage(
                    "",
                    2003,
                    5,
                    getString(R.string.send),
                    AppConfig.storagePath + "/gardedor/app/image");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subscription is registered before super.onCreate, so it is in place before the page
        // is set up.
        EventBus
                .getInstance()
                .registerSingle(new SingleSubscription(
                        "RefreshCustomService",
                        ServiceChat.class,
                        chatListener));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_custom_service_message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener registered in onCreate so the EventBus no longer calls into
        // this destroyed activity.
        EventBus.getInstance().unregisterSingle(chatListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clear the notification
        if (null != chat) AndroidUtils.cancelNotification(this, chat.getId());
    }

    /**
     * Sends each picked image as a type 1 message, in the order given. A size of Point(640, 480)
     * is sent as "640X480"; an image with no size is sent with null.
     */
    @Override
    public void onGroupsLoaded(
            final String _userToken,
            final List<PickedImage> _paths) {
        if (null == _paths || _paths.size() <= 0) {
            return;
        }

        for (PickedImage temp : _paths) {
            String size = null;
            if (null != temp.getSize()) {
                size = temp.getSize().x + "X" + temp.getSize().y;
            }

            appendMessage(
                    ((ChatMessageDelegate) presenter)
                            .sendMessage(
                                    chat.getId(),
                                    1,
                                    temp.getPath(),
                                    size,
                                    temp.isSendOriginImage()));
        }
    }
}
