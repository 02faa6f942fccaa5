/*
 * One liability line of a policy: its name, payment status text, a plan as a SortableItem, an int
 * flag for additional cover, its notes and an id; it holds no parcel or ordering logic.
 */
package com.gardedor.define.bean;

import java.util.List;

/**
 * 保单的责任
 */
public class PolicyLine {
    //责任名称
    private String name;
    //缴费状态
    private String paid;
    //责任计划
    private SortableItem plan;
    //是否附加险
    private int isAdditional;
    //责任备注
    private List<NoteItem> noteList;
    /**
     * Like the other fields, id stays 0 and the references stay null until set; noteList in
     * particular starts null.
     */
    private int id;

    public int getId() {
        return id;
    }

    public int getIsAdditional() {
        return isAdditional;
    }

    public String getName() {
        return name;
    }

    public List<NoteItem> getNoteList() {
        return noteList;
    }

    public String getPaid() {
        return paid;
    }

    public SortableItem getPlan() {
        return plan;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsAdditional(int isAdditional) {
        this.isAdditional = isAdditional;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoteList(List<NoteItem> noteList) {
        this.noteList = noteList;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public void setPlan(SortableItem plan) {
        this.plan = plan;
    }
}
