package com.telrivio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/** The blog ("dynamic") jobs' endpoints: feed, a user's blogs, details, comments, praises, publish, delete. */
public class DynamicEndpoints implements Endpoints {
    private int nextId = 10000;

    @Override
    public JsonObject answer(Backend b, String name, Map<String, String> p, String me) {
        JsonObject d = b.data.getAsJsonObject("dynamic");
        JsonArray blogs = d.getAsJsonArray("blogs");
        JsonObject blog = find(blogs, "id", p.get("blog_id"));
        if (name.equals("blog_list.php") || name.equals("blog_general.php")) {
            // feed: gender "1"/"2" filters, "0"/"" is any; a user's page: his blogs only
            // the "follow" tab: blogs of the users I follow
            String gender = p.get("gender"), userid = p.get("userid");
            JsonObject follow = b.data.getAsJsonObject("more").has("follow") ? b.data.getAsJsonObject("more").getAsJsonObject("follow") : new JsonObject();
            boolean followTab = "follow".equals(p.get("type"));
            JsonArray list = new JsonArray();
            for (JsonElement e : blogs) {
                JsonObject o = e.getAsJsonObject();
                if (followTab && !(follow.has(me) && follow.getAsJsonArray(me).contains(o.get("userid")))) {
                    continue;
                }
                if ((name.equals("blog_list.php") && (gender == null || gender.isEmpty() || gender.equals("0")
                        || gender.equals(o.get("gender").getAsString())))
                        || (name.equals("blog_general.php") && o.get("userid").getAsString().equals(userid))) {
                    list.add(withPraised(d, b.data.getAsJsonObject("more"), o, me));
                }
            }
            if ("hot".equals(p.get("type"))) {
                // the 热门 tab: the most praised first
                Collections.sort(list.asList(), new Comparator<JsonElement>() {
                    public int compare(JsonElement x, JsonElement y) {
                        return Backend.toInt(str(y.getAsJsonObject(), "praises"), 0) - Backend.toInt(str(x.getAsJsonObject(), "praises"), 0);
                    }
                });
            }
            // a user locked out of the feed ("blog_lock" on his line) gets no blogs but the lock message
            JsonObject u = b.userBy("userid", me);
            boolean locked = u != null && "1".equals(str(u, "blog_lock"));
            JsonObject o = page(locked ? new JsonArray() : list, p);
            o.addProperty("is_lock", locked ? "1" : "0");
            o.addProperty("lock_msg", locked ? str(u, "blog_lock_msg") : "");
            o.addProperty("count", String.valueOf(locked ? 0 : list.size()));
            return o;
        } else if (name.equals("comment_list.php") || name.equals("praises_list.php")) {
            // without blog_id (the message lists): on my blogs, or with replyto 1 the replies to me
            String id = p.get("blog_id");
            boolean mine = id == null || id.isEmpty(), atMe = "1".equals(p.get("replyto"));
            JsonArray list = new JsonArray();
            for (JsonElement e : d.getAsJsonArray(name.startsWith("comment") ? "comments" : "praises")) {
                JsonObject c = e.getAsJsonObject(), on = find(blogs, "id", c.get("blog_id").getAsString());
                if (!mine ? c.get("blog_id").getAsString().equals(id) : atMe ? me.equals(str(c, "replyto_userid"))
                        : on != null && on.get("userid").getAsString().equals(me) && !me.equals(c.get("userid").getAsString())) {
                    list.add(c);
                }
            }
            JsonObject o = page(list, p);
            o.addProperty("count", String.valueOf(list.size()));
            return o;
        } else if (name.equals("visitor_new_count.php")) {
            // The visits (getinfo.php by others) since the last ask, which MoreSetActivity reads (errorstr "0" is
            // success); and the praises, comments and replies on my blogs, all and new since then (MyBlogActivity).
            long since = Backend.toInt(Backend.str(b.object("visitor_asked"), me), 0);
            JsonObject o = Backend.ok();
            o.addProperty("errorstr", "0");
            o.addProperty("visitorNum", String.valueOf(Backend.toInt(Backend.str(b.object("visitor_new"), me), 0)));
            JsonObject data = new JsonObject();
            data.add("priases", counts(d.getAsJsonArray("praises"), blogs, me, false, since));
            data.add("comment", counts(d.getAsJsonArray("comments"), blogs, me, false, since));
            data.add("my", counts(d.getAsJsonArray("comments"), blogs, me, true, since));
            o.add("data", data);
            b.object("visitor_new").addProperty(me, 0);
            b.object("visitor_asked").addProperty(me, String.valueOf(System.currentTimeMillis() / 1000));
            return o;
        } else if (!name.matches("blog_detail.php|comment_publish.php|blog_praises.php|blog_delete.php|comment_delete.php"
                + "|upload.php|blog_publish.php")) {
            return null;
        }
        JsonObject u = b.userBy("userid", me);
        if (name.equals("upload.php")) {
            // the blog's and the chat's upload (same name): the kept file's URL, and its mid for geturl.php
            String url = p.get("attachment");
            if (b.mid(url) == null) {
                return Backend.error(400, "没有文件");
            }
            JsonObject o = Backend.ok();
            o.addProperty("url", url);
            o.addProperty("mid", b.mid(url));
            return o;
        } else if (name.equals("blog_publish.php")) {
            JsonObject n = new JsonObject();
            n.addProperty("id", String.valueOf(++nextId));
            for (String k : new String[] {"userid", "nickname", "avatar", "gender", "age"}) {
                n.addProperty(k, u.get(k).getAsString());
            }
            n.addProperty("description", p.containsKey("description") ? p.get("description") : "");
            n.addProperty("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            for (String k : new String[] {"comments", "praises", "shares", "gifts"}) {
                n.addProperty(k, "0");
            }
            n.addProperty("sound", p.containsKey("sound") ? p.get("sound") : "");
            n.addProperty("soundtime", p.containsKey("soundtime") ? p.get("soundtime") : "");
            n.add("pictures", new JsonArray());
            for (String url : Backend.values(p, "pic[]")) {
                JsonObject pic = new JsonObject();
                pic.addProperty("thumb", url);
                pic.addProperty("large", url);
                n.getAsJsonArray("pictures").add(pic);
            }
            if (p.get("pic[]") != null) {
                JsonObject size = new JsonObject();
                size.addProperty("width", p.containsKey("width") ? p.get("width") : "0");
                size.addProperty("height", p.containsKey("height") ? p.get("height") : "0");
                n.add("picture_size", size);
            }
            blogs.add(n);
            JsonObject o = Backend.ok();
            o.addProperty("blog_id", n.get("id").getAsString());
            return o;
        } else if (name.equals("comment_delete.php")) {
            JsonObject c = find(d.getAsJsonArray("comments"), "id", p.get("comment_id"));
            if (c == null) {
                return Backend.error(404, "评论不存在");
            }
            d.getAsJsonArray("comments").remove(c);
            count(find(blogs, "id", c.get("blog_id").getAsString()), "comments", -1);
            return Backend.ok();
        } else if (blog == null) {
            return Backend.error(404, "动态不存在");
        } else if (name.equals("blog_detail.php")) {
            JsonObject o = shown(withPraised(d, b.data.getAsJsonObject("more"), blog, me));
            o.addProperty("errno", 0);
            return o;
        } else if (name.equals("blog_delete.php")) {
            if (!blog.get("userid").getAsString().equals(me)) {
                return Backend.error(403, "只能删除自己的动态");
            }
            blogs.remove(blog);
            return Backend.ok();
        } else if (name.equals("blog_praises.php")) {
            if (praised(d, blog, me)) {
                return Backend.error(201, "你已经赞过了");
            }
            JsonObject pr = new JsonObject();
            pr.addProperty("id", String.valueOf(++nextId));
            pr.addProperty("blog_id", blog.get("id").getAsString());
            pr.addProperty("userid", me);
            pr.addProperty("nickname", u.get("nickname").getAsString());
            pr.addProperty("avatar", u.get("avatar").getAsString());
            d.getAsJsonArray("praises").add(pr);
            count(blog, "praises", 1);
            return Backend.ok();
        }
        // comment_publish.php
        String content = p.get("content");
        if (content == null || content.trim().isEmpty()) {
            return Backend.error(102, "评论内容不能为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(++nextId));
        c.addProperty("blog_id", blog.get("id").getAsString());
        c.addProperty("userid", me);
        c.addProperty("nickname", u.get("nickname").getAsString());
        c.addProperty("avatar", u.get("avatar").getAsString());
        c.addProperty("content", content);
        c.addProperty("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject to = b.userBy("userid", p.get("replyto_userid"));
        c.addProperty("replyto_userid", to == null ? "" : to.get("userid").getAsString());
        c.addProperty("replyto_nickname", to == null ? "" : to.get("nickname").getAsString());
        d.getAsJsonArray("comments").add(c);
        count(blog, "comments", 1);
        JsonObject o = Backend.ok();
        o.addProperty("comment_id", c.get("id").getAsString());
        o.addProperty("dateline", shown(c).get("dateline").getAsString());
        return o;
    }

    /** {count, new}: the praises or comments by others on my blogs (atMe: the replies to me), new since then. */
    private static JsonObject counts(JsonArray list, JsonArray blogs, String me, boolean atMe, long since) {
        int all = 0, fresh = 0;
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject(), on = find(blogs, "id", c.get("blog_id").getAsString());
            if (atMe ? me.equals(str(c, "replyto_userid"))
                    : on != null && on.get("userid").getAsString().equals(me) && !me.equals(c.get("userid").getAsString())) {
                all++;
                fresh += Backend.toInt(str(c, "dateline"), 0) > since ? 1 : 0;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", String.valueOf(all));
        o.addProperty("new", String.valueOf(fresh));
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject page(JsonArray list, Map<String, String> p) {
        int offset = Backend.toInt(p.get("offset"), 0), limit = Backend.toInt(p.get("limit"), 20);
        JsonArray page = new JsonArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) {
            page.add(shown(list.get(i).getAsJsonObject()));
        }
        JsonObject o = Backend.ok();
        o.add("data", page);
        return o;
    }

    /** A copy with the stored dateline (epoch seconds) as the app shows it: 刚刚, N分钟前, N小时前, else the date. */
    private static JsonObject shown(JsonObject item) {
        JsonObject o = item.deepCopy();
        if (o.has("dateline")) {
            long t = Long.parseLong(o.get("dateline").getAsString()), ago = System.currentTimeMillis() / 1000 - t;
            o.addProperty("dateline", ago < 60 ? "刚刚" : ago < 3600 ? ago / 60 + "分钟前" : ago < 86400 ? ago / 3600 + "小时前"
                    : new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000)));
        }
        return o;
    }

    private static JsonObject withPraised(JsonObject d, JsonObject more, JsonObject blog, String me) {
        JsonObject o = blog.deepCopy();
        o.addProperty("is_praise", praised(d, blog, me) ? "1" : "0");
        // 1 when I follow the author (the follow lists that addfollow.php keeps), else 0
        JsonObject follow = more.has("follow") ? more.getAsJsonObject("follow") : new JsonObject();
        o.addProperty("isfollowed", follow.has(me) && follow.getAsJsonArray(me).contains(blog.get("userid")) ? "1" : "0");
        return o;
    }

    private static boolean praised(JsonObject d, JsonObject blog, String me) {
        for (JsonElement e : d.getAsJsonArray("praises")) {
            JsonObject pr = e.getAsJsonObject();
            if (pr.get("blog_id").getAsString().equals(blog.get("id").getAsString()) && pr.get("userid").getAsString().equals(me)) {
                return true;
            }
        }
        return false;
    }

    private static void count(JsonObject blog, String key, int add) {
        if (blog != null) {
            blog.addProperty(key, String.valueOf(Backend.toInt(blog.get(key).getAsString(), 0) + add));
        }
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
