/*
 * Tracks one chosen or captured image by its path, id and size, plus three flags for sending the
 * original, load success and selection. All three flags start false, and size and id stay null
 * until set; the setters do no checks.
 */
package com.gardedor.define.bean;

import android.graphics.Point;

/**
 * 选择或拍摄的图像
 */

public class PickedImage {

    private String id;

    private String path;

    /**
     * 尺寸
     */
    private Point size;

    /**
     * 发送原图
     */
    private boolean sendOriginImage;

    /**
     * 是否加载成功
     */
    private boolean loadSucceed;

    /**
     * 是否被选中
     */
    private boolean selected;

    public PickedImage() {
    }

    /**
     * Sets only the path; the other fields keep their defaults until their setters run.
     */
    public PickedImage(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    /**
     * 获取图片路径
     */
    public String getPath() {
        return path;
    }

    public Point getSize() {
        return size;
    }

    public boolean isLoadSucceed() {
        return loadSucceed;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSendOriginImage() {
        return sendOriginImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoadSucceed(boolean loadSucceed) {
        this.loadSucceed = loadSucceed;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSendOriginImage(boolean sendOriginImage) {
        this.sendOriginImage = sendOriginImage;
    }

    /**
     * Stores the given Point reference, so later changes to that Point show through getSize.
     */
    public void setSize(Point size) {
        this.size = size;
    }
}
