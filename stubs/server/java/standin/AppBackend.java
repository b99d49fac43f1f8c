/*
 * Stand-in for the app's own backend (part of StandInServer): the *.php endpoints under
 * Application.baseUrl — accounts and their two coin balances, gift codes, coin transfers, orders
 * (add, list, next to do, done), messages and the shop list.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AppBackend {

    private static final String[] ORDER_LIST_FIELDS = {"ID", "part", "pic_user", "username_user", "link_post", "text_post", "darkhasti", "daryafti", "status"};
    private static final String[] ORDER_TODO_FIELDS = {"ID", "part", "id_user", "username_user", "pic_user", "id_post", "link_post", "text_post", "comments"};

    final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final JSONObject gifts;
    private final Map<String, Set<String>> giftUsedBy = new HashMap<>(); // code -> user ids
    private final JSONArray messages;
    private final JSONArray shop;
    final List<JSONObject> orders = new ArrayList<>();
    final Map<String, Set<String>> doneBy = new HashMap<>();     // order ID -> user ids
    private final SecureRandom random = new SecureRandom();

    AppBackend(JSONObject data, SocialApi social) throws JSONException {
        JSONArray us = data.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) users.put(us.getJSONObject(i).optString("id"), us.getJSONObject(i));
        gifts = data.getJSONObject("gifts");
        messages = data.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) messages.getJSONObject(i).put("ID", String.valueOf(i + 1));
        shop = data.getJSONArray("shop");
        for (int i = 0; i < shop.length(); i++) shop.getJSONObject(i).put("ID", String.valueOf(i + 1));
        // Seeded orders name their target user (and post by shortcode); the rest is filled in here.
        JSONArray os = data.getJSONArray("orders");
        for (int i = 0; i < os.length(); i++) {
            JSONObject o = os.getJSONObject(i);
            JSONObject target = social.user(Long.parseLong(o.optString("id_user")));
            o.put("ID", String.valueOf(i + 1));
            o.put("username_user", target.optString("username"));
            o.put("name_user", o.optString("part").equals("0") ? target.optString("full_name") : "");
            o.put("pic_user", social.mediaUrl(target.optString("profile_pic")));
            String code = o.optString("code");
            o.remove("code");
            o.put("id_post", code.isEmpty() ? "" : String.valueOf(SocialApi.fromCode(code)));
            // link_post is the post's picture, as the app's order pages send it.
            String picture = "";
            JSONArray posts = target.optJSONArray("posts");
            for (int k = 0; posts != null && k < posts.length(); k++) {
                if (posts.getJSONObject(k).optString("code").equals(code)) picture = social.mediaUrl(posts.getJSONObject(k).optString("image"));
            }
            o.put("link_post", picture);
            if (!o.has("text_post")) o.put("text_post", "");
            if (!o.has("comments")) o.put("comments", "");
            orders.add(o);
            doneBy.put(o.optString("ID"), new HashSet<String>());
        }
    }

    synchronized StandInServer.Res handle(String name, Map<String, String> p) throws JSONException {
        if (name.equals("get_profile.php")) return getProfile(p.get("id"), p.get("username"));
        if (name.equals("gift_get.php")) return StandInServer.Res.text(200, giftGet(p.get("id"), p.get("key")));
        if (name.equals("trans_coin.php")) return StandInServer.Res.text(200, transCoin(p.get("me"), p.get("Hash"), p.get("he"), p.get("coin"), p.get("model")));
        if (name.equals("add_sefaresh.php")) return StandInServer.Res.text(200, addSefaresh(p));
        if (name.equals("get_shop.php")) return StandInServer.Res.json(200, shop);
        if (name.equals("get_messages.php")) return StandInServer.Res.json(200, messages);
        if (name.equals("get_sefaresh.php")) {
            // The user's own orders, oldest first.
            JSONArray list = new JSONArray();
            for (JSONObject o : orders) if (o.optString("id_user_req").equals(p.get("id"))) list.put(pick(o, ORDER_LIST_FIELDS));
            return StandInServer.Res.json(200, list);
        }
        if (name.equals("get_order.php")) {
            // The lowest-ID running order of that part, placed by someone else, not yet done by this
            // user and not among the optional "skip" IDs (comma-separated).
            String id = p.get("id"), skip = "," + (p.containsKey("skip") ? p.get("skip") : "") + ",";
            for (JSONObject o : orders) {
                if (o.optString("status").equals("0") && o.optString("part").equals(p.get("part")) && !skip.contains("," + o.optString("ID") + ",")
                        && !o.optString("id_user_req").equals(id) && !doneBy.get(o.optString("ID")).contains(id)) {
                    return StandInServer.Res.json(200, pick(o, ORDER_TODO_FIELDS));
                }
            }
            return StandInServer.Res.text(200, "empty");
        }
        if (name.equals("do_order.php")) return StandInServer.Res.text(200, doOrder(p.get("id"), p.get("order")));
        return StandInServer.Res.text(404, "not found");
    }

    /** An account; an unknown id is registered with 0/0 coins and a new hash. */
    private JSONObject user(String id, String username) throws JSONException {
        JSONObject u = users.get(id);
        if (u == null) {
            u = new JSONObject();
            u.put("id", id);
            u.put("username", username == null ? "" : username);
            u.put("coin_follow", "0");
            u.put("coin_other", "0");
            u.put("hash", "h-" + new BigInteger(64, random).toString(16));
            users.put(id, u);
        } else if (u.optString("username").isEmpty() && username != null) {
            u.put("username", username);
        }
        return u;
    }

    /** Part / model "0" is the follow-coin balance, anything else the other-coin balance. */
    private static String kind(String partOrModel) {
        return "0".equals(partOrModel) ? "coin_follow" : "coin_other";
    }

    private static void addCoins(JSONObject u, String kind, int amount) throws JSONException {
        u.put(kind, String.valueOf(toInt(u.optString(kind)) + amount));
    }

    private StandInServer.Res getProfile(String id, String username) throws JSONException {
        JSONObject u = user(id, username);
        JSONObject o = new JSONObject();
        o.put("coin_follow", u.optString("coin_follow"));
        o.put("coin_other", u.optString("coin_other"));
        o.put("hash", u.optString("hash"));
        o.put("message_count", String.valueOf(messages.length()));
        return StandInServer.Res.json(200, o);
    }

    private String giftGet(String id, String key) throws JSONException {
        // null: no such code; masraf: this user used it before; else credit the code's coins once.
        JSONObject gift = key == null ? null : gifts.optJSONObject(key);
        if (gift == null) return "null";
        if (!giftUsedBy.containsKey(key)) giftUsedBy.put(key, new HashSet<String>());
        if (giftUsedBy.get(key).contains(id)) return "masraf";
        giftUsedBy.get(key).add(id);
        JSONObject u = user(id, null);
        addCoins(u, "coin_follow", gift.optInt("follow"));
        addCoins(u, "coin_other", gift.optInt("other"));
        return gift.optInt("follow") + " follow coins and " + gift.optInt("other") + " other coins added to your account";
    }

    private String transCoin(String me, String hash, String he, String coin, String model) throws JSONException {
        JSONObject from = users.get(me);
        // no: the sender's hash does not match; block: the sender is blocked.
        if (from == null || !from.optString("hash").equals(hash)) return "no";
        if (from.optBoolean("blocked")) return "block";
        // no_user: no account has that username.
        JSONObject to = null;
        for (JSONObject u : users.values()) if (u.optString("username").equals(he)) to = u;
        if (to == null) return "no_user";
        // min_coin: under 100 coins; no_seke: the balance cannot pay coin + 10 (the fee).
        int amount = toInt(coin);
        if (amount < 100) return "min_coin";
        String kind = kind(model);
        if (toInt(from.optString(kind)) < amount + 10) return "no_seke";
        addCoins(from, kind, -(amount + 10));
        addCoins(to, kind, amount);
        return "ok";
    }

    private String addSefaresh(Map<String, String> p) throws JSONException {
        String req = p.get("id_user_req"), part = p.get("part");
        int darkhasti = toInt(p.get("darkhasti"));
        // no: a malformed order (no requester, part not 0/1/2, amount not a positive number).
        if (req == null || req.isEmpty() || !("0".equals(part) || "1".equals(part) || "2".equals(part)) || darkhasti <= 0) return "no";
        JSONObject u = user(req, null);
        // block: the requesting user is blocked.
        if (u.optBoolean("blocked")) return "block";
        // no_coin: the balance of the kind (part 0 follow coins, else other coins) < 2 x darkhasti.
        String kind = kind(part);
        if (toInt(u.optString(kind)) < 2 * darkhasti) return "no_coin";
        // exist: a running order of this part for the same target (user for part 0, post otherwise), from anyone.
        String targetField = part.equals("0") ? "id_user" : "id_post";
        String target = p.containsKey(targetField) ? p.get(targetField) : "";
        int running = 0;
        for (JSONObject o : orders) {
            if (!o.optString("status").equals("0") || !o.optString("part").equals(part)) continue;
            if (o.optString(targetField).equals(target)) return "exist";
            if (o.optString("id_user_req").equals(req)) running++;
        }
        // old: the requesting user already has 3 running orders of this part.
        if (running >= 3) return "old";
        // ok: record the order (next ID, running, nothing received yet) and take 2 x darkhasti.
        int next = 0;
        for (JSONObject o : orders) next = Math.max(next, toInt(o.optString("ID")));
        JSONObject o = new JSONObject();
        o.put("ID", String.valueOf(next + 1));
        for (String f : new String[]{"id_user_req", "id_user", "username_user", "name_user", "pic_user", "id_post", "link_post", "text_post", "comments", "part"}) {
            o.put(f, p.containsKey(f) ? p.get(f) : "");
        }
        o.put("darkhasti", String.valueOf(darkhasti));
        o.put("daryafti", "0");
        o.put("status", "0");
        orders.add(o);
        doneBy.put(o.optString("ID"), new HashSet<String>());
        addCoins(u, kind, -2 * darkhasti);
        return "ok";
    }

    private String doOrder(String id, String orderId) throws JSONException {
        // no: unknown order, not running, or already done by this user.
        JSONObject o = null;
        for (JSONObject x : orders) if (x.optString("ID").equals(orderId)) o = x;
        if (o == null || !o.optString("status").equals("0") || doneBy.get(orderId).contains(id)) return "no";
        // ok: one more received, done ("1") when it reaches darkhasti, 1 coin of the kind to the doer.
        doneBy.get(orderId).add(id);
        int daryafti = toInt(o.optString("daryafti")) + 1;
        o.put("daryafti", String.valueOf(daryafti));
        if (daryafti >= toInt(o.optString("darkhasti"))) o.put("status", "1");
        addCoins(user(id, null), kind(o.optString("part")), 1);
        return "ok";
    }

    private static JSONObject pick(JSONObject o, String[] fields) throws JSONException {
        JSONObject r = new JSONObject();
        for (String f : fields) r.put(f, o.optString(f));
        return r;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
