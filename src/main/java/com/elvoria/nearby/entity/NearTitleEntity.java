package com.elvoria.nearby.entity;

import java.io.Serializable;

/**
 * A tab of the nearby list as the server names it (pref "nearlist"): shown title and tab name.
 */
public class NearTitleEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title = "";
    private String name = "";

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }
}
