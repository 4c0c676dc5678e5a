/*
 * Holds one received gift (id, name, image URL, price and count), all as strings. The field
 * initialisers mean that a key missing from the Gson-parsed data leaves "" or "0" in place of
 * null.
 */
package com.elvoria.nearby.entity;

import java.io.Serializable;

/**
 * 收到的礼物: the gift and how many of it the user has received.
 */
public class MyGift implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id = "";
    private String name = "";
    private String image = "";
    private String price = "";
    /**
     * Defaults to "0", so GiftAdapter shows "x0" for a gift with no count.
     */
    private String num = "0";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
