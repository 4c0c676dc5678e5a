package com.telrivio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The account and settings screens' endpoints (area "view"): profile (setinfo, upimg, recommend), settings
 * (setconfig), feedback, upgrade check, verification (avatar_verify, car_verify), guards (dissolve_watch,
 * reject_watch), medals, the main tabs' ad (ad.php flag 2) and the album (photo_upload, photo_edit, photo_delete).
 * Multipart bodies are not read (Backend.params reads only query and url-encoded forms): uploads answer from the
 * held data alone.
 */
public class AccountEndpoints implements Endpoints {
    private static final String[] PROFILE = {"nickname", "birthday", "gender", "province", "city", "signtext", "avatar",
        "hobby", "job", "weight", "height", "qualifications", "income", "emotional_states"};
    private static final String[] SETTINGS = {"msgaccept", "msgdetail", "dndenable", "dndtype", "dndstarttime", "dndendtime"};

    @Override
    public JsonObject answer(Backend b, String name, Map<String, String> p, String me) {
        JsonObject view = b.data.getAsJsonObject("view");
        JsonObject u = b.userBy("userid", me);
        if (name.equals("setinfo.php")) {
            if (u == null) {
                return Backend.error(404, "用户不存在");
            }
            for (JsonElement w : view.getAsJsonArray("blockedWords")) {
                if (p.containsKey("nickname") && p.get("nickname").contains(w.getAsString())) {
                    return Backend.error(303, "昵称含有不允许的词");
                }
            }
            for (String k : PROFILE) {
                if (p.containsKey(k)) {
                    u.addProperty(k, p.get(k));
                }
            }
            if ("1".equals(u.get("isblank").getAsString())) {
                u.addProperty("recommend", true); // a completed first profile gets recommendations once
            }
            u.addProperty("isblank", "0");
            return Backend.ok();
        } else if (name.equals("upimg.php")) {
            JsonObject o = Backend.ok();
            o.addProperty("avatar", "http://img.example/avatar/" + me + ".jpg");
            o.addProperty("avatar_large", "http://img.example/avatar/" + me + "_large.jpg");
            if (u != null) {
                u.addProperty("avatar", o.get("avatar").getAsString());
            }
            return o;
        } else if (name.equals("upmedia.php")) { // the voice signature
            if (u != null) {
                u.addProperty("signsound", "http://img.example/sound/" + me + ".amr");
            }
            return Backend.ok();
        } else if (name.equals("setconfig.php") && p.containsKey("msgaccept")) {
            if (u == null) {
                return Backend.error(404, "用户不存在");
            }
            JsonObject s = u.has("settings") ? u.getAsJsonObject("settings") : b.data.getAsJsonObject("settings").deepCopy();
            for (String k : SETTINGS) {
                if (p.containsKey(k)) {
                    s.addProperty(k, p.get(k));
                }
            }
            u.add("settings", s);
            return Backend.ok();
        } else if (name.equals("feedback.php")) {
            JsonObject f = new JsonObject();
            f.addProperty("userid", me);
            f.addProperty("contact", p.get("contact"));
            f.addProperty("content", p.get("content"));
            view.getAsJsonArray("feedback").add(f);
            return Backend.error(0, "感谢您的反馈");
        } else if (name.equals("upgrade.php")) {
            JsonObject o = Backend.ok();
            o.add("data", view.get("upgrade"));
            return o;
        } else if (name.equals("avatar_verify.php") || name.equals("car_verify.php")) {
            boolean car = name.startsWith("car");
            if (u != null) {
                u.addProperty(car ? "car_verify" : "avatar_verify", "3");
            }
            JsonObject o = Backend.error(0, "已提交，请等待审核");
            o.addProperty(car ? "car_img" : "avatar", "http://img.example/verify/" + me + (car ? "_car.jpg" : ".jpg"));
            return o;
        } else if (name.equals("dissolve_watch") || name.equals("reject_watch")) {
            // dissolve: me stops guarding userid; reject: me kicks userid out of my guards. The guards are the lists
            // that watchlist answers from (MoreEndpoints, "more" watchme).
            boolean dissolve = name.startsWith("dissolve");
            JsonObject guards = b.data.getAsJsonObject("more").getAsJsonObject("watchme");
            String owner = dissolve ? p.get("userid") : me;
            String guard = dissolve ? me : p.get("userid");
            if (guards.has(owner)) {
                for (Iterator<JsonElement> it = guards.getAsJsonArray(owner).iterator(); it.hasNext(); ) {
                    if (it.next().getAsJsonObject().get("userid").getAsString().equals(guard)) {
                        it.remove();
                    }
                }
            }
            return Backend.error(0, dissolve ? "已解除守护" : "已踢除守护");
        } else if (name.equals("medal_list.php")) {
            JsonObject medals = view.getAsJsonObject("medals");
            JsonObject o = Backend.ok();
            o.add("data", medals.has(p.get("userid")) ? medals.get(p.get("userid")) : new JsonArray());
            return o;
        } else if (name.equals("ad.php") && view.getAsJsonObject("ads").has(p.get("flag"))) {
            JsonObject o = Backend.ok();
            o.add("data", view.getAsJsonObject("ads").get(p.get("flag")));
            return o;
        } else if (name.equals("recommend.php")) {
            JsonArray users = new JsonArray();
            if (u != null && u.has("recommend")) {
                u.remove("recommend");
                for (JsonElement e : b.data.getAsJsonArray("users")) {
                    if (!e.getAsJsonObject().get("userid").getAsString().equals(me) && users.size() < 3) {
                        users.add(Backend.publicInfo(e.getAsJsonObject()));
                    }
                }
            }
            JsonObject o = Backend.ok();
            o.addProperty("description", "为你推荐附近的朋友");
            o.add("data", users);
            return o;
        } else if (name.equals("photo_upload.php")) {
            JsonArray album = album(view, me);
            JsonObject photo = new JsonObject();
            int id = view.get("nextPhotoId").getAsInt();
            view.addProperty("nextPhotoId", id + 1);
            photo.addProperty("id", id);
            photo.addProperty("description", "");
            photo.addProperty("thumb", "http://img.example/album/" + id + "_s.jpg");
            photo.addProperty("large", "http://img.example/album/" + id + ".jpg");
            photo.addProperty("status", "1");
            album.add(photo);
            JsonObject o = Backend.error(0, "上传成功");
            o.add("data", photo);
            return o;
        } else if (name.equals("photo_edit.php")) {
            // private 1 locks the photo (status 4), 0 makes it public again (status 1)
            for (JsonElement e : album(view, me)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(p.get("id"))) {
                    e.getAsJsonObject().addProperty("status", "1".equals(p.get("data[private]")) ? "4" : "1");
                    JsonObject o = Backend.error(0, "设置成功");
                    o.addProperty("status", e.getAsJsonObject().get("status").getAsString());
                    o.addProperty("price", "0");
                    return o;
                }
            }
            return Backend.error(404, "照片不存在");
        } else if (name.equals("photo_delete.php")) {
            JsonArray album = album(view, me);
            for (Iterator<JsonElement> it = album.iterator(); it.hasNext(); ) {
                if (p.containsValue(it.next().getAsJsonObject().get("id").getAsString())) {
                    it.remove();
                }
            }
            return Backend.error(0, "删除成功");
        }
        return null;
    }

    private static JsonArray album(JsonObject view, String me) {
        JsonObject albums = view.getAsJsonObject("albums");
        if (!albums.has(me)) {
            albums.add(me, new JsonArray());
        }
        return albums.getAsJsonArray(me);
    }
}
