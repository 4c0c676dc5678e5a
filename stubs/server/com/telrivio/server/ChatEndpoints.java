package com.telrivio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The chat area: the gift shop (types and gifts under "chat"), sending a gift (paid from the user's coin
 * balance, kept in chat.sent), a user's received gifts, and the avatar-verify invitation. The message upload
 * (upload.php) shares its name with the blog upload, which answers first. The truth questions and the
 * message unlock (https URLs, served through HttpsTunnel) are under "truth" and "msgUnlock", paid from the same credit.
 */
public class ChatEndpoints implements Endpoints {

    @Override
    public JsonObject answer(Backend b, String name, Map<String, String> p, String me) {
        JsonObject truth = truth(b, name, p, me);
        if (truth != null) {
            return truth;
        }
        JsonObject chat = b.data.getAsJsonObject("chat");
        if (name.equals("gift_list")) {
            JsonObject o = Backend.ok();
            o.add("type", chat.get("types"));
            JsonObject data = new JsonObject();
            for (Map.Entry<String, JsonElement> e : chat.getAsJsonObject("gifts").entrySet()) {
                data.addProperty(e.getKey(), e.getValue().toString());
            }
            o.add("data", data);
            return o;
        } else if (name.equals("gift_send")) {
            JsonObject gift = gift(chat, p.get("id"));
            if (gift == null) {
                return Backend.error(503, "礼物已下架");
            }
            int num = Backend.toInt(p.get("num"), 1);
            if (!b.charge(me, num * Backend.toInt(gift.get("price").getAsString(), 0))) {
                return Backend.error(502, "");
            }
            JsonObject sent = new JsonObject();
            sent.addProperty("from", me);
            sent.addProperty("userid", p.get("userid"));
            sent.addProperty("id", p.get("id"));
            sent.addProperty("num", String.valueOf(num));
            chat.getAsJsonArray("sent").add(sent);
            return Backend.ok();
        } else if (name.equals("my_gift")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : chat.getAsJsonArray("sent")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("userid").getAsString().equals(p.get("userid"))) {
                    JsonObject g = gift(chat, s.get("id").getAsString()).deepCopy();
                    g.addProperty("num", s.get("num").getAsString());
                    list.add(g);
                }
            }
            // one page (offset, limit) of them
            int offset = Backend.toInt(p.get("offset"), 0), limit = Backend.toInt(p.get("limit"), 20);
            JsonArray page = new JsonArray();
            for (int i = offset; i < list.size() && i < offset + limit; i++) {
                page.add(list.get(i));
            }
            JsonObject o = Backend.ok();
            o.add("data", page);
            return o;
        } else if (name.equals("invite_avatar_verify.php")) {
            chat.getAsJsonArray("invites").add(me + ">" + p.get("userid"));
            return Backend.ok();
        }
        return null;
    }

    private static JsonObject gift(JsonObject chat, String id) {
        for (Map.Entry<String, JsonElement> e : chat.getAsJsonObject("gifts").entrySet()) {
            for (JsonElement g : e.getValue().getAsJsonArray()) {
                if (g.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return g.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * question.php (QuestionFetchTask: type free or charge, touid): the next question of the data with its answers,
     * under a new qaid, the whole answer being the chat message the app sends; charge costs truth.price coins, 619 when
     * they do not suffice. answer.php (AnswerFetchTask: qaid, aid) keeps the chosen answer. msg_unlock (MsgUnlockTask:
     * userid) costs msgUnlock.price coins, 619 when they do not suffice.
     */
    private static JsonObject truth(Backend b, String name, Map<String, String> p, String me) {
        if (name.equals("question.php")) {
            JsonObject truth = b.data.getAsJsonObject("truth");
            if ("charge".equals(p.get("type")) && !b.charge(me, truth.get("price").getAsInt())) {
                return Backend.error(619, "金币余额不足");
            }
            JsonArray questions = truth.getAsJsonArray("questions");
            JsonArray asked = truth.getAsJsonArray("asked");
            JsonObject q = questions.get(asked.size() % questions.size()).getAsJsonObject();
            JsonObject ask = new JsonObject();
            ask.addProperty("qaid", String.valueOf(asked.size() + 1));
            ask.addProperty("from", me);
            ask.addProperty("touid", p.get("touid"));
            ask.addProperty("qid", q.get("qid").getAsString());
            asked.add(ask);
            JsonObject o = Backend.ok();
            o.addProperty("qaid", ask.get("qaid").getAsString());
            o.addProperty("type", p.get("type"));
            JsonObject question = new JsonObject();
            question.add("qid", q.get("qid"));
            question.add("qcontent", q.get("qcontent"));
            o.add("question", question);
            o.add("answer", q.get("answer"));
            return o;
        } else if (name.equals("answer.php")) {
            for (JsonElement e : b.data.getAsJsonObject("truth").getAsJsonArray("asked")) {
                if (e.getAsJsonObject().get("qaid").getAsString().equals(p.get("qaid"))) {
                    e.getAsJsonObject().addProperty("aid", p.get("aid"));
                    return Backend.ok();
                }
            }
            return Backend.error(404, "问题不存在");
        } else if (name.equals("msg_unlock")) {
            JsonObject unlock = b.data.getAsJsonObject("msgUnlock");
            if (!b.charge(me, unlock.get("price").getAsInt())) {
                return Backend.error(619, "金币余额不足");
            }
            unlock.getAsJsonArray("unlocked").add(me + ">" + p.get("userid"));
            return Backend.ok();
        }
        return null;
    }
}
