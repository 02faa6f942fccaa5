/*
 * Shows one quick inquiry's message thread with a doctor and lets the user send text and picked
 * images into it. handleIntent reads the inquiry from the launching intent, resets the list and
 * starts a pull-to-refresh whose listener asks the presenter for the message status.
 * onMessageListResult then rebuilds the shared messages list, picks the doctor for the card and
 * decides whether the input bar shows. Outgoing messages are added to the list and queued on the
 * presenter, and onMessageResult later replaces each one, matched by uuid, with its result. The
 * nested adapter holds the activity weakly and reads its messages list directly, so each change to
 * that list is followed by an adapter notification.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.simpleui.MessageRecyclerView;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.ChatMessage;
import com.gardedor.define.bean.Doctor;
import com.gardedor.define.bean.InquiryMessage;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.adapter.LeftImageViewHolder;
import com.gardedor.define.adapter.LeftTextViewHolder;
import com.gardedor.define.adapter.BaseViewHolder;
import com.gardedor.define.adapter.RightImageViewHolder;
import com.gardedor.define.adapter.RightTextViewHolder;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.presenter.GroupListView;
import com.quarinix.app.R;
import com.quarinix.app.inquiry.InquiryMessageReceiver;
import com.quarinix.app.inquiry.MessageInquiryPresenter;
import com.quarinix.app.navigation.IntentNavigator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class Ac_QuickInquiryMessage extends SwipeBackPresenterActivity implements GroupListView, InquiryMessageReceiver, OnRefreshListener {
    /**
     * Log tag, also used by the nested adapter when a resend is rejected.
     */
    private final String tag = Ac_QuickInquiryMessage.class.getSimpleName();
    private final String emptyText = "";

    /**
     * The inquiry on screen. It is replaced only by handleIntent or by an event object with the
     * same id, and its id is used for presenter calls, new messages and notification cancelling.
     */
    public InquiryQuick inquiryQuick;

    private com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;
    private RelativeLayout doctorLayout;

    private MessageRecyclerView messageList;

    private MessageAdapter messageAdapter;

    private LinearLayout bottomLayout;
    private EditText inputEdit;
    private Button sendButton;
    private ImageButton addPhotoButton;

    /**
     * Together with inquiryOpen this decides whether the input bar is shown. onRefresh sets it to
     * false and onMessageListResult sets it from whether the loaded list is non-empty.
     */
    private boolean hasMessages = false;
    /**
     * Set by handleIntent: false when the inquiry status equals the code of any QuestionStatus
     * value, and true otherwise.
     */
    private boolean inquiryOpen;

    /**
     * Backing list for the adapter, which reads it through the activity. Every change here must be
     * followed by a notify call, or the RecyclerView works from stale counts.
     */
    private List<InquiryMessage> messages = new ArrayList<>();
    /**
     * Doctor shown on the card and opened when the card is tapped. It starts as the inquiry's
     * doctor and is overwritten after each list load by pickCurrentDoctor.
     */
    private Doctor doctor;

    /**
     * Filled from loaded messages, keyed by doctor id. Cleared when a new inquiry is opened;
     * within one inquiry, doctors from earlier loads remain.
     */
    private HashMap<Integer, Doctor> doctorsById = new HashMap<>();

    /**
     * Registered in onCreate under the "RefreshQuickInquiry" tag, the same tag this activity posts
     * under after a successful load.
     */
    private SingleListener<InquiryQuick> inquiryListener = new SingleListener<InquiryQuick>() {
        @Override
        public void onEvent(InquiryQuick inquiry) {
            Logger.log(tag, "收到医生回复消息，刷新列表");
            if (inquiry == null) {
                return;
            }
            // Compares by identity. An event carrying this activity's own inquiry object, such as
            // the one posted in onMessageListResult, is ignored so that a load does not trigger
            // another load.
            if (inquiryQuick == inquiry) {
                Logger.log(tag, "自己发的消息，不刷新");
                return;
            }
            Logger.log(tag, "inquiryQuick.id: "+inquiry.getId()+", mInquiry.id: "+inquiryQuick.getId());
            // Only an event for the same inquiry id is adopted, and the status request is then
            // made again for that id. Events for other inquiries are dropped.
            if (inquiryQuick.getId() == inquiry.getId()) {
                inquiryQuick = inquiry;
                ((MessageInquiryPresenter) presenter).setMessageStatus(inquiryQuick.getId());
            }
        }
    };

    /**
     * Shows an outgoing message at once and then hands it to the presenter. A null message, as
     * createMessage may return, is skipped entirely.
     */
    private void appendMessage(InquiryMessage message) {
        if (message == null) {
            return;
        }
        //插入新的一条消息
        messages.add(message);
        // The message was just added at the end, so only that position is announced and the list
        // scrolls to it. For example, a fifth message is inserted and shown at index 4.
        messageAdapter.notifyItemInserted(messages.size() - 1);
        messageList.scrollToPosition(messages.size() - 1);

        //发送消息
        ((MessageInquiryPresenter) presenter).queueMessage(message);
    }

    /**
     * Also runs from onNewIntent, so it resets all per-inquiry state. A missing intent, a missing
     * "Info" extra or a negative id closes the screen. An id of 0 is accepted.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        inquiryQuick = intent.getParcelableExtra("Info");
        if (inquiryQuick == null) {
            ToastHelper.showToast("inquiry json error!", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        if (inquiryQuick.getId() < 0) {
            ToastHelper.showToast("inquiry id error!", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // 状态与枚举中任一值相同时，不显示输入栏
        inquiryOpen = true;
        // Stops at the first matching status code. For example, a status equal to any enum value's
        // code closes the input, while a status matching none of them keeps it open.
        for (BizEnums.QuestionStatus status : BizEnums.QuestionStatus.values()) {
            if (status.getCode().equals(inquiryQuick.getStatus())) {
                inquiryOpen = false;
                break;
            }
        }

        doctor = inquiryQuick.getDoctor();
        //绑定头部布局信息
        bindDoctorCard();
        // Old messages and cached doctors belong to the previous inquiry, so both are cleared. The
        // adapter is notified because it reads the list directly.
        messages.clear();
        doctorsById.clear();
        messageAdapter.notifyDataSetChanged();
        // Refresh is turned back on here because a successful load turns it off. autoRefresh
        // starts the refresh that calls onRefresh.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.autoRefresh();

        // Uses hasMessages as it stands at this moment, so the bar may stay hidden until a list
        // load sets it.
        updateBottomBar();
    }

    /**
     * Exactly one of the two buttons is visible and enabled at any time: send when there is text,
     * add photo when there is none.
     */
    private void updateSendButtons(boolean showSendButton) {
        if (showSendButton) {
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

    private void updateBottomBar() {
        if (inquiryOpen && hasMessages) {
            bottomLayout.setVisibility(View.VISIBLE);
            // Whitespace-only input counts as empty. For example, "  " trims to length 0 and shows
            // the add-photo button instead of send.
            boolean showSendButton = inputEdit.getText().toString().trim().length() > 0;
            updateSendButtons(showSendButton);
        } else {
            // 隐藏键盘，重置 UI 状态
            inputEdit.setText("");
            AndroidUtils.hideSoftKeyboard(this, inputEdit);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The card is shown whenever a doctor is set, but it is clickable only when the doctor has a
     * non-empty partner doctor id. Every other path falls through to the lines that disable it.
     */
    private void bindDoctorCard() {
        if (doctor != null) {
            ((SimpleDraweeView) doctorLayout.findViewById(R.id.ac_quick_inquiry_message_doctor_portrait_iv)).setImageURI(doctor.getImgurl());
            ((TextView) doctorLayout.findViewById(R.id.ac_quick_inquiry_message_doctor_name_tv)).setText(doctor.getName());
            ((TextView) doctorLayout.findViewById(R.id.ac_quick_inquiry_message_doctor_title_tv)).setText(doctor.getTitle());
            doctorLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(doctor.getPartnerDoctorId())) {
                doctorLayout.setOnClickListener(this);
                doctorLayout.setEnabled(true);
                return;
            }
        } else {
            doctorLayout.setVisibility(View.GONE);
        }
        doctorLayout.setOnClickListener(null);
        doctorLayout.setEnabled(false);
    }

    /**
     * Chooses the doctor for the card from those found in loaded messages. It takes the first key
     * in HashMap iteration order, which does not follow message order. When no message carried a
     * doctor, the card's doctor becomes null and the card is hidden.
     */
    private void pickCurrentDoctor() {
        Doctor picked = null;
        if (doctorsById.size() > 0) {
            picked = doctorsById.get(doctorsById.keySet().iterator().next());
        }
        doctor = picked;
    }

    @Override
    public void onMessageResult(int resultCode, String message, InquiryMessage inquiryMessage) {
        // 在消息列表中找到对应的消息，并更新状态
        if (!TextUtils.isEmpty(inquiryMessage.getUuid())) {
            // The result is merged only into a non-empty list. If the list is empty, the result is
            // not added.
            if (messages != null && messages.size() > 0) {
                // Removes every entry with the same uuid, not just the first one, so a resent
                // message never shows twice.
                for (Iterator<InquiryMessage> iterator = messages.iterator(); iterator.hasNext(); ) {
                    InquiryMessage item = iterator.next();
                    if (inquiryMessage.getUuid().equals(item.getUuid())) {
                        iterator.remove();
                    }
                }
                messages.add(inquiryMessage);
                // Resorts by InquiryMessage's own ordering, because the result is added at the end
                // and may not belong there. A full data change is announced because positions can
                // shift.
                Collections.sort(messages);
                messageAdapter.notifyDataSetChanged();
            }
        }
        // A non-zero result code is treated as failure and its message is shown, whether or not
        // the list was updated.
        if (resultCode != 0) {
            ToastHelper.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onMessageListResult(int resultCode, String message, List<InquiryMessage> messageBaseBeans) {
        // Ends the pull-to-refresh animation first, whichever branch follows.
        refreshLayout.finishRefresh();

        messages.clear();
        if (messageBaseBeans != null && messageBaseBeans.size() > 0) {
            hasMessages = true;
            // 至少有一条消息才可以进行当前医生卡片不可点击
            doctorLayout.setEnabled(false);
            for (InquiryMessage inquiryMessage : messageBaseBeans) {
                if (inquiryMessage.getDoctor() != null) {
                    // Keyed by doctor id, so a later message by the same doctor replaces the
                    // earlier entry. Messages without a doctor object are not recorded.
                    doctorsById.put(inquiryMessage.getDoctorId(), inquiryMessage.getDoctor());
                }
            }
            messages.addAll(messageBaseBeans);
            messageList.setVisibility(View.VISIBLE);
            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);

            // Messages are shown even when resultCode is non-zero; only this success path clears
            // the unread count and notifies other screens.
            if (resultCode == 0) {
                // 重置未读数
                inquiryQuick.setUnReadCount(0);
                // Posts this activity's own inquiry object, which inquiryListener ignores by
                // identity.
                EventBus.getInstance().postSingle(new TaggedSingle("RefreshQuickInquiry", inquiryQuick));

                // After one successful load, pull-to-refresh is turned off and only overscroll
                // dragging is kept. handleIntent turns it back on for the next inquiry.
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableOverScrollDrag(true);
            } else {
                ToastHelper.showToast(message, Toast.LENGTH_SHORT);
            }
        } else {
            hasMessages = false;
            String hintMessage;
            // An empty success shows the no-data text, and an empty failure shows the message that
            // came with the result.
            if (resultCode == 0) {
                hintMessage = getString(R.string.no_data);
            } else {
                hintMessage = message;
            }
            EmptyViewHelper.show((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, hintMessage);
            messageList.setVisibility(View.GONE);
        }

        // Runs in both branches so the card always matches the doctors now known for this inquiry.
        pickCurrentDoctor();
        bindDoctorCard();

        // 更新 UI
        messageAdapter.notifyDataSetChanged();
        // Scrolls to the newest message. An empty list is skipped because position -1 is not
        // valid.
        if (messages.size() > 0) {
            messageList.scrollToPosition(messages.size() - 1);
        }
        updateBottomBar();
    }

    @Override
    public void onStatus(int i) {

    }

    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        hasMessages = false;
        ((MessageInquiryPresenter) presenter).setMessageStatus(inquiryQuick.getId());
    }

    @Override
    public void onGroupsLoaded(String groupName, List<PickedImage> pickedImages) {
        // Each picked image becomes its own type-1 message. A size of (1080, 1920) gives the
        // resolution string "1080X1920", and a missing size passes null.
        if (pickedImages != null && pickedImages.size() > 0) {
            for (PickedImage pickedImage : pickedImages) {
                String resolution = null;
                if (pickedImage.getSize() != null) {
                    resolution = pickedImage.getSize().x + "X" + pickedImage.getSize().y;
                }
                appendMessage(((MessageInquiryPresenter) presenter).createMessage(inquiryQuick.getId(), 1, pickedImage.getPath(), resolution, pickedImage.isSendOriginImage()));
            }
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        ((TextView) findViewById(R.id.ac_quick_inquiry_message_title_tv)).setText(getString(R.string.online) + getString(R.string.inquiry));

        refreshLayout = (com.scwang.smart.refresh.layout.api.RefreshLayout) findViewById(R.id.ac_quick_inquiry_message_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        doctorLayout = (RelativeLayout) findViewById(R.id.ac_quick_inquiry_message_doctor_layout);

        messageList = (MessageRecyclerView) findViewById(R.id.ac_quick_inquiry_message_list_rv);
        messageAdapter = new MessageAdapter(this);
        messageList.setAdapter(messageAdapter);
        messageList.addOnScrollListener(scrollListener);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_message_layout_in_ac);

        inputEdit = (EditText) bottomLayout.findViewById(R.id.bottom_message_layout_input_et);
        // Switches between the send and add-photo buttons as the user types, using the same trim
        // rule as updateBottomBar.
        inputEdit.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                boolean showSendButton = s.toString().trim().length() > 0;
                updateSendButtons(showSendButton);
            }
        });

        sendButton = (Button) bottomLayout.findViewById(R.id.bottom_message_layout_send_btn);
        sendButton.setOnClickListener(this);
        addPhotoButton = (ImageButton) bottomLayout.findViewById(R.id.bottom_message_layout_add_photo_btn);
        addPhotoButton.setOnClickListener(this);

        handleIntent(getIntent());
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((MessageInquiryPresenter) presenter).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ac_quick_inquiry_message_doctor_layout == id) {
            IntentNavigator.openDoctorInfo(this, doctor);
        } else if (R.id.bottom_message_layout_send_btn == id) {
            // The input is cleared before the message is created. The send button is visible only
            // when the trimmed text is non-empty, so this normally sends non-blank text.
            String text = inputEdit.getText().toString().trim();
            inputEdit.setText("");
            //添加 消息队列
            appendMessage(((MessageInquiryPresenter) presenter).createMessage(inquiryQuick.getId(), 0, text, null, false));
        } else if (R.id.bottom_message_layout_add_photo_btn == id) {
            ((MessageInquiryPresenter) presenter).sendMessage("", 2003, 5, getString(R.string.send), AppConfig.storagePath + "/gardedor/app/image");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subscribes before super.onCreate, and onDestroy unsubscribes the same listener after
        // super.onDestroy.
        EventBus.getInstance().registerSingle(new SingleSubscription("RefreshQuickInquiry",
                InquiryQuick.class, inquiryListener));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_quick_inquiry_message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregisterSingle(inquiryListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void finish() {
        messageList.removeOnScrollListener(scrollListener);
        messageList.stopScroll();

        messageAdapter.notifyItemRangeRemoved(0, messages.size());
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Removes the system notification whose id is this inquiry's id.
        AndroidUtils.cancelNotification(this, inquiryQuick.getId());
    }

    @Override
    protected Releasable createPresenter() {
        return createMessagePresenter();
    }

    /**
     * Passes size limits for message pictures to the presenter. The picture area is the side
     * dimension squared, so a side of 300 px gives 90000. The height is 250 dp, which is 750 px at
     * density 3.
     */
    protected MessageInquiryPresenter createMessagePresenter() {
        Resources resources = getResources();

        final int picture_size_default = resources.getDimensionPixelSize(R.dimen.message_picture_size_default);
        final int sample_resolution_square = resources.getDimensionPixelSize(R.dimen.message_sample_resolution_side);
        // Screen width minus two portraits, three portrait margins, one status icon and 10 dp on
        // each side. For example, at density 3 with a width of 1080, portraits of 120, margins of
        // 20 and a status of 40, this gives 1080 - 240 - 60 - 40 - 60 = 680 px.
        int contentWidth = DensityUtil.getScreenWidth(this)
                - resources.getDimensionPixelSize(R.dimen.message_portrait_size) * 2
                - resources.getDimensionPixelSize(R.dimen.message_content_margin_to_portrait) * 3
                - resources.getDimensionPixelSize(R.dimen.message_status_size)
                - DensityUtil.dpToPx(this, 10) * 2;
        int contentHeight = DensityUtil.dpToPx(this, 250);
        return new MessageInquiryPresenter(this, this, this, picture_size_default, sample_resolution_square * sample_resolution_square, contentWidth, contentHeight);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // State 0 is RecyclerView's idle state. Image loading is paused while the list moves
            // and resumed when it stops.
            if (newState == 0) {
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().resume();
            } else {
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause();
            }
        }
    };

    /**
     * Reads the activity's messages list on each call instead of copying it. The weak reference
     * lets the activity be freed, and every method returns an empty or neutral result once it is
     * gone or finishing.
     */
    static final class MessageAdapter extends com.quarinix.app.adapter.MessageAdapter {
        private final WeakReference<Ac_QuickInquiryMessage> activityRef;

        public MessageAdapter(Ac_QuickInquiryMessage activity) {
            super(activity);
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Builds the gallery from every image message, types 1 and 1001, in list order, and opens
         * it at the clicked image. For example, in [text, image A, text, image B], clicking B
         * gives [A, B] and position 1.
         */
        private void showImagePreview(Ac_QuickInquiryMessage activity, InquiryMessage clickedItem) {
            ArrayList<String> images = new ArrayList<>();
            int currentPosition = -1;
            int index = 0;
            for (Iterator<InquiryMessage> iterator = activity.messages.iterator(); iterator.hasNext(); ) {
                InquiryMessage item = iterator.next();
                if (1 == item.getMsgType() || 1001 == item.getMsgType()) {
                    images.add(item.getMsg());
                    // The first image whose URL equals the clicked one wins, so duplicate URLs
                    // open at the earliest copy. An empty URL never matches, which leads to the
                    // toast below.
                    if (currentPosition == -1) {
                        if (!TextUtils.isEmpty(item.getMsg()) && item.getMsg().equals(clickedItem.getMsg())) {
                            currentPosition = index;
                        }
                    }
                    index++;
                }
            }

            if (currentPosition == -1) {
                ToastHelper.showToast("currentPosition error!", Toast.LENGTH_SHORT);
                return;
            }

            IntentNavigator.openImagePreview(activity, images, currentPosition);
        }

        @Override
        public int getItemCount() {
            Ac_QuickInquiryMessage activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.messages == null) {
                return 0;
            } else {
                return activity.messages.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            Ac_QuickInquiryMessage activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return -1;
            }
            // A -1 type from any of these checks sends creation to the generic holder in
            // createMessageHolder.
            if (activity.messages == null) {
                return -1;
            }
            InquiryMessage message = activity.messages.get(position);
            // The view type is the message type itself: 1000 and 1001 are the left text and image,
            // 0 and 1 the right text and image.
            return message != null ? message.getMsgType() : -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMessageHolder(parent, viewType);
        }

        protected void copyMessageText(Context context, InquiryMessage message) {
            AndroidUtils.copyToClipboard(context, message.getMsg());
            ToastHelper.showToast("已复制到剪贴板", Toast.LENGTH_SHORT);
        }

        @Override
        protected void copyMessage(Context context, ChatMessage message) {
            copyMessageText(context, (InquiryMessage) message);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMessageHolder((BaseViewHolder) holder, position);
        }

        public void bindMessageHolder(final BaseViewHolder holder, int position) {
            final Ac_QuickInquiryMessage activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            final InquiryMessage item = activity.messages.get(position);
            // An empty formatted date hides the date row instead of showing a blank line.
            String time = DateUtils.formatDate(item.getCreatedate(), "yyyy-MM-dd HH:mm:ss");
            if (TextUtils.isEmpty(time)) {
                holder.dateText.setVisibility(View.GONE);
            } else {
                holder.dateText.setText(time);
                holder.dateText.setVisibility(View.VISIBLE);
            }
            if (1000 == item.getMsgType()) {
                // 左边文字消息
                final LeftTextViewHolder leftHolder = (LeftTextViewHolder) holder;
                leftHolder.content.setText(item.getMsg());
                // A message without a doctor loads an empty URI, which leaves the placeholder set
                // in createMessageHolder.
                leftHolder.avatar.setImageURI(item.getDoctor() != null ? item.getDoctor().getImgurl() : "");
                leftHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentNavigator.openDoctorInfo(activity, item.getDoctor());
                    }
                });
                leftHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showOperationMenu(view, true, item, holder.parentTop, holder.parentHeight);
                        return false;
                    }
                });
            } else if (1001 == item.getMsgType()) {
                // 左边图片消息
                LeftImageViewHolder leftHolder = (LeftImageViewHolder) holder;
                // The image view is sized from the message's adjusted width and height before
                // loading, so the row keeps its height while the image arrives.
                ImageLoadHelper.setViewSize(leftHolder.content, new Point(item.adjustWidth, item.adjustHeight));
                ImageLoadHelper.loadImage(leftHolder.content, item.getMsg(), item.adjustWidth, item.adjustHeight, null);
                leftHolder.avatar.setImageURI(item.getDoctor() != null ? item.getDoctor().getImgurl() : "");
                leftHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentNavigator.openDoctorInfo(activity, item.getDoctor());
                    }
                });
                leftHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImagePreview(activity, item);
                    }
                });
            } else if (0 == item.getMsgType()) {
                // 右边文字消息
                final RightTextViewHolder rightHolder = (RightTextViewHolder) holder;
                rightHolder.content.setText(item.getMsg());
                bindStatusIcon(rightHolder.statusIcon, rightHolder.progressBar, item.getSendStatus());
                rightHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showOperationMenu(view, false, item, holder.parentTop, holder.parentHeight);
                        return false;
                    }
                });
            } else if (1 == item.getMsgType()) {
                // 右边图片消息
                RightImageViewHolder rightHolder = (RightImageViewHolder) holder;
                ImageLoadHelper.setViewSize(rightHolder.content, new Point(item.adjustWidth, item.adjustHeight));
                ImageLoadHelper.loadImage(rightHolder.content, item.getMsg(), item.adjustWidth, item.adjustHeight, null);
                bindStatusIcon(rightHolder.statusIcon, rightHolder.progressBar, item.getSendStatus());
                rightHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showOperationMenu(view, false, item, holder.parentTop, holder.parentHeight);
                        // Returning true consumes the long press, so lifting the finger does not
                        // also trigger the preview click set below.
                        return true;
                    }
                });
                rightHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImagePreview(activity, item);
                    }
                });
            }
        }

        /**
         * Resends only a message from a live activity whose send status is 1 and whose uuid is not
         * empty. Each rejected case is logged, and nothing is sent.
         */
        protected void resendMessage(InquiryMessage data) {
            Ac_QuickInquiryMessage activity = this.activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                if (data == null) {
                    Logger.log(activity.tag, "Could not execute resend because " + InquiryMessage.class.getSimpleName() + " instance was null");
                } else if (data.getSendStatus() != 1) {
                    Logger.log(activity.tag, "Could not execute resend because the status of " + InquiryMessage.class.getSimpleName() + " instance was not failed");
                } else if (TextUtils.isEmpty(data.getUuid())) {
                    Logger.log(activity.tag, "Could not execute resend because the uuid of " + InquiryMessage.class.getSimpleName() + " instance was empty");
                } else {
                    // The status is changed to 2 and the rows are redrawn before queueing, so the
                    // row no longer has status 1 and does not pass the resend check again.
                    data.setSendStatus(2);
                    MessageAdapter.this.notifyDataSetChanged();
                    ((MessageInquiryPresenter) activity.presenter).queueMessage(data);
                }
            }
        }

        @Override
        protected void resendMessage(ChatMessage message) {
            resendMessage((InquiryMessage) message);
        }

        public BaseViewHolder createMessageHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder;
            // The parent's top in window coordinates and its height are captured when the holder
            // is created and stored on it. The long-press menus later use these values.
            int[] location = new int[2];
            parent.getLocationInWindow(location);
            final int parentTop = location[1];
            final int parentHeight = parent.getHeight();
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            View view;
            if (1000 == viewType) {
                // Inflating with a null parent leaves no layout params on the row, so full width
                // and wrap-content height are set explicitly.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_message_list_item_left_text, null);
                view.setLayoutParams(layoutParams);
                holder = new LeftTextViewHolder(view, parentTop, parentHeight);
                LeftTextViewHolder leftHolder = (LeftTextViewHolder) holder;
                // Text bubbles are capped at the base adapter's content width. Image rows instead
                // get their size per message in bindMessageHolder.
                leftHolder.content.setMaxWidth(contentWidth);
                leftHolder.avatar.getHierarchy().setPlaceholderImage(R.mipmap.img_doctor_portrait_placeholder);
            } else if (1001 == viewType) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_message_list_item_left_image, null);
                view.setLayoutParams(layoutParams);
                holder = new LeftImageViewHolder(view, parentTop, parentHeight);
                LeftImageViewHolder leftHolder = (LeftImageViewHolder) holder;
                leftHolder.avatar.getHierarchy().setPlaceholderImage(R.mipmap.img_doctor_portrait_placeholder);
            } else if (0 == viewType) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_message_list_item_right_text, null);
                view.setLayoutParams(layoutParams);
                holder = new RightTextViewHolder(view, parentTop, parentHeight);
                RightTextViewHolder rightHolder = (RightTextViewHolder) holder;
                rightHolder.content.setMaxWidth(contentWidth);
                rightHolder.avatar.getHierarchy().setPlaceholderImage(R.mipmap.img_user_portrait_place_holder);
            } else if (1 == viewType) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_message_list_item_right_image, null);
                view.setLayoutParams(layoutParams);
                holder = new RightImageViewHolder(view, parentTop, parentHeight);
                RightImageViewHolder rightHolder = (RightImageViewHolder) holder;
                rightHolder.avatar.getHierarchy().setPlaceholderImage(R.mipmap.img_user_portrait_place_holder);
            } else {
                // Unknown types, including -1, get a generic row. bindMessageHolder fills only its
                // date.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_message_list_item, null);
                view.setLayoutParams(layoutParams);
                holder = new BaseViewHolder(view, parentTop, parentHeight) {
                };
            }
            return holder;
        }
    }
}
