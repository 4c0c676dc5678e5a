package com.elvoria.nearby.entity;

import java.util.Map;

/**
 * Holder read with Gson from a cached JSON {"object":{...}}, e.g. the guard titles by is_angel.
 */
public class GsonObject {
    private Map<String, String> object;

    public Map<String, String> getObject() {
        return object;
    }

    public void setObject(Map<String, String> object) {
        this.object = object;
    }
}
