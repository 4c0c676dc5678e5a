package com.elvoria.nearby.entity;

import java.io.Serializable;

/**
 * 广告信息: the ad id (a closed ad's id is kept in prefs) and the page shown for it.
 */
public class AdInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String aid = "";
    private String url = "";

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
