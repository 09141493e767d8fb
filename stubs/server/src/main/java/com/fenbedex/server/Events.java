// Stand-in for the Fenbedex backend (not available): what each socket event the app emits does, answered from the Store.
package com.fenbedex.server;

import com.fenbedex.server.Store.Club;
import com.fenbedex.server.Store.Message;
import com.fenbedex.server.Store.Post;
import com.fenbedex.server.Store.User;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

/** One method per domain; each returns the reply fields (Main adds "success":"OK") or throws a Fail code. */
final class Events {
    interface Push {
        void push(int userId, String event, JSONObject data);
    }

    /** Every event name of the app's api/request classes. */
    static final String[] NAMES = {"LOGOUT", "DELETE_ACCOUNT", "GET_VERSION", "CHECK_POLICY", "SET_PROFILE",
            "GET_DIABETE_TYPES", "GET_PRODUCTS", "GET_USER_DATA", "UPDATE_PROFILE", "UPDATE_PREFERENCE",
            "UPDATE_OBJECTIVES", "GET_USER_RECOMMENDATION", "UPDATE_LOCATION", "UPDATE_PUSH_TOKEN",
            "GET_COLLECTED_DATA", "ADD_MANY_RECORDS", "UPDATE_RECORD", "DELETE_RECORD", "ADD_PRODUCT", "DELETE_DEVICE",
            "GET_POSTS", "ADD_POST", "LIKE_POST", "UNLIKE_POST", "REPORT_POST", "DELETE_POST", "GET_COMMENTS",
            "COMMENT_POST", "GET_CLUBS", "GET_CLUB_FEED", "ADD_CLUB", "UPDATE_CLUB", "DELETE_CLUB", "JOIN_CLUB",
            "LEAVE_CLUB", "ADD_CLUB_POST", "GET_FRIENDS", "GET_FRIENDSHIP_REQUESTS", "REQUEST_FRIEND",
            "ACCEPT_FRIENDSHIP_REQUEST", "DECLINE_FRIENDSHIP_REQUEST", "CANCEL_FRIENDSHIP_REQUEST", "UNFRIEND",
            "SEARCH_FRIENDS", "GET_FRIEND_DETAILS", "GET_PEOPLE_AROUND", "GET_CONTACTS", "GET_CONVERSATION",
            "ADD_MESSAGE", "INVITE_DOCTOR", "GET_USER_PROGRAMS", "GET_MISSION_URL"};

    private final Store s;
    private final Push push;

    Events(Store store, Push push) {
        this.s = store;
        this.push = push;
    }

    JSONObject handle(String event, String token, JSONObject b, String base) {
        User u = s.userOf(token);
        // Before CHECK_POLICY and SET_PROFILE, the startup chain stops at GET_USER_DATA; the set-up calls work.
        switch (event) {
            case "GET_VERSION", "GET_DIABETE_TYPES", "GET_PRODUCTS", "GET_CONTACTS", "GET_COLLECTED_DATA",
                    "GET_USER_RECOMMENDATION", "GET_USER_PROGRAMS", "CHECK_POLICY", "SET_PROFILE",
                    "UPDATE_PUSH_TOKEN", "LOGOUT", "DELETE_ACCOUNT" -> { }
            default -> {
                if (s.needsSetup(u)) throw new Fail("NEED_ACCOUNT_SETUP");
            }
        }
        if (event.endsWith("RECORD") || event.endsWith("RECORDS") || event.equals("GET_COLLECTED_DATA"))
            return records(event, u, b, base);
        if (event.contains("POST") || event.contains("COMMENT") || event.contains("CLUB"))
            return social(event, u, b, base);
        if (event.contains("FRIEND") || event.equals("GET_PEOPLE_AROUND")) return friends(event, u, b, base);
        if (event.equals("GET_CONTACTS") || event.contains("MESSAGE") || event.contains("CONVERSATION")
                || event.equals("INVITE_DOCTOR")) return careTeam(event, u, b, base);
        return account(event, token, u, b, base);
    }

    // ---------------------------------------------------------------- session, setup, profile, devices, academy

    private JSONObject account(String event, String token, User u, JSONObject b, String base) {
        JSONObject r = new JSONObject();
        switch (event) {
            case "LOGOUT" -> s.tokens.remove(token);
            case "DELETE_ACCOUNT" -> s.delete(u);
            case "GET_VERSION" -> r.put("version", s.seed.getString("version"));
            case "CHECK_POLICY" -> {
                u.policy = true;
                if (b.has("promo_policy")) u.promoPolicy = b.getBoolean("promo_policy");
            }
            case "SET_PROFILE", "UPDATE_PROFILE", "UPDATE_LOCATION" -> {
                if (event.equals("UPDATE_LOCATION")) {
                    u.lat = b.getDouble("pos_lat");
                    u.lng = b.getDouble("pos_long");
                } else {
                    s.writeProfile(u, b);
                }
                r.put("profile", s.profileJson(u, base));
            }
            case "GET_DIABETE_TYPES" -> r.put("diabete_types", s.seed.getJSONArray("diabete_types"));
            case "GET_PRODUCTS" -> r.put("brands", s.brands(b.optString("product_type"), base));
            case "GET_USER_DATA" -> {
                JSONArray clubs = new JSONArray();
                for (Club c : s.clubs.values()) if (c.members.contains(u.id)) clubs.put(s.clubJson(c, u, base));
                r.put("profile", s.profileJson(u, base)).put("my_clubs", clubs)
                        .put("preference", u.preference == null ? JSONObject.NULL : u.preference)
                        .put("objectives", u.objectives).put("devices", s.devices(u));
            }
            case "UPDATE_PREFERENCE" -> {
                String text = b.getString("preference");
                new JSONObject(text);   // must be a JSON object's text
                u.preference = text;
                r.put("preference", text);
            }
            case "UPDATE_OBJECTIVES" -> {
                for (String k : b.keySet())
                    if (u.objectives.has(k)) u.objectives.put(k, Store.number(b.get(k)));
                r.put("objectives", u.objectives);
            }
            case "GET_USER_RECOMMENDATION" ->
                    r.put("recommendation", u.recommendation == null ? JSONObject.NULL : u.recommendation);
            case "UPDATE_PUSH_TOKEN" -> {
                // No pushes go out from here: the token is kept and logged.
                if (b.has("token") && u.pushTokens.add(b.getString("token")))
                    Main.log("push token for " + u.email + ": " + b.getString("token"));
            }
            case "ADD_PRODUCT" -> {
                int productId = b.getInt("product_id");
                if (s.product(productId) == null) throw new Fail("UNKNOWN_PRODUCT");
                String serial = b.getString("serial_number");
                u.devices.put(serial, new JSONObject().put("serial_number", serial).put("product_id", productId)
                        .put("device_type", b.getString("device_type"))
                        .put("sticker_color", b.has("sticker_color") ? b.get("sticker_color") : JSONObject.NULL));
                r.put("devices", s.devices(u));
            }
            case "DELETE_DEVICE" -> {
                u.devices.remove(b.getString("serial_number"));
                r.put("devices", s.devices(u));
            }
            case "GET_USER_PROGRAMS" -> r.put("data", s.programsJson(u, base));
            case "GET_MISSION_URL" -> {
                int id = b.getInt("user_mission_id");
                for (JSONObject p : u.programs)
                    for (Object m : p.getJSONArray("missions"))
                        if (((JSONObject) m).getInt("user_mission_id") == id) {
                            ((JSONObject) m).put("opened_at", Store.now());
                            return r.put("url", Store.url(((JSONObject) m).getString("url"), base));
                        }
                throw new Fail("MISSION_NOT_FOUND");
            }
            default -> throw new Fail("UNKNOWN_EVENT");
        }
        return r;
    }

    // ---------------------------------------------------------------- records

    /** The keys UPDATE_RECORD carries: absent ones are cleared (the editor sends a complete set). */
    private static final String[] EDITABLE = {"glycemia", "product_glycemia_id", "fast_insulin",
            "product_fast_insulin_id", "slow_insulin", "product_slow_insulin_id", "carbs", "meal_description",
            "activity_step", "activity_minute", "weight", "bmi"};

    private JSONObject records(String event, User u, JSONObject b, String base) {
        JSONObject r = new JSONObject();
        switch (event) {
            case "GET_COLLECTED_DATA" -> {
                JSONArray list = new JSONArray();
                for (JSONObject rec : s.recordsBetween(u, Store.time(b.getString("start_time")),
                        Store.time(b.getString("end_time")))) list.put(Store.recordJson(rec, base));
                r.put("collected_data", list);
            }
            case "ADD_MANY_RECORDS" -> {
                JSONArray created = new JSONArray();
                List<JSONObject> batch = new ArrayList<>();
                for (Object o : b.getJSONArray("records")) {
                    JSONObject in = (JSONObject) o, rec = new JSONObject();
                    if (!in.has("recorded_at")) throw new Fail("MISSING_PARAM");
                    Store.time(in.getString("recorded_at"));
                    for (String k : Store.RECORD_KEYS) if (in.has(k)) rec.put(k, in.get(k));
                    rec.put("id", s.newId()).put("pictures", s.savePictures(in.optJSONArray("pictures")));
                    batch.add(rec);
                }
                for (JSONObject rec : batch) {
                    u.records.add(rec);
                    created.put(Store.recordJson(rec, base));
                }
                r.put("collected_data", created);
            }
            case "UPDATE_RECORD" -> {
                JSONObject rec = s.record(u, b.getInt("record_id"));
                Store.time(b.getString("recorded_at"));
                rec.put("recorded_at", b.getString("recorded_at"));
                for (String k : EDITABLE) {
                    if (b.has(k)) rec.put(k, b.get(k));
                    else rec.remove(k);
                }
                rec.put("pictures", s.savePictures(b.optJSONArray("pictures")));
                r.put("record", Store.recordJson(rec, base));
            }
            case "DELETE_RECORD" -> u.records.remove(s.record(u, b.getInt("record_id")));
            default -> throw new Fail("UNKNOWN_EVENT");
        }
        return r;
    }

    // ---------------------------------------------------------------- posts, comments, clubs

    private JSONObject social(String event, User u, JSONObject b, String base) {
        JSONObject r = new JSONObject();
        switch (event) {
            case "GET_POSTS" -> {
                List<Post> visible = new ArrayList<>();
                for (Post p : s.posts)
                    if (p.club == null || s.clubs.get(p.club).members.contains(u.id)) visible.add(p);
                r.put("posts", s.postsJson(visible, u, base));
            }
            case "ADD_POST", "ADD_CLUB_POST" -> {
                Post p = new Post();
                if (event.equals("ADD_CLUB_POST")) {
                    Club c = s.club(b.getInt("club_id"));
                    if (!c.members.contains(u.id)) throw new Fail("NOT_A_MEMBER");
                    p.club = c.id;
                }
                p.type = b.optString("post_type");
                switch (p.type) {
                    case "text" -> p.message = nonEmpty(b.optString("message"));
                    case "glycemia" -> p.glycemia = b.getDouble("glycemia");
                    case "picture" -> {
                        p.picture = s.saveFile(b.getString("picture_base64"));
                        p.message = b.optString("message", null);
                    }
                    default -> throw new Fail("MISSING_PARAM");
                }
                p.id = s.newId();
                p.author = u.id;
                s.posts.add(p);
                r.put("post", s.postJson(p, u, base));
            }
            case "LIKE_POST" -> s.post(b.getInt("post_id")).likes.add(u.id);
            case "UNLIKE_POST" -> s.post(b.getInt("post_id")).likes.remove(u.id);
            case "REPORT_POST" -> s.post(b.getInt("post_id")).reports
                    .add(new JSONObject().put("user_id", u.id).put("created_at", Store.now()));
            case "DELETE_POST" -> {
                Post p = s.post(b.getInt("post_id"));
                if (p.author != u.id) throw new Fail("NOT_ALLOWED");
                s.posts.remove(p);
            }
            case "GET_COMMENTS" -> {
                JSONArray list = new JSONArray();
                for (JSONObject c : s.post(b.getInt("post_id")).comments)
                    list.put(new JSONObject().put("message", c.getString("message"))
                            .put("created_at", c.getString("created_at"))
                            .put("user", s.userJson(s.users.get(c.getInt("user_id")), base)));
                r.put("comments", list);
            }
            case "COMMENT_POST" -> s.post(b.getInt("post_id")).comments.add(new JSONObject().put("user_id", u.id)
                    .put("message", nonEmpty(b.optString("message"))).put("created_at", Store.now()));
            case "GET_CLUBS" -> {
                JSONArray list = new JSONArray();
                List<Club> newestFirst = new ArrayList<>(s.clubs.values());
                Collections.reverse(newestFirst);
                for (Club c : newestFirst) list.put(s.clubJson(c, u, base));
                r.put("clubs", list);
            }
            case "GET_CLUB_FEED" -> {
                Club c = s.club(b.getInt("club_id"));
                List<Post> feed = new ArrayList<>();
                for (Post p : s.posts) if (Integer.valueOf(c.id).equals(p.club)) feed.add(p);
                JSONArray members = new JSONArray();
                for (int id : c.members) members.put(s.userJson(s.users.get(id), base));
                r.put("feed", s.postsJson(feed, u, base)).put("members", members);
            }
            case "ADD_CLUB", "UPDATE_CLUB" -> {
                Club c;
                if (event.equals("ADD_CLUB")) {
                    c = new Club();
                    c.id = s.newId();
                    c.owner = u.id;
                    c.members.add(u.id);
                } else {
                    c = s.club(b.getInt("club_id"));
                    if (c.owner != u.id) throw new Fail("NOT_ALLOWED");
                }
                c.name = nonEmpty(b.optString("name"));
                c.description = b.optString("description");
                c.city = b.optString("city");
                c.country = b.optString("country");
                c.categories = s.categories(b.optJSONArray("categories"));
                if (b.has("logo_base64")) c.logo = s.saveFile(b.getString("logo_base64"));
                else if (b.has("url_logo")) c.logo = b.getString("url_logo");
                if (b.has("cover_base64")) c.cover = s.saveFile(b.getString("cover_base64"));
                else if (b.has("url_cover")) c.cover = b.getString("url_cover");
                s.clubs.put(c.id, c);
                r.put("club", s.clubJson(c, u, base));
            }
            case "DELETE_CLUB" -> {
                Club c = s.club(b.getInt("club_id"));
                if (c.owner != u.id) throw new Fail("NOT_ALLOWED");
                s.clubs.remove(c.id);
                s.posts.removeIf(p -> Integer.valueOf(c.id).equals(p.club));
            }
            case "JOIN_CLUB" -> s.club(b.getInt("club_id")).members.add(u.id);
            case "LEAVE_CLUB" -> {
                Club c = s.club(b.getInt("club_id"));
                if (c.owner == u.id) throw new Fail("OWNER_CANNOT_LEAVE");
                c.members.remove(u.id);
            }
            default -> throw new Fail("UNKNOWN_EVENT");
        }
        return r;
    }

    private static String nonEmpty(String text) {
        if (text == null || text.isEmpty()) throw new Fail("MISSING_PARAM");
        return text;
    }

    // ---------------------------------------------------------------- friends, people around

    private JSONObject friends(String event, User u, JSONObject b, String base) {
        JSONObject r = new JSONObject();
        User other = b.has("user_id") ? s.user(b.getInt("user_id")) : null;
        if (b.has("user_id") && (other == null || other.pro || other.profile == null || other == u))
            throw new Fail("UNKNOWN_USER");
        switch (event) {
            case "GET_FRIENDS" -> r.put("requests_sent", usersJson(u.requestsSent, base))
                    .put("friends", usersJson(u.friends, base));
            case "GET_FRIENDSHIP_REQUESTS" -> {
                List<Integer> from = new ArrayList<>();
                for (User o : s.people()) if (o.requestsSent.contains(u.id)) from.add(o.id);
                r.put("friendship_requests", usersJson(from, base));
            }
            case "REQUEST_FRIEND" -> {
                if (u.friends.contains(other.id)) throw new Fail("ALREADY_FRIENDS");
                if (u.requestsSent.contains(other.id)) throw new Fail("REQUEST_ALREADY_SENT");
                if (other.requestsSent.remove(u.id)) befriend(u, other);   // both asked: friends
                else u.requestsSent.add(other.id);
            }
            case "ACCEPT_FRIENDSHIP_REQUEST" -> {
                if (!other.requestsSent.remove(u.id)) throw new Fail("NO_REQUEST");
                befriend(u, other);
            }
            case "DECLINE_FRIENDSHIP_REQUEST" -> {
                if (!other.requestsSent.remove(u.id)) throw new Fail("NO_REQUEST");
            }
            case "CANCEL_FRIENDSHIP_REQUEST" -> {
                if (!u.requestsSent.remove(other.id)) throw new Fail("NO_REQUEST");
            }
            case "UNFRIEND" -> {
                if (!u.friends.remove(other.id)) throw new Fail("NOT_FRIENDS");
                other.friends.remove(u.id);
            }
            case "SEARCH_FRIENDS" -> {
                String chunk = b.optString("chunk").trim().toLowerCase(Locale.ROOT);
                List<Integer> found = new ArrayList<>();
                for (User o : s.people()) {
                    String names = (o.profile.getString("firstname") + " " + o.profile.getString("lastname") + " "
                            + o.profile.optString("nickname")).toLowerCase(Locale.ROOT);
                    if (o != u && !chunk.isEmpty() && names.contains(chunk)) found.add(o.id);
                }
                r.put("users", usersJson(found, base));
            }
            case "GET_FRIEND_DETAILS" -> {
                List<JSONObject> recent = s.lastDays(other, 15);
                r.put("details", new JSONObject().put("is_friend", u.friends.contains(other.id))
                        .put("avg_activity_minutes_last_15_days",
                                round(Store.mean(recent, x -> x.getDouble("activity_minute"), "activity_minute")))
                        .put("avg_carbs_last_15_days", round(Store.mean(recent, x -> x.getDouble("carbs"), "carbs")))
                        .put("avg_glycemia_last_15_days",
                                round(Store.mean(recent, Store::glucose, "glycemia", "glycemia_cgm")))
                        .put("avg_injection_last_15_days", round(Store.mean(recent,
                                x -> x.optDouble("fast_insulin", 0) + x.optDouble("slow_insulin", 0),
                                "fast_insulin", "slow_insulin"))));
            }
            case "GET_PEOPLE_AROUND" -> {
                double lat = b.getDouble("pos_lat"), lng = b.getDouble("pos_long");
                JSONArray list = new JSONArray();
                for (User o : s.people())
                    if (o != u && o.lat != null && km(lat, lng, o.lat, o.lng) <= 50) list.put(s.personJson(o, base));
                r.put("users", list);
            }
            default -> throw new Fail("UNKNOWN_EVENT");
        }
        return r;
    }

    private static void befriend(User a, User b) {
        a.requestsSent.remove(b.id);
        b.requestsSent.remove(a.id);
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    private JSONArray usersJson(Iterable<Integer> ids, String base) {
        JSONArray list = new JSONArray();
        for (int id : ids) {
            User o = s.user(id);
            if (o != null && o.profile != null) list.put(s.userJson(o, base));
        }
        return list;
    }

    private static int round(Double value) {
        return value == null ? 0 : (int) Math.round(value);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------- care team

    private JSONObject careTeam(String event, User u, JSONObject b, String base) {
        JSONObject r = new JSONObject();
        switch (event) {
            case "GET_CONTACTS" -> {
                JSONArray list = new JSONArray();
                for (int id : u.contacts) {
                    User c = s.user(id);
                    if (c != null) list.put(s.conversationJson(u, c, base));
                }
                r.put("contacts", list);
            }
            case "GET_CONVERSATION" -> {
                int contact = b.getInt("contact_id");
                JSONArray list = new JSONArray();
                for (Message m : s.messages)
                    if ((m.from == u.id && m.to == contact) || (m.from == contact && m.to == u.id))
                        list.put(s.messageJson(m, u.id, base));
                u.unreadFrom.remove(contact);
                r.put("messages", list);
            }
            case "ADD_MESSAGE" -> {
                User to = s.user(b.getInt("contact_id"));
                if (to == null || !u.contacts.contains(to.id)) throw new Fail("NOT_A_CONTACT");
                Message m = new Message();
                m.id = s.newId();
                m.from = u.id;
                m.to = to.id;
                m.text = nonEmpty(b.optString("message"));
                s.messages.add(m);
                to.unreadFrom.add(u.id);
                push.push(to.id, "NEW_MESSAGE", s.messageJson(m, to.id, base));
                r = s.messageJson(m, u.id, base);   // the message itself, at the top level
            }
            case "INVITE_DOCTOR" -> {
                String email = Store.normEmail(b.optString("email")), code = b.optString("id_code").trim();
                if (email.isEmpty() && code.isEmpty()) throw new Fail("WRONG_INPUT");
                if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("WRONG_MAIL");
                User pro = null;
                for (User o : s.users.values())
                    if (!o.deleted && o.pro && ((!email.isEmpty() && email.equals(o.email))
                            || (!code.isEmpty() && code.equalsIgnoreCase(o.idCode)))) pro = o;
                if (pro == null && email.isEmpty()) throw new Fail("WRONG_INPUT");   // no professional has that code
                for (JSONObject inv : u.invitations)
                    if ((!email.isEmpty() && email.equals(inv.optString("email")))
                            || (!code.isEmpty() && code.equalsIgnoreCase(inv.optString("id_code")))
                            || (pro != null && pro.id == inv.optInt("pro_id", -1)))
                        throw new Fail("REQUEST_ALREADY_SENT");
                if (pro != null && u.contacts.contains(pro.id)) throw new Fail("REQUEST_ALREADY_SENT");
                JSONObject inv = new JSONObject().put("email", email).put("id_code", code)
                        .put("language", b.optString("language")).put("created_at", Store.now());
                // The professional's side is not in this app: a known professional accepts at once.
                if (pro != null) {
                    inv.put("pro_id", pro.id).put("status", "accepted");
                    Store.link(u, pro);
                } else {
                    inv.put("status", "pending");
                }
                u.invitations.add(inv);
            }
            default -> throw new Fail("UNKNOWN_EVENT");
        }
        return r;
    }
}
