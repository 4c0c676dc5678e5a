package com.elvoria.nearby.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A button of a server-defined dialog: its label, the status and tag it leads to, the content of
 * the next dialog and that dialog's own buttons.
 */
public class DialogButton implements Serializable {
    private static final long serialVersionUID = 1L;
    private String text = "";
    private String status = "";
    private String tag = "";
    private String content = "";
    private ArrayList<DialogButton> button = null;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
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
}
