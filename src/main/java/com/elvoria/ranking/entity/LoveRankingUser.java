/*
 * Serializable record for one row of the love ranking: two users and their shared closeness value.
 * The from_ fields describe the first user shown and the plain fields the second. Gson fills it
 * from the ranking JSON list by matching keys to these field names, and the list adapter reads
 * each field through its getter.
 */
package com.elvoria.ranking.entity;

import java.io.Serializable;

public class LoveRankingUser implements Serializable {

    /**
     * userid, username, nickname, avatar and vip_level describe the second user. Its userid,
     * avatar and nickname go into the profile opened from the second avatar.
     */
    private String userid;
    private String username;
    private String nickname;
    private String avatar;
    /**
     * An empty or "0" value shows this user's nickname in black; any other value shows it in red.
     */
    private String vip_level;
    private String description;
    /**
     * Filled into the format_close_number string on the row's closeness label.
     */
    private String friendly;

    /**
     * The from_ fields mirror the ones above for the first user, whose avatar and nickname come
     * first in the row.
     */
    private String from_userid;
    private String from_username;
    private String from_nickname;
    private String from_avatar;
    private String from_vip_level;
    /**
     * Any value besides "1" or "2", including null, shows no trend icon.
     */
    private String trend;// 排名状态:1-上升 2-下降

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setFriendly(String friendly) {
        this.friendly = friendly;
    }

    public String getFriendly() {
        return friendly;
    }

    public void setFrom_userid(String from_userid) {
        this.from_userid = from_userid;
    }

    public String getFrom_userid() {
        return from_userid;
    }

    public void setFrom_username(String from_username) {
        this.from_username = from_username;
    }

    public String getFrom_username() {
        return from_username;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }

    public String getFrom_avatar() {
        return from_avatar;
    }

    public void setFrom_vip_level(String from_vip_level) {
        this.from_vip_level = from_vip_level;
    }

    public String getFrom_vip_level() {
        return from_vip_level;
    }

    /**
     * 排名状态:1-上升 2-下降
     */
    public String getTrend() {
        return trend;
    }

    /**
     * 排名状态:1-上升 2-下降
     */
    public void setTrend(String trend) {
        this.trend = trend;
    }

}
