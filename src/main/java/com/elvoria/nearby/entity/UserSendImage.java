package com.elvoria.nearby.entity;

import java.io.Serializable;

/**
 * 发送图片的权限: status "0" allows it, "502" asks for VIP, any other status shows content as a hint.
 */
public class UserSendImage implements Serializable {
    private static final long serialVersionUID = 1L;
    private String status = "";
    private String content = "";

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
}
