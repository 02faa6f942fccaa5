/*
 * Shows one severe-inquiry conversation as a chat screen: it reads the inquiry from the launching
 * intent, fetches its messages through a presenter, lists them with a nested adapter and sends
 * typed text. The activity and the adapter share the messages list; the adapter reaches it through
 * a weak reference and reports nothing once the activity is gone or finishing. Sending appends a
 * message locally first, and the presenter's callbacks then swap that entry by uuid, or replace
 * the whole list after a fetch. A bus event named RefreshSevereInquiry is both posted after a
 * successful fetch and listened for, so an update for the same inquiry id from elsewhere triggers
 * a refetch here. The bottom input bar appears only once an inquiry is loaded and the last fetch
 * returned messages.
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

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.simpleui.MessageRecyclerView;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.adapter.LeftImageViewHolder;
import com.gardedor.define.adapter.LeftTextViewHolder;
import com.gardedor.define.adapter.BaseViewHolder;
import com.gardedor.define.adapter.RightImageViewHolder;
import com.gardedor.define.adapter.RightTextViewHolder;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.ChatMessage;
import com.gardedor.define.bean.InquiryMessage;
import com.gardedor.define.bean.InquirySevere;
import com.gardedor.define.bean.OrderList;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.help.ImageLoadHelper;
import com.quarinix.app.R;
import com.quarinix.app.inquiry.InquiryMessageListener;
import com.quarinix.app.inquiry.InquiryMessagePresenter2;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 重症咨询会话
 */
public final class Ac_SevereInquiryMessage extends SwipeBackPresenterActivity
        implements InquiryMessageListener, OnRefreshListener {

	/**
	 * Log tag; the adapter also reads it when a resend is refused.
	 */
	private final String		tag	= Ac_SevereInquiryMessage.class.getSimpleName();

	/**
	 * Replaced wholesale by loadInquiry and by the bus listener; its id drives fetching,
	 * notification cancelling and sending.
	 */
	public InquirySevere	inquiry;		//逻辑处理中的当前会话

	/**订单**/
	private RelativeLayout orderLayout;

	/**
	 * Set once loadInquiry accepts an inquiry; updateBottomBar needs it together with hasMessages.
	 */
	private boolean isLoaded;
	private RefreshLayout refreshLayout;
	private MessageRecyclerView messageList;
	private SevereMessageAdapter adapter;
	/**
	 * These four sizes are recomputed in loadInquiry with the same formulas the presenter receives
	 * in createMessagePresenter.
	 */
	private int pictureSize;			//默认图片大小
	private int sampleArea;				//采样面积
	private int contentWidth;
	private int bubbleMaxWidth;
	/**
	 * True only after a fetch returned at least one message; onRefresh resets it before each new
	 * fetch.
	 */
	private boolean hasMessages;

	/**底部操作区域**/
	private LinearLayout bottomLayout;
	private EditText inputField;
	private Button sendButton;
	private ImageButton addPhotoButton;

	/**刷新数据**/
	private List<InquiryMessage> messages = new ArrayList<>();		//消息列表
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final String eventName="RefreshSevereInquiry";
		// The listener field is already set here, because field initializers run before onCreate;
		// the same instance is unregistered in onDestroy.
		EventBus.getInstance().registerSingle(
				new SingleSubscription<InquirySevere>(eventName, InquirySevere.class, inquiryListener));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_severe_inquiry_message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters by listener instance, matching the subscription made in onCreate.
		EventBus.getInstance().unregisterSingle(inquiryListener);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadInquiry(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the inquiry id as the notification id, so a notification for the open conversation
		// is dismissed when the screen returns to the foreground.
		AndroidUtils.cancelNotification(Ac_SevereInquiryMessage.this, inquiry.getId());
	}


	@Override
	protected Releasable createPresenter() {
		return createMessagePresenter();
	}

	protected InquiryMessagePresenter2 createMessagePresenter() {
		Resources resources = getResources();
		// The picture size and the sample side come from dimension resources; the presenter
		// receives the sample side squared as an area, e.g. a side of 200 px gives 40000.
		int defaultPictureSize = resources.getDimensionPixelSize(R.dimen.message_picture_size_default);
		int sampleResolution = resources.getDimensionPixelSize(R.dimen.message_sample_resolution_side);
		// Width left for message content: screen width minus two portraits, three portrait
		// margins, one status icon and twice a 10 dp margin. With a 1080 px screen, 120 px
		// portraits, 30 px margins, a 60 px status icon and 10 dp as 30 px, this gives 1080 - 240
		// - 90 - 60 - 60 = 630 px.
		int maxContentWidth = DensityUtil.getScreenWidth(this)
				- (resources.getDimensionPixelSize(R.dimen.message_portrait_size) * 2)
				- (resources.getDimensionPixelSize(R.dimen.message_content_margin_to_portrait) * 3)
				- resources.getDimensionPixelSize(R.dimen.message_status_size)
				- (DensityUtil.dp2px(this, 10) * 2);
		// Bubble width cap is a fixed 250 dp, independent of screen width.
		int maxBubbleWidth = DensityUtil.dp2px(this, 250);
		return new InquiryMessagePresenter2(this, defaultPictureSize, sampleResolution * sampleResolution,
				maxContentWidth, maxBubbleWidth);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.ac_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.ac_severe_inquiry_message_title_tv))
				.setText(getString(R.string.online) + getString(R.string.inquiry));//当前为在线咨询
		refreshLayout = findViewById(R.id.ac_severe_inquiry_message_refresh_layout);		//刷新控件
		refreshLayout.setOnRefreshListener(this);

		/**订单**/
		orderLayout = findViewById(R.id.ac_severe_inquiry_message_order_layout);		//订单栏

		/**消息控件**/
		messageList = findViewById(R.id.ac_severe_inquiry_message_list_rv);
		adapter = new SevereMessageAdapter(Ac_SevereInquiryMessage.this);
		messageList.setAdapter(adapter);

		/**底部控件**/
		bottomLayout = findViewById(R.id.bottom_message_layout_in_ac);
		inputField = bottomLayout.findViewById(R.id.bottom_message_layout_input_et);		//输入框
		// Every text change re-evaluates which bottom button is shown; whitespace-only input
		// counts as empty.
		inputField.addTextChangedListener(new EditText.EmptyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				updateSendButtons(text.toString().trim().length() > 0);				//显示发送按钮
			}
		});
		sendButton = bottomLayout.findViewById(R.id.bottom_message_layout_send_btn);	//发送按钮
		sendButton.setOnClickListener(this);
		addPhotoButton = bottomLayout.findViewById(R.id.bottom_message_layout_add_photo_btn);	//选择图片按钮
		addPhotoButton.setOnClickListener(this);

		// Loading the inquiry comes last because it uses the refresh layout, adapter, order bar
		// and bottom bar found above, and may call finish.
		loadInquiry(getIntent());
	}

	@Override
	protected SwipeBackActivity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (R.id.ac_back_btn == viewId) {				//点击返回键
			onBackPressed();
			return;
		}
		if (R.id.ac_severe_inquiry_message_order_layout == viewId) {	//点击订单栏
			// The order bar is only clickable while the order waits for payment, but the order is
			// checked again here before opening payment.
			if (inquiry.getOrder() == null) {
				ToastHelper.showToast("Error: order info dismiss!", Toast.LENGTH_SHORT);
				return;
			}
			IntentNavigator.openPay(Ac_SevereInquiryMessage.this, inquiry.getOrder());
			return;
		}
		if (R.id.bottom_message_layout_send_btn == viewId) {	//点击发送按钮，发送文本消息
			// The send button is only visible and enabled for non-blank trimmed text, so the
			// message sent here is normally non-empty.
			String message = inputField.getText().toString().trim();
			inputField.setText("");
			// Type 0 is the sent-text code the adapter renders on the right; a null result is
			// ignored by appendMessage.
			InquiryMessage messageEntity = ((InquiryMessagePresenter2) presenter)
					.createMessage(inquiry.getId(), 0, message, null, false);
			appendMessage(messageEntity);
			return;
		}
	}
	
	
	/**
	 * 发送一条消息
	 */
	private void appendMessage(InquiryMessage message) {
		// A null message leaves the list and the presenter untouched.
		if (message == null) {
			return;
		}
		// Adding before sending matters: onMessageResult only swaps in the server's copy when the
		// list is non-empty, finding the local entry by uuid.
		messages.add(message);
		adapter.notifyItemInserted(messages.size() - 1);
		messageList.scrollToPosition(messages.size() - 1);
		((InquiryMessagePresenter2) presenter).sendMessage(message);
	}

	/**
	 * 从intent的"Info"加载咨询单信息，信息无效时关闭页面
	 */
	private void loadInquiry(Intent intent) {
		// do-while(false) lets each failed check break out to the single finish() below; only the
		// success path returns early.
		do {
			if (intent == null) {
				break;
			}
			// Reads the parcelable extra named Info; a missing or unreadable extra yields null and
			// closes the screen.
			inquiry = intent.getParcelableExtra("Info");
			if (inquiry == null) {
				ToastHelper.showToast("inquiry json error!", Toast.LENGTH_SHORT);
				break;
			}
			// Negative ids are rejected; id 0 is accepted.
			if (inquiry.getId() < 0) {		//咨询id错误
				ToastHelper.showToast("inquiry id error!", Toast.LENGTH_SHORT);
				break;
			}
			Resources resources = getResources();
			pictureSize = resources.getDimensionPixelSize(R.dimen.message_picture_size_default);
			int sampleResolution = resources.getDimensionPixelSize(R.dimen.message_sample_resolution_side);
			sampleArea = sampleResolution * sampleResolution;
			contentWidth = DensityUtil.getScreenWidth(this)
					- (resources.getDimensionPixelSize(R.dimen.message_portrait_size) * 2)
					- (resources.getDimensionPixelSize(R.dimen.message_content_margin_to_portrait) * 3)
					- resources.getDimensionPixelSize(R.dimen.message_status_size)
					- (DensityUtil.dp2px(this, 10) * 2);
			bubbleMaxWidth = DensityUtil.dp2px(this, 250);
			refreshOrderInfo();

			isLoaded = true;

			// Messages from any earlier inquiry are dropped before the new fetch, which matters
			// when onNewIntent reloads a different conversation.
			messages.clear();
			adapter.notifyDataSetChanged();
			// Pull-to-refresh is re-enabled here because a successful fetch turns it off.
			refreshLayout.setEnableRefresh(true);
			// Starting a refresh leads to onRefresh, which asks the presenter to fetch this
			// inquiry's messages.
			refreshLayout.autoRefresh();		//刷新数据
			// At this point hasMessages still holds the previous fetch's value; the bar is
			// recalculated again when the list result arrives.
			updateBottomBar();
			return;
		} while (false);
		finish();
	}

	/**
	 * 有输入内容时显示发送按钮，否则显示添加图片按钮
	 */
	private void updateSendButtons(boolean isIdle) {
		// Despite its name, isIdle is true when the input has non-blank text: the send button
		// replaces the add-photo button, and each hidden button is also disabled.
		if (isIdle) {
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setEnabled(true);
			addPhotoButton.setVisibility(View.GONE);//隐藏发送图片按钮
			addPhotoButton.setEnabled(false);
		} else {
			sendButton.setVisibility(View.GONE);
			sendButton.setEnabled(false);
			addPhotoButton.setVisibility(View.VISIBLE);	//显示发送图片按钮
			addPhotoButton.setEnabled(true);
		}
	}

	/**
	 * 刷新订单信息
	 */
	private void refreshOrderInfo() {
		OrderList order = inquiry.getOrder();
		// Without an order the bar is hidden and loses its click listener, so onClick never sees
		// an order-bar click for it.
		if (order == null) {			//咨询单无订单信息
			orderLayout.setVisibility(View.GONE);
			orderLayout.setOnClickListener(null);
			return;
		}
		TextView orderTv = orderLayout.findViewById(R.id.ac_severe_inquiry_message_order_info_tv);	//订单标题
		StringBuilder sb_order = new StringBuilder();
		//标题+价钱
		if (!TextUtils.isEmpty(order.getName())) {
			sb_order.append(order.getName());
			sb_order.append("\t");
		}
		// Only the waiting-for-payment status makes the bar clickable and shows the arrow; a null
		// total price then adds nothing after the name. Any other status shows its label from
		// BizEnums and is not clickable.
		if (BizEnums.PayStatus.WAIT_FOR_PAY.getCode() == order.getStatus()) {	//待支付
			sb_order.append(order.getTotalPrice() == null ? "" : getString(R.string.symbol_rmb) + order.getTotalPrice());
			orderLayout.setOnClickListener(Ac_SevereInquiryMessage.this);
			orderLayout.setEnabled(true);
			orderLayout.findViewById(R.id.ac_severe_inquiry_message_order_arrow_right_iv).setVisibility(View.VISIBLE);
		} else {									//其他支付状态
			sb_order.append(BizEnums.PayStatus.getLabelByCode(order.getStatus()));
			orderLayout.setOnClickListener(null);
			orderLayout.setEnabled(false);
			orderLayout.findViewById(R.id.ac_severe_inquiry_message_order_arrow_right_iv).setVisibility(View.GONE);
		}
		orderTv.setText(sb_order);
		orderLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示底部操作栏
	 */
	private void updateBottomBar() {
		// Both flags are required, so the bar stays hidden during the first load and whenever the
		// last fetch returned no messages.
		if (isLoaded && hasMessages) {
			bottomLayout.setVisibility(View.VISIBLE);
			updateSendButtons(inputField.getText().toString().trim().length() > 0);
		} else {
			// Hiding also discards any typed text and closes the keyboard, so nothing half-typed
			// survives an empty fetch.
			inputField.setText("");
			AndroidUtils.hideSoftKeyboard(Ac_SevereInquiryMessage.this, inputField);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理消息发送结果(即时)
	 */
	@Override
	public void onMessageResult(int statusCode, String msg, InquiryMessage msgBean) {
		//用返回的消息替换列表中同uuid的消息
		if (!TextUtils.isEmpty(msgBean.getUuid())) {
			// Every entry with the returned uuid is removed, the returned message added once, and
			// the list re-sorted by InquiryMessage's own ordering. If the list is empty the
			// returned message is not added.
			if (null != messages && messages.size() > 0) {
				Iterator<InquiryMessage> it = messages.iterator();
				while (it.hasNext()) {
					InquiryMessage x = it.next();
					if (msgBean.getUuid().equals(x.getUuid())) {
						it.remove();
					}
				}
				messages.add(msgBean);
				Collections.sort(messages);
				adapter.notifyDataSetChanged();
			}
		}

		// Any non-zero status code shows the presenter's message as a toast, whether or not a list
		// entry was replaced.
		if (statusCode != 0) {
			ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 处理从服务器拉取回来的消息
	 */
	@Override
	public void onMessageListResult(int statusCode, String toastMsg, List<InquiryMessage> msgBeans) {
		// The refresh indicator is stopped first, whatever the outcome.
		refreshLayout.finishRefresh();
		messages.clear();
		// A null or empty result hides the list and shows a tip: the no-data text when the status
		// is 0, otherwise the presenter's message.
		if (msgBeans == null || msgBeans.size() <= 0) {			//无数据
			hasMessages = false;
			String tip = statusCode == 0 ? getString(R.string.no_data) : toastMsg;
			EmptyViewHelper.showTip((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, tip);
			messageList.setVisibility(View.GONE);
		} else {										//有数据
			hasMessages = true;
			messages.addAll(msgBeans);
			messageList.setVisibility(View.VISIBLE);
			findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
			// Only a fully successful fetch posts the bus event and locks pull-to-refresh, leaving
			// over-scroll dragging; a non-zero status still shows the returned messages but keeps
			// refresh available and shows a toast.
			if (statusCode == 0) {
				// Posts the very same inquiry object; inquiryListener ignores an event whose
				// object is identical to inquiry, so this post does not start another fetch here.
				EventBus.getInstance().postSingle(
						new TaggedSingle<InquirySevere>("RefreshSevereInquiry", inquiry));		//刷新重症咨询列表
				refreshLayout.setEnableRefresh(false);
				refreshLayout.setEnableOverScrollDrag(true);
			} else {
				ToastHelper.showToast(toastMsg, Toast.LENGTH_SHORT);
			}
		}
		adapter.notifyDataSetChanged();
		if (messages.size() > 0) {
			messageList.scrollToPosition(messages.size() - 1);
		}
		// Order bar and bottom bar are redrawn after every fetch, since inquiry may have been
		// replaced by the bus listener and hasMessages has just changed.
		refreshOrderInfo();
		updateBottomBar();
	}

	
	/**
	 * 刷新获取消息
	 */
	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		// Clearing hasMessages here means the bottom bar is hidden at the next updateBottomBar
		// unless the new fetch returns messages.
		hasMessages = false;
		((InquiryMessagePresenter2) presenter).fetchMessages(inquiry.getId());	 	//刷新数据
	}

	@Override
	public void onStatus(int newState) {

	}

	@Override
	public void finish() {
		// Stops scrolling and reports all rows removed before the activity finishes; once
		// finishing, the adapter reports zero items.
		messageList.stopScroll();
		adapter.notifyItemRangeRemoved(0, messages.size());
		super.finish();
	}

	/**
	 * Reacts to RefreshSevereInquiry events carrying an InquirySevere.
	 */
	private SingleListener<InquirySevere> inquiryListener = new SingleListener<InquirySevere>() {
		@Override
		public void onEvent(InquirySevere inquirySevere) {
			Logger.log(tag, "收到重症咨询回复消息，刷新列表");
			if (inquirySevere == null) {
				return;
			}
			// Identity check, not id check: it skips the object this screen posted itself after a
			// fetch.
			if (inquiry == inquirySevere) {
				Logger.log(tag, "自己发的消息，不刷新");
				return;
			}
			Logger.log(tag, "inquirySevere.id: " + inquirySevere.getId() + ", mInquiry.id: " + inquiry.getId());
			// For another object with the same id, that object becomes the current inquiry and
			// messages are fetched again; the next successful fetch posts it back, which the
			// identity check then ignores, so no loop follows. Events for other ids are only
			// logged.
			if (inquiry.getId() == inquirySevere.getId()) {
				inquiry = inquirySevere;
				((InquiryMessagePresenter2) presenter).fetchMessages(inquiry.getId());		//刷新数据
			}
		}
	};

	/**
	 * Renders the activity's messages list into left or right, text or image rows; it holds the
	 * activity weakly and checks it on each call.
	 */
	static final class SevereMessageAdapter extends com.quarinix.app.adapter.MessageAdapter {
		private final WeakReference<Ac_SevereInquiryMessage> activityRef;

		public SevereMessageAdapter(Ac_SevereInquiryMessage activity) {
			super(activity);
			activityRef = new WeakReference<>(activity);
		}

		/**
		 * The codes are 1000 received text, 1001 received image, 0 sent text and 1 sent image. Any
		 * other value, including -1, gets the plain BaseViewHolder from createItemView.
		 */
		@Override
		public int getItemViewType(int position) {
			// A gone or finishing activity yields -1, which createItemView maps to the plain row.
			Ac_SevereInquiryMessage activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return -1;
			}
			if (activity.messages == null) {
				return -1;
			}
			InquiryMessage message = activity.messages.get(position);
			if (message != null) {
				return message.getMsgType();
			}
			return -1;
		}

		@Override
		public int getItemCount() {
			Ac_SevereInquiryMessage activity = activityRef.get();
			// Zero items while the activity is gone or finishing, so the list shows nothing during
			// teardown.
			return (activity == null || activity.isFinishing()) ? 0 : (activity.messages == null ? 0 : activity.messages.size());
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Delegates to createItemView, which chooses the layout and holder by the message type
			// code.
			return createItemView(parent, viewType);
		}

		protected void copyToClipboard(Context context, InquiryMessage message) {
			// Copies the message's msg text, then confirms with a toast.
			AndroidUtils.copyToClipboard(context, message.getMsg());
			ToastHelper.showToast("已复制到剪贴板", Toast.LENGTH_SHORT);
		}

		@Override
		protected void copyMessage(Context context, ChatMessage message) {
			// Callers must pass an InquiryMessage; any other ChatMessage fails the cast.
			copyToClipboard(context, (InquiryMessage) message);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// Holders from onCreateViewHolder are all BaseViewHolder instances, so this cast
			// holds.
			bindItem((BaseViewHolder) holder, position);
		}

		public void bindItem(final BaseViewHolder holder, final int position) {
			Ac_SevereInquiryMessage activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			final InquiryMessage item = activity.messages.get(position);
			// Every row type shows the date; an empty formatted date hides the date view instead.
			String dateText = DateUtils.formatDate(item.getCreatedate(), "yyyy-MM-dd HH:mm:ss");			//初始化消息时间
			if (TextUtils.isEmpty(dateText)) {
				holder.dateText.setVisibility(View.GONE);					//消息时间
			} else {
				holder.dateText.setText(dateText);
				holder.dateText.setVisibility(View.VISIBLE);					//消息时间
			}

			// Each branch casts the holder to the class createItemView built for the same code, so
			// type code and holder class must stay in step. Other codes only get the date.
			if (1000 == item.getMsgType()) {				//接收消息-文本消息
				((LeftTextViewHolder) holder).content.setText(item.getMsg());
				((LeftTextViewHolder) holder).content.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showOperationMenu(v, true, item, holder.parentTop, holder.parentHeight);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			} else if (1001 == item.getMsgType()) {		//接收消息-图片消息
				// Image views are sized to the message's adjustWidth and adjustHeight before
				// loading, so rows keep their size while the image loads.
				ImageLoadHelper.resizeView(((LeftImageViewHolder) holder).content, new Point(item.adjustWidth, item.adjustHeight));
				ImageLoadHelper.loadImage(((LeftImageViewHolder) holder).content,
						item.getMsg(), item.adjustWidth, item.adjustHeight, null);
				((LeftImageViewHolder) holder).content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImagePreview(activity, item);
					}
				});
			} else if(item.getMsgType() == 0) {//发送消息-文本消息
				((RightTextViewHolder) holder).content.setText(item.getMsg());
				// Sent rows also show the send status through the status icon and progress bar.
				bindStatusIcon(((RightTextViewHolder) holder).statusIcon, ((RightTextViewHolder) holder).progressBar, item.getSendStatus());
				((RightTextViewHolder) holder).content.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showOperationMenu(v, false, item, holder.parentTop, holder.parentHeight);
						return false;
					}
				});
			} else if (1 == item.getMsgType()) {			//发送消息-图片消息
				ImageLoadHelper.resizeView(((RightImageViewHolder) holder).content, new Point(item.adjustWidth, item.adjustHeight));
				ImageLoadHelper.loadImage(((RightImageViewHolder) holder).content,
						item.getMsg(), item.adjustWidth, item.adjustHeight, null);
				bindStatusIcon(((RightImageViewHolder) holder).statusIcon, ((RightImageViewHolder) holder).progressBar, item.getSendStatus());
				((RightImageViewHolder) holder).content.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showOperationMenu(v, false, item, holder.parentTop, holder.parentHeight);
						// Returning true consumes the long press, so the click listener below does
						// not also open the preview.
						return true;
					}
				});
				((RightImageViewHolder) holder).content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImagePreview(activity, item);
					}
				});
			}
		}

		/**
		 * Collects the urls of all image messages, received and sent, in list order and opens the
		 * preview at the tapped one. For [text, A, text, B, A], tapping B gives urls [A, B, A] and
		 * position 1; tapping the last A gives 0, since the first equal url wins.
		 */
		private void showImagePreview(Ac_SevereInquiryMessage activity, InquiryMessage item) {
			int currentPosition = -1;
			int i = 0;
			ArrayList<String> urls = new ArrayList<>();
			Iterator<InquiryMessage> iterator = activity.messages.iterator();
			while (iterator.hasNext()) {
				InquiryMessage message = iterator.next();
				if (1001 == message.getMsgType() ||		//接收的图片消息
						1 == message.getMsgType()) {					//发送的图片消息
					urls.add(message.getMsg());
					if (currentPosition == -1) {	//设置当前显示图片
						if (!TextUtils.isEmpty(message.getMsg()) && message.getMsg().equals(item.getMsg())) {
							currentPosition = i;
						}
					}
					i++;
				}
			}
			// No match, for example an empty url, shows an error toast and opens nothing.
			if (currentPosition == -1) {
				ToastHelper.showToast("currentPosition error!", Toast.LENGTH_SHORT);
				return;
			}
			IntentNavigator.openImagePreview(activity, urls, currentPosition);	//跳转到图片预览
		}

		/**
		 * Only messages with status 1, which the log calls failed, and a non-empty uuid are
		 * resent; the uuid lets onMessageResult swap the entry when the result arrives.
		 */
		protected void resend(InquiryMessage msg) {
			Ac_SevereInquiryMessage activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (msg == null) {
				Logger.log(activity.tag, "Could not execute resend because " +
						InquiryMessage.class.getSimpleName() + " instance was null");
				return;
			}
			if (msg.getSendStatus() != 1) {
				Logger.log(activity.tag, "Could not execute resend because the status of " +
						InquiryMessage.class.getSimpleName() + " instance was not failed");
				return;
			}
			if (TextUtils.isEmpty(msg.getUuid())) {
				Logger.log(activity.tag, "Could not execute resend because the uuid of " +
						InquiryMessage.class.getSimpleName() + " instance was empty");
				return;
			}
			// The status moves to 2 and the list is redrawn before the presenter is called, so the
			// row's status icon changes at once.
			msg.setSendStatus(2);
			notifyDataSetChanged();
			((InquiryMessagePresenter2) activity.presenter).sendMessage(msg);
		}

		@Override
		protected void resendMessage(ChatMessage message) {
			// Same cast rule as copyMessage: the message must be an InquiryMessage.
			resend((InquiryMessage) message);
		}

		/**
		 * The parent's y position in the window and its height are passed to each holder, and
		 * bindItem hands them to showOperationMenu as parentTop and parentHeight.
		 */
		public BaseViewHolder createItemView(ViewGroup parent, int viewType) {
			int[] loc = new int[2];
			parent.getLocationInWindow(loc);
			int top = loc[1];
			int bottom = parent.getHeight();
			// Full width, wrap-content height; set explicitly because the rows are inflated
			// without a parent.
			RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (1000 == viewType) {		//接收消息-文本消息
				View view = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.ad_message_list_item_left_text, null);
				view.setLayoutParams(lp);
				LeftTextViewHolder holder = new LeftTextViewHolder(view, top, bottom);
				// Text rows cap their content at contentWidth; image rows are sized per message in
				// bindItem instead.
				holder.content.setMaxWidth(contentWidth);
				holder.avatar.getHierarchy().setPlaceholderImage(R.mipmap.img_custom_service_placeholder);//设置占位图样式
				return holder;
			}
			if (1001 == viewType) {	//接收消息-图片消息
				View view = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.ad_message_list_item_left_image, null);
				view.setLayoutParams(lp);
				LeftImageViewHolder holder = new LeftImageViewHolder(view, top, bottom);
				holder.avatar.getHierarchy().setPlaceholderImage(R.mipmap.img_custom_service_placeholder);//设置占位图样式
				return holder;
			}

			//发送消息-文本消息+图片消息
			if (0 == viewType) {
				View view = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.ad_message_list_item_right_text, null);
				view.setLayoutParams(lp);
				RightTextViewHolder holder = new RightTextViewHolder(view, top, bottom);
				holder.content.setMaxWidth(contentWidth);
				holder.avatar.getHierarchy().setPlaceholderImage(R.mipmap.img_user_portrait_place_holder);//设置占位图样式
				return holder;
			}
			if (1 == viewType) {
				View view = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.ad_message_list_item_right_image, null);
				view.setLayoutParams(lp);
				RightImageViewHolder holder = new RightImageViewHolder(view, top, bottom);
				holder.avatar.getHierarchy().setPlaceholderImage(R.mipmap.img_user_portrait_place_holder);//设置占位图样式
				return holder;
			}
			// Any other type code gets the generic row layout in an anonymous BaseViewHolder.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_message_list_item, null);
			view.setLayoutParams(lp);
			return new BaseViewHolder(view, top, bottom) {

			};
		}
	}
}
