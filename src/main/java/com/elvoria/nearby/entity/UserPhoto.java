/*
 * Serializable record of one album photo: its owner id, photo id, large and thumbnail image
 * strings, description, praise and egg values, and creation date, all kept as strings. No
 * serialVersionUID is declared, so Java derives one from the class structure, and any change to
 * the members makes earlier serialized copies unreadable.
 */
package com.elvoria.nearby.entity;

import java.io.Serializable;

/**
 * @ClassName: UserPhoto
 * @Description: 用户相册
 */
public class UserPhoto implements Serializable {
    /* 用户ID */
    private String userid;
    /* 相册ID */
    private String id;
    /* 相册大图 */
    private String large;
    /* 相册小图 */
    private String thumb;
    /* 描述 */
    private String description;
    /* 赞 */
    private String praise;
    /* 鸡蛋 */
    private String egg;
    /* 日期 */
    private String created_at;

    /**
     * The fields have no initializers, so on an object from the no-argument constructor every
     * field prints as null until it is set.
     */
    @Override
    public String toString() {
        return "UserPhoto [userid=" + userid + ", id=" + id + ", large="
                + large + ", thumb=" + thumb + ", description=" + description
                + ", praise=" + praise + ", egg=" + egg + ", created_at="
                + created_at + "]";
    }

    /**
     * Every field stays null until a setter runs, so callers must null-check each getter result.
     */
    public UserPhoto() {

    }

    /**
     * Parameter order is userid, id, large, thumb, description, praise, egg, created_at; all are
     * Strings, so a swapped pair compiles without complaint.
     */
    public UserPhoto(String userid, String id, String large, String thumb,
            String description, String praise, String egg, String created_at) {
        super();
        this.userid = userid;
        this.id = id;
        this.large = large;
        this.thumb = thumb;
        this.description = description;
        this.praise = praise;
        this.egg = egg;
        this.created_at = created_at;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getEgg() {
        return egg;
    }

    public void setEgg(String egg) {
        this.egg = egg;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
