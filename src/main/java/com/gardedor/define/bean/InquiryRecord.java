/*
 * Abstract base for a stored question record that adds the asker id, type, text, creation time and
 * unread count to BaseEntity, with the first two marked as indexed database columns. compareTo
 * sorts records newest first by BaseEntity's last-update time. The Parcel constructor and
 * writeToParcel must keep the same field order after the parent's fields.
 */
package com.gardedor.define.bean;

import android.os.Parcel;

import java.util.Date;

/**
 * 询问记录
 */

public abstract class InquiryRecord extends BaseEntity implements Comparable<InquiryRecord> {

    /**
     * 提问者 id
     */
    @com.valsafen.apphelp.db.orm.annotation.Column(indexed = true)
    private int userId;

    /**
     * 问题类型
     */
    @com.valsafen.apphelp.db.orm.annotation.Column(indexed = true)
    private int type;

    /**
     * 问题文字内容
     */
    @com.valsafen.apphelp.db.orm.annotation.Column
    private String inquiryText;

    /**
     * 创建时间
     */
    @com.valsafen.apphelp.db.orm.annotation.Column(dateFormat = "yyyy-MM-dd HH:mm:ss")
    private Date createdate;

    /**
     * 未读消息数量
     */
    @com.valsafen.apphelp.db.orm.annotation.Column
    private int unReadCount;

    public InquiryRecord() {
    }

    @Override
    public int compareTo(InquiryRecord another) {
        // A null argument sorts after this record, because -1 puts this one first.
        if (another == null) {
            return -1;
        }
        Date thatLastupdate = another.getLastupdate();
        // Records with no update time go last: if only this one lacks it, 1 moves it after the
        // other.
        if (getLastupdate() == null && thatLastupdate == null) {
            return 0;
        } else if (getLastupdate() == null) {
            return 1;
        } else if (thatLastupdate == null) {
            return -1;
        } else {
            long selfDate = getLastupdate().getTime();
            long thatDate = thatLastupdate.getTime();
            // The order is reversed so the newest comes first: this record at 2000 ms against
            // another at 1000 ms returns -1, so this one sorts first.
            return selfDate < thatDate ? 1 : selfDate == thatDate ? 0 : -1;
        }
    }

    public Date getCreatedate() {
        return createdate;
    }

    public String getInquiryText() {
        return inquiryText;
    }

    public int getType() {
        return type;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public int getUserId() {
        return userId;
    }

    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public void setInquiryText(String inquiryText) {
        this.inquiryText = inquiryText;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them after super: userId, type, text,
     * date, unread count. Changing one side alone misreads every later field.
     */
    protected InquiryRecord(Parcel in) {
        super(in);
        userId = in.readInt();
        type = in.readInt();
        inquiryText = in.readString();
        createdate = (Date) in.readSerializable();
        unReadCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(userId);
        dest.writeInt(type);
        dest.writeString(inquiryText);
        dest.writeSerializable(createdate);
        dest.writeInt(unReadCount);
    }
}
