/*
 * Holds a status, a text content and an optional list of DialogButton entries, serializable as a
 * unit, with plain accessors.
 */
package com.elvoria.nearby.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: UserMakeCall
 * @Description: 用户电话前的初始化接口
 */
public class UserMakeCall implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 状态 */
    private String status = "";
    /** 内容 */
    private String content = "";
    /** 按钮列表 */
    private ArrayList<DialogButton> button = null;

    /**
     * Leaves button null, so code reading getButton must handle null before iterating.
     */
    public UserMakeCall() {

    }

    /**
     * Keeps the given list reference rather than copying it.
     */
    public UserMakeCall(String status, String content,
            ArrayList<DialogButton> button) {
        super();
        this.status = status;
        this.content = content;
        this.button = button;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<DialogButton> getButton() {
        return button;
    }

    public void setButton(ArrayList<DialogButton> button) {
        this.button = button;
    }

    @Override
    public String toString() {
        // The button list prints through ArrayList.toString, or as null when it is unset.
        return "UserMakeCall [status=" + status + ", content=" + content
                + ", button=" + button + "]";
    }
}
