package com.telrivio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The account and settings screens' endpoints (area "view"): profile (setinfo, upimg, recommend), settings
 * (setconfig), feedback, upgrade check, verification (avatar_verify, car_verify), guards (dissolve_watch,
 * reject_watch), medals, the ads (ad.php, by flag) and the album (photo_list, photo_upload, photo_edit, photo_delete,
 * photo_sort, photo_praise, photo_unlock, photo_complain). Uploaded files come as the URLs Backend.params kept them at.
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
            if (u == null || p.get("image") == null) {
                return Backend.error(400, "头像文件保存失败");
            }
            JsonObject o = Backend.ok();
            o.addProperty("avatar", p.get("image"));
            o.addProperty("avatar_large", p.get("image"));
            u.addProperty("avatar", p.get("image"));
            u.addProperty("avatar_large", p.get("image"));
            return o;
        } else if (name.equals("upmedia.php")) { // the voice signature
            if (u == null || p.get("media") == null) {
                return Backend.error(400, "语音文件保存失败");
            }
            u.addProperty("signsound", p.get("media")); // the kept upload's URL
            u.addProperty("signsoundtime", p.get("duration"));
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
            if (u == null || p.get("imageurl") == null) {
                return Backend.error(400, "上传失败");
            }
            u.addProperty(car ? "car_verify" : "avatar_verify", "3");
            u.addProperty(car ? "car_img" : "verify_avatar", p.get("imageurl"));
            if (car) {
                u.addProperty("car_type", p.get("car_type"));
            }
            JsonObject o = Backend.error(0, "已提交，请等待审核");
            o.addProperty(car ? "car_img" : "avatar", p.get("imageurl"));
            return o;
        } else if (name.equals("get_verify_avatar.php") || name.equals("get_verify_car.php")) {
            boolean car = name.endsWith("car.php");
            JsonObject o = Backend.ok();
            o.addProperty(car ? "car_img" : "avatar", u == null ? "" : Backend.str(u, car ? "car_img" : "verify_avatar"));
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
        } else if (name.equals("ad.php")) {
            // the ad of this place (flag), none when the data has none
            JsonObject o = Backend.ok();
            if (view.getAsJsonObject("ads").has(p.get("flag"))) {
                o.add("data", view.getAsJsonObject("ads").get(p.get("flag")));
            }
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
        } else if (name.equals("photo_list.php")) {
            // a user's album as the asking user sees it: the owner gets each stored status, others 1 when public or unlocked by them
            JsonObject o = Backend.ok();
            o.add("photos", new JsonArray());
            for (JsonElement e : album(view, p.get("userid"))) {
                JsonObject ph = e.getAsJsonObject().deepCopy();
                boolean open = !p.get("userid").equals(me) && NearbyEndpoints.contains(ph.getAsJsonArray("unlocked"), me);
                ph.addProperty("status", open ? "1" : ph.get("status").getAsString());
                ph.addProperty("is_praise", NearbyEndpoints.contains(ph.getAsJsonArray("praisers"), me) ? "1" : "0");
                ph.remove("unlocked");
                ph.remove("praisers");
                o.getAsJsonArray("photos").add(ph);
            }
            return o;
        } else if (name.equals("photo_praise.php")) {
            // id -1 praises the whole album (the user's "pictrues" count)
            JsonObject owner = b.userBy("userid", p.get("userid"));
            JsonObject ph = photo(view, p.get("userid"), p.get("id"));
            if (owner != null && "-1".equals(p.get("id"))) {
                owner.addProperty("pictrues", String.valueOf(Backend.toInt(Backend.str(owner, "pictrues"), 0) + 1));
            } else if (ph != null) {
                ph.addProperty("praise", String.valueOf(Backend.toInt(ph.get("praise").getAsString(), 0) + 1));
                ph.getAsJsonArray("praisers").add(me);
            } else {
                return Backend.error(404, "照片不存在");
            }
            return Backend.error(0, "点赞成功");
        } else if (name.equals("photo_unlock.php")) {
            // the viewer pays the photo's price from his coins; 619 when they do not suffice
            JsonObject ph = photo(view, p.get("userid"), p.get("photo_id"));
            if (ph == null) {
                return Backend.error(404, "照片不存在");
            }
            if (!NearbyEndpoints.contains(ph.getAsJsonArray("unlocked"), me)) {
                if (!b.charge(me, Backend.toInt(ph.get("price").getAsString(), 0))) {
                    return Backend.error(619, "解锁需要" + ph.get("price").getAsString() + "金币，您的金币不足");
                }
                ph.getAsJsonArray("unlocked").add(me);
                ph.addProperty("unlock_times", String.valueOf(Backend.toInt(ph.get("unlock_times").getAsString(), 0) + 1));
            }
            return Backend.error(0, "解锁成功");
        } else if (name.equals("photo_complain.php")) {
            JsonObject c = new JsonObject();
            for (String k : new String[] {"id", "userid", "type", "content"}) {
                c.addProperty(k, p.get(k));
            }
            c.addProperty("from", me);
            view.getAsJsonArray("complaints").add(c);
            return Backend.error(0, "投诉成功");
        } else if (name.equals("photo_sort.php")) {
            // weights[<id>] = place: the album is kept in that order
            final Map<String, String> w = p;
            List<JsonElement> sorted = new ArrayList<JsonElement>();
            for (JsonElement e : album(view, me)) {
                sorted.add(e);
            }
            Collections.sort(sorted, new Comparator<JsonElement>() {
                public int compare(JsonElement x, JsonElement y) {
                    return weight(w, x) - weight(w, y);
                }
            });
            JsonArray album = album(view, me);
            for (int i = 0; i < sorted.size(); i++) {
                album.set(i, sorted.get(i));
            }
            return Backend.error(0, "排序成功");
        } else if (name.equals("photo_upload.php")) {
            if (p.get("pic") == null) {
                return Backend.error(400, "上传失败");
            }
            JsonArray album = album(view, me);
            JsonObject photo = new JsonObject();
            int id = view.get("nextPhotoId").getAsInt();
            view.addProperty("nextPhotoId", id + 1);
            boolean priv = "1".equals(p.get("private"));
            photo.addProperty("id", id);
            photo.addProperty("description", p.containsKey("description") ? p.get("description") : "");
            photo.addProperty("thumb", p.get("pic"));
            photo.addProperty("large", p.get("pic"));
            photo.addProperty("status", priv ? "4" : "1");
            photo.addProperty("price", priv ? view.get("photoPrice").getAsString() : "0");
            photo.addProperty("praise", "0");
            photo.addProperty("egg", "0");
            photo.addProperty("unlock_times", "0");
            photo.add("unlocked", new JsonArray());
            photo.add("praisers", new JsonArray());
            album.add(photo);
            JsonObject o = Backend.error(0, "上传成功");
            o.add("data", photo);
            return o;
        } else if (name.equals("photo_edit.php")) {
            // private 1 locks the photo (status 4), 0 makes it public again (status 1)
            for (JsonElement e : album(view, me)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(p.get("id"))) {
                    boolean priv = "1".equals(p.get("data[private]"));
                    e.getAsJsonObject().addProperty("status", priv ? "4" : "1");
                    e.getAsJsonObject().addProperty("price", priv ? view.get("photoPrice").getAsString() : "0");
                    JsonObject o = Backend.error(0, "设置成功");
                    o.addProperty("status", e.getAsJsonObject().get("status").getAsString());
                    o.addProperty("price", e.getAsJsonObject().get("price").getAsString());
                    return o;
                }
            }
            return Backend.error(404, "照片不存在");
        } else if (name.equals("photo_delete.php")) {
            JsonArray album = album(view, me);
            List<String> ids = Arrays.asList(Backend.values(p, "id[]"));
            for (Iterator<JsonElement> it = album.iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().getAsJsonObject().get("id").getAsString())) {
                    it.remove();
                }
            }
            return Backend.error(0, "删除成功");
        }
        return null;
    }

    private static JsonObject photo(JsonObject view, String owner, String id) {
        for (JsonElement e : album(view, owner)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int weight(Map<String, String> w, JsonElement photo) {
        return Backend.toInt(w.get("weights[" + photo.getAsJsonObject().get("id").getAsString() + "]"), Integer.MAX_VALUE / 2);
    }

    private static JsonArray album(JsonObject view, String me) {
        JsonObject albums = view.getAsJsonObject("albums");
        if (!albums.has(me)) {
            albums.add(me, new JsonArray());
        }
        return albums.getAsJsonArray(me);
    }
}
