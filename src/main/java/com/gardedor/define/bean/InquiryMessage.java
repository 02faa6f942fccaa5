/*
 * Stored chat message of an inquiry, with an indexed inquiryId. sendStatus and the image fields
 * describe the message's state, and the doctor object travels only in memory and parcels.
 * compareTo orders messages by creation date with undated ones last, then by msgType. The four
 * public size fields are neither columns nor parcelled, so they last only as long as this object.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;
import com.valsafen.apphelp.util.DateUtils;

import java.util.Date;

/**
 * 问诊消息；doctor 不是列，本地表只存 doctorId
 */
@Table
public class InquiryMessage extends BaseEntity implements ChatMessage, Comparable<InquiryMessage> {

    @Column(indexed = true)
    private int inquiryId;

    @Column
    private String uuid;

    /**
     * Also breaks ties in compareTo when dates are equal or both missing.
     */
    @Column
    private int msgType;

    @Column
    private String msg;

    /**
     * 消息发送状态：0 成功；1 失败；2 正在发送
     */
    @Column
    private int sendStatus;

    /**
     * 图片尺寸
     */
    @Column
    private String imageSize;

    /**
     * A boolean column. It goes through the parcel as the int 1 or 0.
     */
    @Column
    private boolean sendOriginImage;

    @Column
    private int doctorId;

    @Column(dateFormat = "yyyy-MM-dd HH:mm:ss")
    private Date createdate;

    private Doctor doctor;

    /**
     * Not columns and not parcelled, so they are 0 again after the message is reloaded from the
     * table or rebuilt from a parcel.
     */
    public int adjustHeight;
    public int adjustWidth;
    public int originHeight;
    public int originWidth;

    public InquiryMessage() {
    }

    /**
     * Older messages first, as ServiceChatMessage orders them; equal (or both null) dates put the
     * lower msgType first.
     */
    @Override
    public int compareTo(InquiryMessage another) {
        // A null argument sorts after this message.
        if (another == null) {
            return -1;
        } else if (createdate == null && another.getCreatedate() != null) {
            return 1;
        } else if (createdate != null && another.getCreatedate() == null) {
            return -1;
        }
        // When both dates are null, diff is 0 and msgType decides.
        int diff = createdate == null ? 0 : DateUtils.compareDatesReversed(createdate, another.getCreatedate());
        if (diff != 0) {
            return diff;
        }
        // Compares instead of subtracting, so extreme msgType values cannot overflow. For example,
        // 1 against 2 gives -1.
        return msgType < another.getMsgType() ? -1 : msgType > another.getMsgType() ? 1 : 0;
    }

    public int getInquiryId() {
        return inquiryId;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int getMsgType() {
        return msgType;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public int getSendStatus() {
        return sendStatus;
    }

    public String getImageSize() {
        return imageSize;
    }

    public boolean isSendOriginImage() {
        return sendOriginImage;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public Date getCreatedate() {
        return createdate;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setInquiryId(int inquiryId) {
        this.inquiryId = inquiryId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public void setSendOriginImage(boolean sendOriginImage) {
        this.sendOriginImage = sendOriginImage;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    protected InquiryMessage(Parcel in) {
        super(in);
        inquiryId = in.readInt();
        uuid = in.readString();
        msgType = in.readInt();
        msg = in.readString();
        sendStatus = in.readInt();
        imageSize = in.readString();
        // Any non-zero int reads back as true. writeToParcel writes only 1 or 0.
        sendOriginImage = in.readInt() != 0;
        doctorId = in.readInt();
        // writeSerializable and readSerializable carry a null date through, so an undated message
        // survives the parcel.
        createdate = (Date) in.readSerializable();
        // Read last to match the write order. Doctor's class loader lets readParcelable find its
        // CREATOR.
        doctor = in.readParcelable(Doctor.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(inquiryId);
        dest.writeString(uuid);
        dest.writeInt(msgType);
        dest.writeString(msg);
        dest.writeInt(sendStatus);
        dest.writeString(imageSize);
        dest.writeInt(sendOriginImage ? 1 : 0);
        dest.writeInt(doctorId);
        dest.writeSerializable(createdate);
        dest.writeParcelable(doctor, flags);
    }

    public static final Parcelable.Creator<InquiryMessage> CREATOR = new Parcelable.Creator<InquiryMessage>() {
        @Override
        public InquiryMessage createFromParcel(Parcel in) {
            return new InquiryMessage(in);
        }

        @Override
        public InquiryMessage[] newArray(int size) {
            return new InquiryMessage[size];
        }
    };
}
