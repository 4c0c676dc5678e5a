package com.telrivio.server;

import com.google.gson.JsonObject;

import java.util.Map;

/** One area's endpoints of the backend stand-in (by the last part of the path); null for a name not among them. */
public interface Endpoints {
    JsonObject answer(Backend b, String name, Map<String, String> p, String me);
}
