package com.telrivio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * The "more" area: follow / fans / black / favourite lists, credit and recharge products, orders (left unpaid),
 * VIP info, coin tasks and their rewards, share config and reports. Data under the "more" key, per user id.
 */
public class MoreEndpoints implements Endpoints {

    @Override
    public JsonObject answer(Backend b, String name, Map<String, String> p, String me) {
        JsonObject more = b.data.getAsJsonObject("more");
        String uid = p.containsKey("userid") && !p.get("userid").isEmpty() ? p.get("userid") : me;
        if (name.equals("followlist.php")) {
            return users(b, more, me, ids(more, "follow", uid), p);
        } else if (name.equals("funslist.php")) {
            return users(b, more, me, ids(more, "fans", uid), p);
        } else if (name.equals("blacklist.php")) {
            return users(b, more, me, ids(more, "black", me), p);
        } else if (name.equals("favoritelist.php")) {
            return users(b, more, me, ids(more, "favorite", me), p);
        } else if (name.equals("favoritedlist.php")) {
            return users(b, more, me, ids(more, "favorited", me), p);
        } else if (name.equals("delblack.php") || name.equals("revertblack.php")) {
            return remove(ids(more, "black", me), p.get("userid"));
        } else if (name.equals("delfavorite.php")) {
            return remove(ids(more, "favorite", me), p.get("userid"));
        } else if (name.equals("delfuns.php")) {
            return remove(ids(more, "fans", me), p.get("userid"));
        } else if (name.equals("credit.php")) {
            JsonObject o = Backend.ok();
            o.add("data", b.credit(me));
            return o;
        } else if (name.equals("product_list.php")) {
            JsonObject o = Backend.ok();
            o.add("data", more.get("products"));
            return o;
        } else if (name.equals("order_commit.php")) {
            // The order stays unpaid: only a payment channel's notice would mark it paid.
            JsonObject order = new JsonObject();
            order.addProperty("userid", me);
            order.addProperty("productid", p.get("productid"));
            order.addProperty("paymode", p.get("paymode"));
            order.addProperty("status", "unpaid");
            more.getAsJsonArray("orders").add(order);
            JsonObject d = new JsonObject();
            d.addProperty("paymode", p.get("paymode"));
            String sign = Base64.getEncoder().encodeToString(("order=" + more.getAsJsonArray("orders").size()
                    + "&product=" + p.get("productid")).getBytes(StandardCharsets.UTF_8));
            d.addProperty("alipay_sign", sign);
            d.addProperty("unionpay_tn", sign);
            if ("wxpay".equals(p.get("paymode"))) {
                // the WeChat app's pay request for this order (the WeChat stand-in still answers unpaid)
                JsonObject wx = more.getAsJsonObject("wxpay").deepCopy();
                wx.addProperty("prepayid", "wx" + more.getAsJsonArray("orders").size());
                wx.addProperty("package", "Sign=WXPay");
                wx.addProperty("noncestr", Integer.toHexString(new java.util.Random().nextInt()));
                wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("sign", sign);
                d.add("wxpay_args", wx);
            }
            JsonObject o = Backend.ok();
            o.add("data", d);
            return o;
        } else if (name.equals("vip_info.php")) {
            JsonObject o = Backend.ok();
            o.add("data", more.get("vip"));
            return o;
        } else if (name.equals("task")) {
            JsonObject o = Backend.ok();
            JsonArray tasks = more.getAsJsonObject("tasks").getAsJsonArray(p.get("type"));
            o.add("data", tasks == null ? new JsonArray() : tasks);
            return o;
        } else if (name.equals("getreward")) {
            for (Map.Entry<String, JsonElement> e : more.getAsJsonObject("tasks").entrySet()) {
                for (JsonElement t : e.getValue().getAsJsonArray()) {
                    JsonObject task = t.getAsJsonObject();
                    if (task.get("id").getAsString().equals(p.get("taskid"))) {
                        if (!"1".equals(task.get("status").getAsString())) {
                            return Backend.error(402, "奖励已领取");
                        }
                        task.addProperty("status", "2");
                        b.charge(me, -Backend.toInt(task.get("goldcoin").getAsString(), 0)); // a reward: a negative charge
                        return Backend.ok();
                    }
                }
            }
            return Backend.error(404, "任务不存在");
        } else if (name.equals("setconfig.php") && !p.containsKey("msgaccept")) {
            // VIP rights settings: hidden_position / invisible of the user's settings.
            JsonObject u = b.userBy("userid", me);
            JsonObject s = u.has("settings") ? u.getAsJsonObject("settings") : b.data.getAsJsonObject("settings").deepCopy();
            for (String k : new String[] {"hidden_position", "invisible"}) {
                if (p.containsKey(k)) {
                    s.addProperty(k, p.get(k));
                }
            }
            u.add("settings", s);
            return Backend.ok();
        } else if (name.equals("callcharge.php")) {
            // selected: "2" the user's price, "1" another one he may choose
            String cid = more.getAsJsonObject("callcharge_set").has(me)
                    ? more.getAsJsonObject("callcharge_set").get(me).getAsString() : "0";
            JsonArray list = new JsonArray();
            for (JsonElement e : more.getAsJsonArray("callcharges")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("selected", c.get("cid").getAsString().equals(cid) ? "2" : "1");
                list.add(c);
            }
            JsonObject o = Backend.ok();
            o.add("data", list);
            return o;
        } else if (name.equals("setcallcharge.php")) {
            more.getAsJsonObject("callcharge_set").addProperty(me, p.get("cid"));
            return Backend.ok();
        } else if (name.equals("watchlist")) {
            // A user's guards (the "watchme" list of that user), as UserGuardInfo.
            JsonArray guards = ids(more, "watchme", uid);
            JsonObject o = Backend.ok();
            o.addProperty("count", String.valueOf(guards.size()));
            o.add("data", guards);
            return o;
        } else if (name.equals("watchme") || name.equals("mywatch.php")) {
            JsonObject o = Backend.ok();
            o.add("data", ids(more, name.equals("watchme") ? "watchme" : "mywatch", me));
            o.add("title", more.get("watch_title"));
            return o;
        } else if (name.equals("share_config.php")) {
            JsonObject o = more.getAsJsonObject("share").deepCopy();
            o.addProperty("errno", 0);
            return o;
        } else if (name.equals("share_report.php")) {
            JsonObject r = new JsonObject();
            r.addProperty("userid", me);
            r.addProperty("type", p.get("type"));
            more.getAsJsonArray("share_reports").add(r);
            return Backend.ok();
        }
        return null;
    }

    private static JsonArray ids(JsonObject more, String key, String uid) {
        JsonObject lists = more.getAsJsonObject(key);
        if (!lists.has(uid)) {
            lists.add(uid, new JsonArray());
        }
        return lists.getAsJsonArray(uid);
    }

    /** One page (offset, limit) of the users with these ids, as UserBaseInfo. */
    private static JsonObject users(Backend b, JsonObject more, String me, JsonArray ids, Map<String, String> p) {
        int offset = Backend.toInt(p.get("offset"), 0), limit = Backend.toInt(p.get("limit"), 20);
        JsonArray page = new JsonArray();
        for (int i = offset; i < ids.size() && i < offset + limit; i++) {
            JsonObject u = b.userBy("userid", ids.get(i).getAsString());
            if (u != null) {
                JsonObject o = Backend.publicInfo(u);
                String id = o.get("userid").getAsString();
                boolean mine = follows(more, me, id), his = follows(more, id, me);
                o.addProperty("isfollowed", mine && his ? "1" : mine ? "2" : his ? "3" : "0");
                page.add(o);
            }
        }
        JsonObject o = Backend.ok();
        o.add("data", page);
        return o;
    }

    /** isfollowed: "1" both follow, "2" I follow him, "3" he follows me, "0" neither. */
    private static boolean follows(JsonObject more, String a, String b) {
        return ids(more, "follow", a).contains(new com.google.gson.JsonPrimitive(b))
                || ids(more, "fans", b).contains(new com.google.gson.JsonPrimitive(a));
    }

    private static JsonObject remove(JsonArray ids, String userid) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsString().equals(userid)) {
                ids.remove(i);
                return Backend.ok();
            }
        }
        return Backend.error(404, "用户不在列表中");
    }
}
