/*
 * ServiceChat ties an operator and a user to one chat entry with a type, message, creation date
 * and unread count, and sorts entries by the inherited lastupdate. The nested Operator and User
 * objects carry no @Column; only operatorId and userId, both indexed columns, hold those links as
 * columns. writeToParcel and the Parcel constructor share one field order after the BaseEntity
 * part. obtainBeanValueLog nests the operator's and user's logs, each on its own line.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;
import com.valsafen.apphelp.util.DateUtils;

import java.util.Date;


@Table
public class ServiceChat extends BaseEntity implements Comparable<ServiceChat>{
	private Operator operator;
	private User user;
	@Column(index = true)
	private int operatorId;
	@Column(index = true)
	private int userId;
	@Column
	private int type;
	@Column
	private String message;
	@Column(dateFormat = "yyyy-MM-dd HH:mm:ss")
	private Date createdate;
	@Column
	private int unReadCount;

	public ServiceChat() {
		super();
	}

	protected ServiceChat(Parcel in) {
		super(in);
		// Nested Parcelables are read with their own class loaders, and a null written by
		// writeParcelable reads back as null.
		operator = in.readParcelable(Operator.class.getClassLoader());
		user = in.readParcelable(User.class.getClassLoader());
		operatorId = in.readInt();
		userId = in.readInt();
		type = in.readInt();
		message = in.readString();
		createdate = (Date) in.readSerializable();
		unReadCount = in.readInt();
	}

	/**
	 * A null lastupdate sorts after any date that is set: this null against another's date gives
	 * 1, the reverse gives -1, and both null give 0. DateUtils.compareDates decides only when both
	 * dates exist.
	 */
	@Override
	public int compareTo(ServiceChat another) {
		if(another.getLastupdate() == null){
			return getLastupdate() == null ? 0 : -1;
		}else if(getLastupdate() == null){
			return 1;
		}
		return DateUtils.compareDates(getLastupdate(), another.getLastupdate());
	}

	public Date getCreatedate() {
		return createdate;
	}

	public String getMessage() {
		return message;
	}

	public Operator getOperator() {
		return operator;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public int getType() {
		return type;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public User getUser() {
		return user;
	}

	public int getUserId() {
		return userId;
	}

	@Override
	public StringBuilder obtainBeanValueLog() {
		// The log holds the parent text, then operator and user each on its own line ("null" when
		// absent), then the scalar fields comma-separated.
		StringBuilder builder = new StringBuilder(super.obtainBeanValueLog());
		builder.append("\n");
		builder.append("operator:");
		builder.append(getOperator() == null ? "null" : getOperator().obtainBeanValueLog());
		builder.append("\n");
		builder.append("user:");
		builder.append(getUser() == null ? "null" : getUser().obtainBeanValueLog());
		builder.append("\n");
		builder.append("operatorId:");
		builder.append(getOperatorId());
		builder.append(", ");
		builder.append("userId:");
		builder.append(getUserId());
		builder.append(", ");
		builder.append("type:");
		builder.append(getType());
		builder.append(", ");
		builder.append("message:");
		builder.append(getMessage());
		builder.append(", ");
		builder.append("createdate:");
		builder.append(getCreatedate());
		builder.append(", ");
		builder.append("unReadCount:");
		builder.append(getUnReadCount());
		return builder;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 聊天消息未读条数
	 */
	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// operator and user go first so the constructor's readParcelable calls meet them before
		// the int fields.
		dest.writeParcelable(operator, flags);
		dest.writeParcelable(user, flags);
		dest.writeInt(operatorId);
		dest.writeInt(userId);
		dest.writeInt(type);
		dest.writeString(message);
		dest.writeSerializable(createdate);
		dest.writeInt(unReadCount);
	}

	/**
	 * createFromParcel delegates to the protected constructor, which relies on Operator's and
	 * User's own parcel handling for the nested objects.
	 */
	public static final Parcelable.Creator<ServiceChat> CREATOR = new Creator<ServiceChat>() {
		@Override
		public ServiceChat[] newArray(int size) {
			return new ServiceChat[size];
		}

		@Override
		public ServiceChat createFromParcel(Parcel source) {
			return new ServiceChat(source);
		}
	};

}
