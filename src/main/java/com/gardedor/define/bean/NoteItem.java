/*
 * Plain holder for a note's title and content with type, use-type, width, height and sort-order
 * ints; instances order themselves by sortNumber so lists of notes can be sorted ascending.
 */
package com.gardedor.define.bean;

public class NoteItem implements Comparable<NoteItem> {

    private String title;
    private String content;

    private int type;

    private int useType;

    private int sortNumber;

    private int width;

    private int height;

    @Override
    public int compareTo(NoteItem another) {
        // A null argument returns -1, which places this item before the null.
        if (null == another) {
            return -1;
        }
        // Compares with < and > rather than subtraction, so extreme sortNumber values cannot
        // overflow; 3 against 7 gives -1, 7 against 3 gives 1, and equal numbers give 0.
        if (this.sortNumber < another.getSortNumber()) {
            return -1;
        } else if (this.sortNumber > another.getSortNumber()) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getContent() {
        return content;
    }

    public int getHeight() {
        return height;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUseType() {
        return useType;
    }

    public int getWidth() {
        return width;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
