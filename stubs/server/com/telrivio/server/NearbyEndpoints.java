package com.telrivio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The nearby / profile / match / ranking area: follow, unfollow, like and block from a profile (kept in the "more"
 * lists that the follow, favourite and black lists read), reports, random match start / quit / queue, and the ranking pages.
 * Data under the "nearby" key: "followLimit" (without VIP), "reports", "match" {fm_channel, queue, price, matching}, "ranklist" {type: rows}.
 */
public class NearbyEndpoints implements Endpoints {

    @Override
    public JsonObject answer(Backend b, String name, Map<String, String> p, String me) {
        JsonObject nearby = b.data.getAsJsonObject("nearby");
        JsonObject more = b.data.getAsJsonObject("more");
        String uid = p.get("userid");
        if (name.equals("addfollow.php")) {
            if (b.userBy("userid", uid) == null) {
                return Backend.error(103, "操作失败");
            }
            if (contains(ids(more, "follow", me), uid)) {
                return Backend.error(402, "已经关注");
            }
            // A user without VIP follows at most "followLimit" users.
            JsonObject u = b.userBy("userid", me);
            boolean vip = u != null && u.has("vip_level") && u.get("vip_level").getAsInt() > 0;
            if (!vip && ids(more, "follow", me).size() >= nearby.get("followLimit").getAsInt()) {
                return Backend.error(405, "非会员最多关注" + nearby.get("followLimit").getAsInt() + "人");
            }
            ids(more, "follow", me).add(uid);
            ids(more, "fans", uid).add(me);
            JsonObject o = Backend.ok();
            o.addProperty("isfollowed", contains(ids(more, "follow", uid), me) ? 1 : 2);
            return o;
        } else if (name.equals("delfollow.php")) {
            remove(ids(more, "fans", uid), me);
            return remove(ids(more, "follow", me), uid) ? Backend.ok() : Backend.error(103, "操作失败");
        } else if (name.equals("addblack.php")) {
            if (!contains(ids(more, "black", me), uid)) {
                ids(more, "black", me).add(uid);
            }
            return Backend.ok();
        } else if (name.equals("addfavorite.php")) {
            if (!contains(ids(more, "favorite", me), uid)) {
                ids(more, "favorite", me).add(uid);
                ids(more, "favorited", uid).add(me);
            }
            JsonObject o = Backend.ok();
            o.addProperty("favorited", "1");
            return o;
        } else if (name.equals("report.php")) {
            JsonObject r = new JsonObject();
            r.addProperty("from", me);
            r.addProperty("userid", uid);
            r.addProperty("type", p.get("type"));
            r.addProperty("content", p.get("content"));
            list(nearby, "reports").add(r);
            return Backend.ok();
        } else if (name.equals("start.php")) {
            // Random match: a caller (not a girl going online, gender 2) whose coins do not pay one minute at the
            // match price is refused.
            JsonObject match = nearby.getAsJsonObject("match");
            if (!"2".equals(p.get("gender")) && b.coins(me) < match.get("price").getAsInt()) {
                return Backend.error(502, "余额不足");
            }
            if (!contains(list(match, "matching"), me)) {
                list(match, "matching").add(me);
            }
            return Backend.ok();
        } else if (name.equals("quit.php")) {
            remove(list(nearby.getAsJsonObject("match"), "matching"), me);
            return Backend.ok();
        } else if (name.equals("init.php")) {
            JsonObject match = nearby.getAsJsonObject("match");
            JsonObject params = new JsonObject();
            params.add("fm_channel", match.get("fm_channel"));
            JsonArray queue = new JsonArray();
            for (JsonElement e : list(match, "queue")) {
                JsonObject u = b.userBy("userid", e.getAsString());
                JsonObject q = new JsonObject();
                q.add("userid", u.get("userid"));
                q.add("avatar", u.get("avatar"));
                queue.add(q);
            }
            JsonObject o = Backend.ok();
            o.add("params", params);
            o.add("queue", queue);
            return o;
        } else if (name.equals("ranklist")) {
            JsonObject lists = nearby.getAsJsonObject("ranklist");
            String type = p.get("type");
            JsonArray rows = type != null && lists.has(type) ? lists.getAsJsonArray(type) : new JsonArray();
            int offset = Backend.toInt(p.get("offset"), 0), limit = Backend.toInt(p.get("limit"), 20);
            JsonArray page = new JsonArray();
            for (int i = offset; i < rows.size() && i < offset + limit; i++) {
                page.add(rows.get(i));
            }
            JsonObject o = Backend.ok();
            o.add("data", page);
            return o;
        }
        return null;
    }

    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /** One user's list in the "more" lists (follow, fans, black), by user id. */
    static JsonArray ids(JsonObject more, String key, String uid) {
        if (!more.has(key)) {
            more.add(key, new JsonObject());
        }
        JsonObject lists = more.getAsJsonObject(key);
        if (!lists.has(uid)) {
            lists.add(uid, new JsonArray());
        }
        return lists.getAsJsonArray(uid);
    }

    static boolean contains(JsonArray a, String id) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean remove(JsonArray a, String id) {
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsString().equals(id)) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }
}
