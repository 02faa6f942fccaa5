package com.gardedor.define.bean;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;
import com.valsafen.apphelp.util.DateUtils;

import java.util.Date;

@Table
public class ServiceChatMessage implements ChatMessage, Comparable<ServiceChatMessage>{
	public static final int SUCCEED = 0;
	public static final int FAILED = 1;
	public static final int SENDING = 2;
	
	@Column(nullable = false)
	private int id;
	@Column
	private String uuid;
	@Column(index = true)
	private int msgType;
	@Column
	private String message;
	@Column
	private int sendStatus;	//	消息发送状态：0 成功 ； 1 失败 ； 2 正在发送
	@Column
	private String imageSize;	//	图片尺寸
	@Column
	private boolean sendOriginImage; //是否发送原图
	
	@Column(index = true)
	private int serviceChatId;

	public int adjustHeight;
	public int adjustWidth;
	public int originHeight;
	public int originWidth;
	
	private ServiceChat serviceChat;
	
	@Column(dateFormat = "yyyy-MM-dd HH:mm:ss")
	private Date createdate;
	@Column(dateFormat = "yyyy-MM-dd HH:mm:ss")
	private Date lastupdate;

	/**
	 * A null another or a null createdate on another only puts this first. A null createdate on
	 * this only puts it last. Dates are compared with DateUtils.compareDatesReversed. When dates
	 * tie or both are null, a lower msgType comes first: with msgType 1 against 3 the result is -1.
	 * Only equal (or both null) dates and equal msgType give 0.
	 */
	@Override
	public int compareTo(ServiceChatMessage another) {
		if(another == null){
			return -1;
		}else if(createdate == null && another.getCreatedate() != null){
			return 1;
		}else if(createdate != null && another.getCreatedate() == null){
			return -1;
		}
		int diff = createdate == null ? 0 : DateUtils.compareDatesReversed(createdate, another.getCreatedate());
		if(diff != 0){
			return diff;
		}
		
		// Compared with branches rather than by subtraction, so the result is always -1, 0 or 1.
		if(msgType < another.getMsgType()){
			return -1;
		}else if(msgType > another.getMsgType()){
			return 1;
		}
		return 0;
	}

	public Date getCreatedate() {
		return createdate;
	}

	public int getId() {
		return id;
	}

	public String getImageSize() {
		return imageSize;
	}

	public Date getLastupdate() {
		return lastupdate;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public int getMsgType() {
		return msgType;
	}

	@Override
	public int getSendStatus() {
		return sendStatus;
	}

	public ServiceChat getServiceChat() {
		return serviceChat;
	}

	public int getServiceChatId() {
		return serviceChatId;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isSendOriginImage() {
		return sendOriginImage;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 设置图片尺寸
	 */
	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	public void setLastupdate(Date lastupdate) {
		this.lastupdate = lastupdate;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 设置消息类型
	 */
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	/**
	 * 设置是否发送原图
	 */
	public void setSendOriginImage(boolean sendOriginImage) {
		this.sendOriginImage = sendOriginImage;
	}

	/**
	 * 设置发送状态
	 * @param sendStatus
	 * 	0 成功 ； 1 失败 ； 2 正在发送
	 */
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public void setServiceChat(ServiceChat serviceChat) {
		this.serviceChat = serviceChat;
	}

	public void setServiceChatId(int serviceChatId) {
		this.serviceChatId = serviceChatId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
