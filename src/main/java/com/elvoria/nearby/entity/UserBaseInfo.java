/*
 * Carries one user's profile as strings, plus a list of medal ids, and is Serializable so it can
 * be passed whole. Equality and hashing are keyed on userid alone, so lists and sets treat two
 * instances with the same id as the same user. NearbyUserDao.queryAll builds these from joined
 * rows, and NearbyUserService.saveNearbyUsers copies them into UserInfo for storage.
 */
package com.elvoria.nearby.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: UserBaseInfo
 * @Description: 用户基本信息
 */
public class UserBaseInfo implements Serializable {
    /**
     * Fixed at 1, so Java serialization keeps accepting older serialized forms after fields are
     * added; removing or retyping a field still changes what those forms can restore.
     */
    private static final long serialVersionUID = 1L;
    /** 用户昵称 */
    private String nickname = "";
    /** 用户头像地址 */
    private String avatar = "";
    /** 用户签名文字 */
    private String signtext = "";
    /** 备注名 */
    private String remark = "";
    /** 用户年龄 */
    private String age = "";
    /** 是否已经关注 */
    private String isfollowed = "";
    /** 用户性别 */
    private String gender = "";
    /** 用户签名声音 */
    private String signsound = "";
    /** 用户签名声音时长 */
    private String signsoundtime = "";
    /** 用户等级 */
    private String level = "";
    /** 距离 */
    private String distance = "";
    /** 最后登录时间 */
    private String lastlogin = "";
    /** 用户身高 */
    private String height = "";
    /** 用户体重 */
    private String weight = "";
    /** 用户说说数量 */
    private String blogs = "";
    /** 用户ID */
    private String userid = "";
    /** 是否认证车主 */
    private String car_verify = "0";
    /**
     * Set only through the constructor or setDateline; queryAll does not read it and
     * saveNearbyUsers does not copy it.
     */
    private String dateline = "";
    /** 金币 */
    private String goldcoin = "";
    /** 头像是否验证 */
    private String avatar_verify = "0";
    /** 用户的vip等级 */
    private String vip_level = "0";
    /** 勋章信息 */
    private ArrayList<String> medal_id = new ArrayList<String>();
    /** 是否已收藏 */
    private String isfavorited = "";
    /** 缘分值 */
    private String friendly = "";

    /**
     * Objects built this way keep the field defaults. queryAll starts from here and sets only the
     * columns it reads, so isfollowed, height, weight, blogs, car_verify, dateline, medal_id,
     * isfavorited and friendly stay at their defaults on those objects.
     */
    public UserBaseInfo() {

    }

    /**
     * Arguments are assigned in declaration order, and every one except medal_id is a String, so
     * two swapped arguments still compile. A null passed in replaces the non-null default.
     */
    public UserBaseInfo(String nickname, String avatar, String signtext,
            String remark, String age, String isfollowed, String gender,
            String signsound, String signsoundtime, String level,
            String distance, String lastlogin, String height, String weight,
            String blogs, String userid, String car_verify, String dateline,
            String goldcoin, String avatar_verify, String vip_level,
            ArrayList<String> medal_id, String isfavorited, String friendly) {
        super();
        this.nickname = nickname;
        this.avatar = avatar;
        this.signtext = signtext;
        this.remark = remark;
        this.age = age;
        this.isfollowed = isfollowed;
        this.gender = gender;
        this.signsound = signsound;
        this.signsoundtime = signsoundtime;
        this.level = level;
        this.distance = distance;
        this.lastlogin = lastlogin;
        this.height = height;
        this.weight = weight;
        this.blogs = blogs;
        this.userid = userid;
        this.car_verify = car_verify;
        this.dateline = dateline;
        this.goldcoin = goldcoin;
        this.avatar_verify = avatar_verify;
        this.vip_level = vip_level;
        // Stores the caller's list reference, so later changes to that list show up in this
        // object.
        this.medal_id = medal_id;
        this.isfavorited = isfavorited;
        this.friendly = friendly;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSigntext() {
        return signtext;
    }

    public void setSigntext(String signtext) {
        this.signtext = signtext;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIsfollowed() {
        return isfollowed;
    }

    public void setIsfollowed(String isfollowed) {
        this.isfollowed = isfollowed;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSignsound() {
        return signsound;
    }

    public void setSignsound(String signsound) {
        this.signsound = signsound;
    }

    public String getSignsoundtime() {
        return signsoundtime;
    }

    public void setSignsoundtime(String signsoundtime) {
        this.signsoundtime = signsoundtime;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLastlogin() {
        return lastlogin;
    }

    public void setLastlogin(String lastlogin) {
        this.lastlogin = lastlogin;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBlogs() {
        return blogs;
    }

    public void setBlogs(String blogs) {
        this.blogs = blogs;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCar_verify() {
        return car_verify;
    }

    public void setCar_verify(String car_verify) {
        this.car_verify = car_verify;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getGoldcoin() {
        return goldcoin;
    }

    public void setGoldcoin(String goldcoin) {
        this.goldcoin = goldcoin;
    }

    public String getAvatar_verify() {
        return avatar_verify;
    }

    public void setAvatar_verify(String avatar_verify) {
        this.avatar_verify = avatar_verify;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    /**
     * Returns the live list, not a copy; adding to it changes this object and any other object
     * that shares the same list.
     */
    public ArrayList<String> getMedal_id() {
        return medal_id;
    }

    /**
     * Accepts null, after which getMedal_id returns null; saveNearbyUsers passes this reference
     * straight on to UserInfo.
     */
    public void setMedal_id(ArrayList<String> medal_id) {
        this.medal_id = medal_id;
    }

    public String getIsfavorited() {
        return isfavorited;
    }

    public void setIsfavorited(String isfavorited) {
        this.isfavorited = isfavorited;
    }

    public String getFriendly() {
        return friendly;
    }

    public void setFriendly(String friendly) {
        this.friendly = friendly;
    }

    @Override
    public String toString() {
        // Prints every field; medal_id is printed through ArrayList.toString, for example [a, b].
        return "UserBaseInfo [nickname=" + nickname + ", avatar=" + avatar
                + ", signtext=" + signtext + ", remark=" + remark + ", age="
                + age + ", isfollowed=" + isfollowed + ", gender=" + gender
                + ", signsound=" + signsound + ", signsoundtime="
                + signsoundtime + ", level=" + level + ", distance="
                + distance + ", lastlogin=" + lastlogin + ", height=" + height
                + ", weight=" + weight + ", blogs=" + blogs + ", userid="
                + userid + ", car_verify=" + car_verify + ", dateline="
                + dateline + ", goldcoin=" + goldcoin + ", avatar_verify="
                + avatar_verify + ", vip_level=" + vip_level + ", medal_id="
                + medal_id + ", isfavorited=" + isfavorited + ", friendly="
                + friendly + "]";
    }

    @Override
    public boolean equals(Object o) {
        boolean equals;
        // Falls back to identity comparison when the other object is null or not a UserBaseInfo,
        // or when this object's userid is null. Otherwise only the ids are compared: two objects
        // with userid "42" are equal even if every other field differs, and a non-null id never
        // equals a null one.
        if (o == null || !(o instanceof UserBaseInfo) || userid == null) {
            equals = super.equals(o);
        } else {
            UserBaseInfo info = (UserBaseInfo) o;
            equals = userid.equals(info.userid);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Matches equals: it uses the id's hash when the id is set and the identity hash
        // otherwise. Changing userid while the object is held in a HashSet or used as a HashMap
        // key changes its hash, and the entry can no longer be found.
        return userid == null ? super.hashCode() : userid.hashCode();
    }
}
