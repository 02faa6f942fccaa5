/*
 * Insurance policy data: dates, total premium as a BigDecimal, identifiers, holder and insured
 * names, text fields, a file URL, a list of PolicyLine entries and NoteItem notes. It implements
 * LabelSupport.Labeled by returning 0 from getABC and its name from getABCD, and orders itself so
 * policies of type 2 come first, the rest following by id from high to low.
 */
package com.gardedor.define.bean;

import com.gardedor.define.label.LabelSupport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 保单
 */
public class Policy implements LabelSupport.Labeled, Comparable<Policy> {


    //保单生效日
    private Date startDate;
    //保单到期日
    private Date endDate;
    //保单缴费日
    private Date payDate;
    //保单总保费
    private BigDecimal price;
    //保单号
    private String policyId;
    //投保人
    private String insurerName;
    //保单id
    private int id;
    //备注
    private String remarks;
    //名称
    private String name;
    //内容
    private String content;

    private String fileURL;
    //保险责任列表
    private List<PolicyLine> policyLines = new ArrayList<>();
    //保险备注列表
    private List<NoteItem> noteList;
    //须知
    private String notice;
    //被保人
    private String insured;
    //保单类型，类型2排在最前
    private int type;
    //是否显示类型
    private boolean showType;
    //短内容
    private String shortContent;
    //保单有效
    private boolean valid;

    @Override
    public int compareTo(Policy another) {
        // Type 2 wins over any other type whatever the ids: a type-2 policy returns -1 against a
        // type-5 one, and the reverse comparison returns 1.
        if (2 == this.getType() && 2 != another.getType()) {
            return -1;
        } else if (2 != this.getType() && 2 == another.getType()) {
            return 1;
        }
        // When both or neither are type 2, higher ids sort first: ids 9 and 4 give -1 for 9, so a
        // sorted list runs 9, 4; equal ids give 0, and comparing instead of subtracting keeps
        // large ids from overflowing.
        if (this.getId() > another.getId()) {
            return -1;
        } else if (this.getId() < another.getId()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getABC() {
        // Returns 0 for every policy regardless of its fields.
        return 0;
    }

    @Override
    public String getABCD() {
        // Returns the policy name, which is null when setName was never called.
        return this.name;
    }

    public String getContent() {
        return content;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getFileURL() {
        return fileURL;
    }

    public int getId() {
        return id;
    }

    public String getInsured() {
        return insured;
    }

    public String getInsurerName() {
        return insurerName;
    }

    public String getName() {
        return name;
    }

    /**
     * noteList starts null, unlike policyLines which starts as an empty list, so callers need a
     * null check before iterating it.
     */
    public List<NoteItem> getNoteList() {
        return noteList;
    }

    public String getNotice() {
        return notice;
    }

    public Date getPayDate() {
        return payDate;
    }

    public String getPolicyId() {
        return policyId;
    }

    public List<PolicyLine> getPolicyLines() {
        return policyLines;
    }

    /**
     * Price is a BigDecimal, so premium amounts keep exact decimal digits instead of double
     * rounding.
     */
    public BigDecimal getPrice() {
        return price;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getShortContent() {
        return shortContent;
    }

    public Date getStartDate() {
        return startDate;
    }

    public int getType() {
        return type;
    }

    public boolean isShowType() {
        return showType;
    }

    public boolean isValid() {
        return valid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsured(String insured) {
        this.insured = insured;
    }

    public void setInsurerName(String insurerName) {
        this.insurerName = insurerName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoteList(List<NoteItem> noteList) {
        this.noteList = noteList;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public void setPolicyLines(List<PolicyLine> policyLines) {
        // Replaces the list reference itself; passing null makes getPolicyLines return null.
        this.policyLines = policyLines;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public void setShowType(boolean showType) {
        this.showType = showType;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
