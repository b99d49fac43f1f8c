/*
 * Stand-in for the social network's API (part of StandInServer): login with sessions, user info,
 * followers with next_max_id paging, media info, a user's posts and stories, follow/like/comment.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves the social network's API paths through the synchronized handle method: login checks the
 * password and maps a fresh random token to the user's pk, and every other path without a known
 * session token gets a 403 "login_required". The constructor indexes the data's users by pk and by
 * name and fills one follower list per user, and optionally adds generated users that all follow
 * one user. Each post is keyed by the number its shortcode gives through fromCode. Follow, like
 * and comment calls change the followers, likers and comments maps, so later user info and media
 * replies show the new follower, like and comment counts. A private user's feed and stories are
 * refused to anyone but that user and its followers. AppBackend uses user and mediaUrl to fill in
 * its seeded orders.
 */
class SocialApi {

    static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    static final int PAGE = 10;

    private final String base;
    private final Map<Long, JSONObject> byPk = new LinkedHashMap<>();
    private final Map<String, JSONObject> byName = new HashMap<>();
    final Map<Long, List<Long>> followers = new HashMap<>();
    final Map<String, JSONObject> media = new HashMap<>();      // id -> post from the data
    private final Map<String, JSONObject> mediaOwner = new HashMap<>(); // id -> user
    final Map<String, Set<Long>> likers = new HashMap<>();
    final Map<String, JSONArray> comments = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();         // token -> user pk
    private final SecureRandom random = new SecureRandom();

    SocialApi(JSONObject data, String base) throws JSONException {
        this.base = base;
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) add(users.getJSONObject(i));
        // Plain follower users f01..fNN, all following one user (keeps the data file small).
        JSONObject gen = data.optJSONObject("generated_followers");
        if (gen != null) {
            for (int i = 1; i <= gen.optInt("count"); i++) {
                String name = String.format("f%02d", i);
                JSONObject u = new JSONObject();
                u.put("pk", gen.optLong("first_pk") + i - 1);
                u.put("username", name);
                u.put("password", name + "123");
                u.put("full_name", "Follower " + String.format("%02d", i));
                u.put("profile_pic", "files/" + name + ".png");
                add(u);
                followers.get(gen.optLong("of")).add(u.optLong("pk"));
            }
        }
    }

    private void add(JSONObject u) throws JSONException {
        long pk = u.optLong("pk");
        byPk.put(pk, u);
        byName.put(u.optString("username"), u);
        List<Long> list = new ArrayList<>();
        JSONArray f = u.optJSONArray("followers");
        for (int i = 0; f != null && i < f.length(); i++) list.add(f.optLong(i));
        followers.put(pk, list);
        JSONArray posts = u.optJSONArray("posts");
        for (int i = 0; posts != null && i < posts.length(); i++) {
            JSONObject p = posts.getJSONObject(i);
            String id = String.valueOf(fromCode(p.optString("code")));
            media.put(id, p);
            mediaOwner.put(id, u);
            likers.put(id, new HashSet<Long>());
            comments.put(id, new JSONArray());
        }
    }

    /** The shortcode read as a base-64 number (URL-safe alphabet, first char most significant). */
    static long fromCode(String code) {
        long v = 0;
        for (int i = 0; i < code.length(); i++) v = v * 64 + ALPHABET.indexOf(code.charAt(i));
        return v;
    }

    private static StandInServer.Res fail(int code, String message) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("status", "fail");
        o.put("message", message);
        return StandInServer.Res.json(code, o);
    }

    /** {"status":"ok"} with one more field (none when key is null). */
    private static StandInServer.Res ok(String key, Object value) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("status", "ok");
        if (key != null) o.put(key, value);
        return StandInServer.Res.json(200, o);
    }

    private String url(String path) {
        return path.startsWith("http") ? path : base + path;
    }

    synchronized StandInServer.Res handle(String path, StandInServer.Req req) throws JSONException {
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        if (path.equals("accounts/login/") || path.equals("accounts/login")) {
            return login(req.params.get("username"), req.params.get("password"));
        }
        // Every call but login needs a session that login handed out.
        Long me = req.session == null ? null : sessions.get(req.session);
        if (me == null) return fail(403, "login_required");
        if (s.length == 3 && s[0].equals("users") && s[2].equals("usernameinfo")) {
            JSONObject u = byName.get(s[1]);
            if (u == null) return fail(404, "User not found");
            return ok("user", userInfo(u));
        }
        if (s.length >= 3 && (s[0].equals("friendships") || s[0].equals("feed") || s[0].equals("media"))) {
            if (s[0].equals("media")) return mediaCall(me, s, req.params);
            // friendships/<id>/followers, friendships/create/<id>, feed/user/<id>[/story]
            JSONObject u = byPk.get(toLong(s[0].equals("friendships") && !s[1].equals("create") ? s[1] : s[2]));
            if (u == null) return fail(404, "User not found");
            long pk = u.optLong("pk");
            if (s[0].equals("friendships") && s[1].equals("create")) {
                // Follow: the session user joins the target's followers (once).
                if (!followers.get(pk).contains(me)) followers.get(pk).add(me);
                return ok(null, null);
            }
            if (s[0].equals("friendships") && s.length == 3 && s[2].equals("followers")) {
                return followersPage(pk, req.params.get("max_id"));
            }
            if (s[0].equals("feed") && s[1].equals("user")) {
                // A private user's posts and stories are only for its followers (and itself).
                if (u.optBoolean("is_private") && pk != me && !followers.get(pk).contains(me)) {
                    return fail(403, "Not authorized to view user");
                }
                JSONArray items = new JSONArray();
                if (s.length == 3) {
                    JSONArray posts = u.optJSONArray("posts");
                    for (int i = 0; posts != null && i < posts.length(); i++) items.put(media(posts.getJSONObject(i), u, true));
                } else if (s.length == 4 && s[3].equals("story")) {
                    JSONArray stories = u.optJSONArray("stories");
                    for (int i = 0; stories != null && i < stories.length(); i++) {
                        JSONObject st = stories.getJSONObject(i);
                        JSONObject o = new JSONObject();
                        o.put("id", pk + "_" + (i + 1));
                        addUrls(o, st);
                        items.put(o);
                    }
                } else {
                    return fail(404, "Not found");
                }
                return ok("items", items);
            }
        }
        return fail(404, "Not found");
    }

    private StandInServer.Res login(String username, String password) throws JSONException {
        JSONObject u = username == null ? null : byName.get(username);
        if (u == null) return fail(400, "invalid_user");
        if (!u.optString("password").equals(password)) return fail(400, "bad_password");
        // Each login gets its own random token.
        String token = new java.math.BigInteger(128, random).toString(16);
        sessions.put(token, u.optLong("pk"));
        JSONObject o = new JSONObject();
        o.put("status", "ok");
        o.put("logged_in_user", shortUser(u));
        o.put("sessionid", token);
        return StandInServer.Res.json(200, o);
    }

    /** Page of 10 followers from index max_id; next_max_id is the next page's first index or null. */
    private StandInServer.Res followersPage(long pk, String maxId) throws JSONException {
        List<Long> list = followers.get(pk);
        int from = (int) Math.max(0, toLong(maxId));
        JSONArray users = new JSONArray();
        for (int i = from; i < list.size() && i < from + PAGE; i++) users.put(shortUser(byPk.get(list.get(i))));
        JSONObject o = new JSONObject();
        o.put("status", "ok");
        o.put("users", users);
        o.put("next_max_id", from + PAGE < list.size() ? String.valueOf(from + PAGE) : JSONObject.NULL);
        return StandInServer.Res.json(200, o);
    }

    private StandInServer.Res mediaCall(long me, String[] s, Map<String, String> params) throws JSONException {
        String id = s[1];
        JSONObject p = media.get(id);
        if (s.length != 3) return fail(404, "Not found");
        if (p == null) return fail(404, "Media not found");
        if (s[2].equals("info")) {
            return ok("items", new JSONArray().put(media(p, mediaOwner.get(id), true)));
        }
        if (s[2].equals("like")) {
            likers.get(id).add(me); // a user's like counts once
            return ok(null, null);
        }
        if (s[2].equals("comment")) {
            JSONObject c = shortUser(byPk.get(me));
            JSONObject entry = new JSONObject();
            entry.put("pk", c.opt("pk"));
            entry.put("username", c.opt("username"));
            entry.put("text", params.containsKey("comment_text") ? params.get("comment_text") : "");
            comments.get(id).put(entry);
            return ok(null, null);
        }
        return fail(404, "Not found");
    }

    private JSONObject shortUser(JSONObject u) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("pk", u.optLong("pk"));
        o.put("username", u.optString("username"));
        o.put("full_name", u.optString("full_name"));
        o.put("profile_pic_url", url(u.optString("profile_pic")));
        return o;
    }

    private JSONObject userInfo(JSONObject u) throws JSONException {
        long pk = u.optLong("pk");
        JSONObject o = shortUser(u);
        o.put("follower_count", followers.get(pk).size());
        int following = 0;
        for (List<Long> f : followers.values()) if (f.contains(pk)) following++;
        o.put("following_count", following);
        JSONArray posts = u.optJSONArray("posts");
        o.put("media_count", posts == null ? 0 : posts.length());
        o.put("is_private", u.optBoolean("is_private"));
        return o;
    }

    /** image_versions2 always, video_versions for media_type 2. */
    private void addUrls(JSONObject o, JSONObject from) throws JSONException {
        o.put("media_type", from.optInt("media_type", 1));
        JSONObject candidate = new JSONObject();
        candidate.put("url", url(from.optString("image")));
        JSONObject versions = new JSONObject();
        versions.put("candidates", new JSONArray().put(candidate));
        o.put("image_versions2", versions);
        if (from.optInt("media_type", 1) == 2) {
            JSONObject video = new JSONObject();
            video.put("url", url(from.optString("video")));
            o.put("video_versions", new JSONArray().put(video));
        }
    }

    private JSONObject media(JSONObject p, JSONObject owner, boolean withCaption) throws JSONException {
        long id = fromCode(p.optString("code"));
        JSONObject o = new JSONObject();
        o.put("id", String.valueOf(id));
        o.put("pk", id);
        o.put("code", p.optString("code"));
        addUrls(o, p);
        JSONArray children = p.optJSONArray("carousel");
        if (p.optInt("media_type") == 8 && children != null) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < children.length(); i++) list.put(media(children.getJSONObject(i), owner, false));
            o.put("carousel_media", list);
        }
        if (withCaption) {
            if (p.has("caption")) {
                JSONObject caption = new JSONObject();
                caption.put("text", p.optString("caption"));
                o.put("caption", caption);
            } else {
                o.put("caption", JSONObject.NULL);
            }
        }
        Set<Long> likes = likers.get(String.valueOf(id));
        JSONArray cs = comments.get(String.valueOf(id));
        o.put("like_count", p.optInt("likes") + (likes == null ? 0 : likes.size()));
        o.put("comment_count", cs == null ? 0 : cs.length());
        o.put("user", shortUser(owner));
        return o;
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }

    // ---- for AppBackend ----

    /** The social user with that pk (for the backend's seeded orders), or null. */
    synchronized JSONObject user(long pk) {
        return byPk.get(pk);
    }

    synchronized String mediaUrl(String path) {
        return url(path);
    }
}
