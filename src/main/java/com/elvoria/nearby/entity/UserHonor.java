/*
 * Holds an honor title as a level string and a name. Level "0" means no title, and it is also the
 * default when the data lacks the key.
 */
package com.elvoria.nearby.entity;

import java.io.Serializable;

/**
 * 魅力/土豪称号: level ("0" = none) and its name.
 */
public class UserHonor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String level = "0";
    private String name = "";

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
