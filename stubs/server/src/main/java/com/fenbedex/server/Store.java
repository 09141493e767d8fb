// Stand-in for the Fenbedex backend (not available): the data it keeps in memory, seeded from seed.json, and the reply shapes the app's parsers read.
package com.fenbedex.server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;
import org.json.JSONArray;
import org.json.JSONObject;

/** All state lives here; callers hold the Store's monitor while they use it. */
final class Store {
    static final class User {
        int id;
        String email = "";
        boolean pro;
        String idCode;                 // a professional's ID code (INVITE_DOCTOR id_code)
        String createdAt = now();
        JSONObject profile;            // S-Profile keys as stored; null until SET_PROFILE
        boolean policy;                // CHECK_POLICY done
        Boolean promoPolicy;
        String preference;             // JSON text of UPDATE_PREFERENCE, or null
        JSONObject objectives;
        JSONObject recommendation;     // {pump_settings, injection_range}, written by the care team
        Double lat, lng;
        boolean deleted;
        final Set<String> pushTokens = new LinkedHashSet<>();
        final Map<String, JSONObject> devices = new LinkedHashMap<>();   // serial_number -> device
        final List<JSONObject> records = new ArrayList<>();
        final Set<Integer> friends = new LinkedHashSet<>(), requestsSent = new LinkedHashSet<>();
        final Set<Integer> contacts = new LinkedHashSet<>(), unreadFrom = new HashSet<>();
        final List<JSONObject> invitations = new ArrayList<>();
        final List<JSONObject> programs = new ArrayList<>();
        JSONObject ypsomed;            // {country, email, sync}
    }

    static final class Post {
        int id, author;
        Integer club;
        String type, message, picture, createdAt = now();
        Double glycemia;
        final Set<Integer> likes = new LinkedHashSet<>();
        final List<JSONObject> comments = new ArrayList<>();   // {user_id, message, created_at}
        final List<JSONObject> reports = new ArrayList<>();
    }

    static final class Club {
        int id, owner;
        String name, description, city, country, logo, cover;
        List<String> categories = new ArrayList<>();
        final Set<Integer> members = new LinkedHashSet<>();
    }

    static final class Message {
        int id, from, to;
        String type = "TEXT", text, url, createdAt = now();
    }

    final JSONObject seed;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> byEmail = new HashMap<>(), byIdentity = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();                  // session token -> user id
    final Map<String, String[]> codes = new HashMap<>();                  // email -> {code, expiry}
    final List<Post> posts = new ArrayList<>();
    final Map<Integer, Club> clubs = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();                    // "/files/..." -> PNG
    private int nextId = 1000;
    private final SecureRandom random = new SecureRandom();

    Store(InputStream seedJson) {
        try (seedJson) {
            seed = new JSONObject(new String(seedJson.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
        loadSeed();
    }

    // ---------------------------------------------------------------- ids, time, files

    int newId() {
        return nextId++;
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    /** ISO-8601 with offset or Z, as the app's AppUtils.toIsoString writes them. */
    static Instant time(String iso) {
        try {
            return OffsetDateTime.parse(iso).toInstant();
        } catch (Exception e) {
            throw new Fail("WRONG_INPUT");
        }
    }

    /** Stores a base64 PNG and returns the path it is served at. */
    String saveFile(String base64) {
        String path = "/files/" + newId() + ".png";
        try {
            files.put(path, Base64.getDecoder().decode(base64));
        } catch (IllegalArgumentException e) {
            throw new Fail("WRONG_INPUT");
        }
        return path;
    }

    /** Paths of this server become absolute URLs of the host the app reached; other values stay. */
    static String url(String path, String base) {
        return path == null ? "" : path.startsWith("/") ? base + path : path;
    }

    String newToken(int userId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), userId);
        return sb.toString();
    }

    // ---------------------------------------------------------------- accounts

    Integer userIdOf(String token) {
        synchronized (this) {
            return token == null ? null : tokens.get(token);
        }
    }

    /** null when the token opens a session; otherwise the code the app reacts to. */
    String tokenError(String token) {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null) return "WRONG_TOKEN";
        User u = users.get(id);
        return u == null || u.deleted ? "USER_NOT_FOUND" : null;
    }

    User userOf(String token) {
        String error = tokenError(token);
        if (error != null) throw new Fail(error);
        return users.get(tokens.get(token));
    }

    User user(int id) {
        User u = users.get(id);
        return u == null || u.deleted ? null : u;
    }

    static String normEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    /** Finds or creates the patient account of an e-mail (no separate sign-up exists). */
    User account(String email) {
        Integer id = byEmail.get(email);
        if (id != null && user(id) != null) return users.get(id);
        User u = new User();
        u.id = newId();
        u.email = email;
        u.objectives = new JSONObject(seed.getJSONObject("defaults").getJSONObject("objectives").toMap());
        users.put(u.id, u);
        if (!email.isEmpty()) byEmail.put(email, u.id);
        return u;
    }

    /** Google/Facebook: the token the sign-in stand-in handed over names the identity. */
    User identity(String provider, String token) {
        if (token.contains("@")) return account(normEmail(token));
        Integer id = byIdentity.get(provider + ":" + token);
        if (id != null && user(id) != null) return users.get(id);
        User u = account("");
        byIdentity.put(provider + ":" + token, u.id);
        return u;
    }

    boolean needsSetup(User u) {
        return !u.pro && (u.profile == null || !u.policy);
    }

    /** Patients others may see: set up, not deleted. */
    List<User> people() {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (!u.deleted && !u.pro && u.profile != null) list.add(u);
        return list;
    }

    // ---------------------------------------------------------------- profile

    static final String[] PROFILE_KEYS = {"firstname", "lastname", "nickname", "birth_date", "use_pen", "use_pill",
            "blood_glucose_unit", "carbs_unit", "target_from", "target_to", "diagnose_year", "gender", "height",
            "height_unit", "weight_unit", "start_breakfast", "end_breakfast", "start_lunch", "end_lunch",
            "start_diner", "end_diner", "start_bedtime", "end_bedtime"};

    /** SET_PROFILE creates, UPDATE_PROFILE merges: only the keys present change. */
    void writeProfile(User u, JSONObject b) {
        if (u.profile == null) {
            for (String k : new String[]{"firstname", "lastname", "birth_date"})
                if (!b.has(k)) throw new Fail("MISSING_PARAM");
            u.profile = new JSONObject(seed.getJSONObject("defaults").getJSONObject("profile").toMap());
            assignPrograms(u);
        }
        JSONObject p = u.profile;
        for (String k : PROFILE_KEYS) {
            if (!b.has(k)) continue;
            Object v = b.get(k);
            if (k.startsWith("target_") || k.equals("height")) v = number(v);
            if (k.equals("diagnose_year")) v = ((Number) number(v)).intValue();
            if (k.equals("birth_date")) time(b.getString(k));
            p.put(k, v);
        }
        if (b.has("diabete_type_id")) {
            p.put("diabete_type_id", b.getInt("diabete_type_id"));
            p.remove("diabete_type");
        } else if (b.has("diabete_type")) {
            p.put("diabete_type_id", -1);
            p.put("diabete_type", b.getString("diabete_type"));
        }
        if (b.has("picture_base64")) p.put("url_picture", saveFile(b.getString("picture_base64")));
    }

    /** Numbers arrive as text from the profile form ("172.5", "5,5"). */
    static Object number(Object v) {
        if (v == JSONObject.NULL || v instanceof Number) return v;
        String s = v.toString().trim().replace(',', '.');
        if (s.isEmpty() || s.equals("null")) return JSONObject.NULL;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail("WRONG_INPUT");
        }
    }

    /** S-Profile (UserParser). */
    JSONObject profileJson(User u, String base) {
        JSONObject p = new JSONObject(u.profile.toMap());
        p.put("id", u.id).put("created_at", u.createdAt).put("email", u.email)
                .put("url_picture", url(p.optString("url_picture", null), base));
        if (!p.has("diabete_type")) p.put("diabete_type", "");   // read by the parsers when the type is not one the app knows
        if (!p.has("nickname")) p.put("nickname", JSONObject.NULL);
        if (!p.has("height")) p.put("height", JSONObject.NULL);
        return p;
    }

    /** S-User (UserParser2): authors, members, friends, search results. */
    JSONObject userJson(User u, String base) {
        JSONObject p = u.profile;
        JSONObject j = new JSONObject().put("id", u.id).put("firstname", p.getString("firstname"))
                .put("lastname", p.getString("lastname")).put("nickname", p.opt("nickname"))
                .put("url_picture", url(p.optString("url_picture", null), base))
                .put("diabete_type_id", p.getInt("diabete_type_id")).put("birth_date", p.getString("birth_date"))
                .put("gender", p.getString("gender")).put("glycemia_rate", glycemiaRate(u))
                .put("last_record_date", lastRecordDate(u));
        if (u.lat != null) j.put("pos_lat", u.lat).put("pos_long", u.lng);
        return j;
    }

    /** S-Person (WebserviceParser): the profile plus position, rate and last record. */
    JSONObject personJson(User u, String base) {
        JSONObject j = profileJson(u, base);
        return j.put("pos_lat", u.lat).put("pos_long", u.lng).put("glycemia_rate", glycemiaRate(u))
                .put("last_record_date", lastRecordDate(u));
    }

    /** Sender of a message, and the names of a conversation. */
    JSONObject senderJson(User u, String base) {
        JSONObject p = u.profile;
        return new JSONObject().put("id", u.id).put("firstname", p.getString("firstname"))
                .put("lastname", p.getString("lastname")).put("url_picture", url(p.optString("url_picture", null), base));
    }

    // ---------------------------------------------------------------- records

    /** The record keys the app sends; glycemia_cgm, rate_percentage and duration only ever come from devices' data. */
    static final String[] RECORD_KEYS = {"recorded_at", "memo", "glycemia", "glycemia_cgm", "product_glycemia_id",
            "fast_insulin", "product_fast_insulin_id", "slow_insulin", "product_slow_insulin_id", "basal_rate",
            "rate_percentage", "duration", "product_pump_id", "carbs", "meal_description", "activity_step",
            "activity_minute", "weight", "bmi", "serial_number"};

    JSONArray savePictures(JSONArray base64s) {
        JSONArray list = new JSONArray();
        for (int i = 0; base64s != null && i < base64s.length(); i++) {
            String path = saveFile(base64s.getString(i));
            list.put(new JSONObject().put("id", newId()).put("picture_url", path));
        }
        return list;
    }

    /** S-Record (RecordParser). */
    static JSONObject recordJson(JSONObject r, String base) {
        JSONObject j = new JSONObject(r.toMap());
        JSONArray pictures = new JSONArray();
        for (Object o : r.getJSONArray("pictures")) {
            JSONObject p = (JSONObject) o;
            pictures.put(new JSONObject().put("id", p.getInt("id")).put("picture_url", url(p.getString("picture_url"), base)));
        }
        return j.put("pictures", pictures);
    }

    JSONObject record(User u, int id) {
        for (JSONObject r : u.records) if (r.getInt("id") == id) return r;
        throw new Fail("RECORD_NOT_FOUND");
    }

    List<JSONObject> recordsBetween(User u, Instant from, Instant to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : u.records) {
            Instant t = time(r.getString("recorded_at"));
            if (!t.isBefore(from) && !t.isAfter(to)) list.add(r);
        }
        return list;
    }

    /** A glucose reading is a CGM one when it says so or its product is a continuous monitor. */
    boolean isCgm(JSONObject r) {
        if (!r.isNull("glycemia_cgm")) return true;
        JSONObject product = product(r.optInt("product_glycemia_id", -1));
        return product != null && "continuousMonitoring".equals(product.getString("product_type"));
    }

    static Double glucose(JSONObject r) {
        for (String k : new String[]{"glycemia_cgm", "glycemia"})
            if (r.has(k) && !r.isNull(k)) return r.getDouble(k);
        return null;
    }

    /** Mean of a value over the records having it; null when none has it. */
    static Double mean(List<JSONObject> records, ToDoubleFunction<JSONObject> value, String... keys) {
        double sum = 0;
        int n = 0;
        for (JSONObject r : records) {
            boolean has = false;
            for (String k : keys) has |= r.has(k) && !r.isNull(k);
            if (has) {
                sum += value.applyAsDouble(r);
                n++;
            }
        }
        return n == 0 ? null : sum / n;
    }

    List<JSONObject> lastDays(User u, int days) {
        Instant now = Instant.now();
        return recordsBetween(u, now.minus(Duration.ofDays(days)), now.plus(Duration.ofDays(1)));
    }

    /** glycemia_rate of S-User/S-Person: the mean glucose of the last 15 days (mg/dL), or null. */
    Object glycemiaRate(User u) {
        Double m = mean(lastDays(u, 15), Store::glucose, "glycemia", "glycemia_cgm");
        return m == null ? JSONObject.NULL : (Object) (int) Math.round(m);
    }

    Object lastRecordDate(User u) {
        return u.records.stream().map(r -> r.getString("recorded_at")).max(Comparator.comparing(Store::time))
                .<Object>map(s -> s).orElse(JSONObject.NULL);
    }

    // ---------------------------------------------------------------- catalogue, devices, programs

    JSONObject product(int id) {
        for (Object b : seed.getJSONArray("brands"))
            for (Object p : ((JSONObject) b).getJSONArray("products"))
                if (((JSONObject) p).getInt("id") == id) return (JSONObject) p;
        return null;
    }

    /** S-Brand list with only the products of one type, pictures made absolute. */
    JSONArray brands(String productType, String base) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("brands")) {
            JSONObject b = (JSONObject) o;
            JSONArray products = new JSONArray();
            for (Object p : b.getJSONArray("products")) {
                JSONObject j = (JSONObject) p;
                if (j.getString("product_type").equals(productType))
                    products.put(new JSONObject(j.toMap()).put("picture_url", url(j.getString("picture_url"), base)));
            }
            if (!products.isEmpty())
                list.put(new JSONObject().put("id", b.getInt("id")).put("name", b.getString("name"))
                        .put("picture_url", url(b.getString("picture_url"), base)).put("products", products));
        }
        return list;
    }

    JSONArray devices(User u) {
        JSONArray list = new JSONArray();
        u.devices.values().forEach(list::put);
        return list;
    }

    /** Programs are assigned by the care team; here every patient gets the seeded ones at set-up. */
    void assignPrograms(User u) {
        for (Object o : seed.getJSONArray("programs")) {
            JSONObject p = (JSONObject) o;
            JSONArray missions = new JSONArray();
            for (Object m : p.getJSONArray("missions"))
                missions.put(new JSONObject(((JSONObject) m).toMap()).put("user_mission_id", newId()));
            u.programs.add(new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name"))
                    .put("description", p.getString("description")).put("picture", p.getString("picture"))
                    .put("controller_id", p.getInt("controller_id")).put("key", p.getInt("key"))
                    .put("user_id", u.id).put("start_at", now()).put("updated_at", now()).put("missions", missions));
        }
    }

    JSONArray programsJson(User u, String base) {
        JSONArray list = new JSONArray();
        for (JSONObject p : u.programs) {
            JSONObject j = new JSONObject(p.toMap()).put("picture", url(p.getString("picture"), base));
            JSONArray missions = new JSONArray();
            for (Object m : p.getJSONArray("missions")) {
                JSONObject mj = new JSONObject(((JSONObject) m).toMap());
                missions.put(mj.put("picture", url(mj.getString("picture"), base)).put("url", url(mj.getString("url"), base)));
            }
            list.put(j.put("missions", missions));
        }
        return list;
    }

    // ---------------------------------------------------------------- social

    Post post(int id) {
        for (Post p : posts) if (p.id == id) return p;
        throw new Fail("POST_NOT_FOUND");
    }

    Club club(int id) {
        Club c = clubs.get(id);
        if (c == null) throw new Fail("CLUB_NOT_FOUND");
        return c;
    }

    /** S-Post (PostFeedParser), seen by one user. */
    JSONObject postJson(Post p, User viewer, String base) {
        JSONObject j = new JSONObject().put("id", p.id).put("type", p.type).put("created_at", p.createdAt)
                .put("is_already_liked", p.likes.contains(viewer.id)).put("nb_likes", p.likes.size())
                .put("nb_comments", p.comments.size()).put("user", userJson(users.get(p.author), base));
        if (p.message != null) j.put("message", p.message);
        if (p.glycemia != null) j.put("glycemia", p.glycemia);
        if (p.picture != null) j.put("picture_url", url(p.picture, base));
        if (p.club != null) j.put("club_id", p.club);
        return j;
    }

    /** Newest first; ties keep the newer id first (the app takes posts[0] as the one it just made). */
    JSONArray postsJson(List<Post> list, User viewer, String base) {
        List<Post> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((Post p) -> time(p.createdAt)).thenComparingInt(p -> p.id).reversed());
        JSONArray a = new JSONArray();
        for (Post p : sorted) a.put(postJson(p, viewer, base));
        return a;
    }

    /** S-Club (ClubParser), seen by one user. */
    JSONObject clubJson(Club c, User viewer, String base) {
        JSONArray categories = new JSONArray();
        for (String name : c.categories) categories.put(new JSONObject().put("name", name));
        return new JSONObject().put("id", c.id).put("name", c.name).put("description", c.description)
                .put("city", c.city).put("country", c.country).put("url_logo", url(c.logo, base))
                .put("url_cover", url(c.cover, base)).put("is_mine", c.owner == viewer.id)
                .put("nb_members", c.members.size()).put("categories", categories);
    }

    /** Club categories arrive as the app's ClubType codes (table in seed.json) or as names. */
    List<String> categories(JSONArray codes) {
        JSONObject table = seed.getJSONObject("club_categories");
        List<String> names = new ArrayList<>();
        for (int i = 0; codes != null && i < codes.length(); i++) {
            String code = codes.get(i).toString();
            if (table.has(code)) names.add(table.getString(code));
            else if (table.toMap().containsValue(code)) names.add(code);
            else throw new Fail("WRONG_INPUT");
        }
        return names;
    }

    /** S-Message (ChatMessageParser), seen by one of its two participants. */
    JSONObject messageJson(Message m, int viewer, String base) {
        JSONObject j = new JSONObject().put("id", m.id).put("type", m.type).put("message", m.text)
                .put("created_at", m.createdAt).put("contact_id", viewer == m.from ? m.to : m.from)
                .put("sender", senderJson(users.get(m.from), base));
        if (m.url != null) j.put("url", m.url);
        return j;
    }

    /** S-Conversation (ConversationParser): one per care-team contact. */
    JSONObject conversationJson(User u, User contact, String base) {
        JSONObject j = senderJson(contact, base).put("has_new_message", u.unreadFrom.contains(contact.id));
        Message last = null;
        for (Message m : messages)
            if ((m.from == u.id && m.to == contact.id) || (m.from == contact.id && m.to == u.id)) last = m;
        if (last != null) j.put("last_message", last.text).put("last_message_created_at", last.createdAt);
        return j;
    }

    // ---------------------------------------------------------------- deletion

    /** DELETE_ACCOUNT: the user and all it owns go; its tokens then answer USER_NOT_FOUND. */
    void delete(User u) {
        u.deleted = true;
        byEmail.values().remove(u.id);
        byIdentity.values().removeIf(id -> id == u.id);
        clubs.values().removeIf(c -> c.owner == u.id);
        posts.removeIf(p -> p.author == u.id || (p.club != null && !clubs.containsKey(p.club)));
        for (Post p : posts) {
            p.likes.remove(u.id);
            p.comments.removeIf(c -> c.getInt("user_id") == u.id);
            p.reports.removeIf(r -> r.getInt("user_id") == u.id);
        }
        for (Club c : clubs.values()) c.members.remove(u.id);
        for (User o : users.values()) {
            o.friends.remove(u.id);
            o.requestsSent.remove(u.id);
            o.contacts.remove(u.id);
            o.unreadFrom.remove(u.id);
        }
        messages.removeIf(m -> m.from == u.id || m.to == u.id);
        u.records.clear();
        u.devices.clear();
        u.pushTokens.clear();
        u.ypsomed = null;
    }

    // ---------------------------------------------------------------- seed

    /** Seeded users (a professional, patients with posts and a club), each with a fixed session token. */
    private void loadSeed() {
        Map<String, Integer> ids = new HashMap<>();
        JSONArray seededUsers = seed.getJSONArray("users");
        for (Object o : seededUsers) {
            JSONObject s = (JSONObject) o;
            User u = account(normEmail(s.getString("email")));
            ids.put(s.getString("key"), u.id);
            u.pro = s.optBoolean("pro");
            u.idCode = s.optString("id_code", null);
            u.policy = true;
            u.profile = new JSONObject(seed.getJSONObject("defaults").getJSONObject("profile").toMap());
            for (String k : s.getJSONObject("profile").keySet()) u.profile.put(k, s.getJSONObject("profile").get(k));
            if (s.has("pos")) {
                u.lat = s.getJSONArray("pos").getDouble(0);
                u.lng = s.getJSONArray("pos").getDouble(1);
            }
            u.recommendation = s.optJSONObject("recommendation");
            if (!u.pro) assignPrograms(u);
            tokens.put(s.getString("token"), u.id);
        }
        Instant start = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        for (Object o : seededUsers) {
            JSONObject s = (JSONObject) o;
            User u = users.get(ids.get(s.getString("key")));
            for (Object c : s.optJSONArray("contacts", new JSONArray())) link(u, users.get(ids.get((String) c)));
            for (Object c : s.optJSONArray("clubs", new JSONArray())) {
                JSONObject cj = (JSONObject) c;
                Club club = new Club();
                club.id = newId();
                club.owner = u.id;
                club.name = cj.getString("name");
                club.description = cj.getString("description");
                club.city = cj.getString("city");
                club.country = cj.getString("country");
                club.logo = cj.getString("url_logo");
                club.cover = cj.getString("url_cover");
                club.categories = categories(cj.getJSONArray("categories"));
                club.members.add(u.id);
                for (Object m : cj.optJSONArray("members", new JSONArray())) club.members.add(ids.get((String) m));
                clubs.put(club.id, club);
            }
            for (Object po : s.optJSONArray("posts", new JSONArray())) {
                JSONObject pj = (JSONObject) po;
                Post p = new Post();
                p.id = newId();
                p.author = u.id;
                p.type = pj.getString("type");
                p.message = pj.optString("message", null);
                p.picture = pj.optString("picture_url", null);
                p.glycemia = pj.has("glycemia") ? pj.getDouble("glycemia") : null;
                p.createdAt = start.minus(Duration.ofHours(pj.getInt("hours_ago"))).toString();
                posts.add(p);
            }
            for (Object mo : s.optJSONArray("messages", new JSONArray())) {
                JSONObject mj = (JSONObject) mo;
                Message m = new Message();
                m.id = newId();
                m.from = u.id;
                m.to = ids.get(mj.getString("to"));
                m.text = mj.getString("message");
                m.type = mj.optString("type", m.type);
                m.url = mj.optString("url", null);
                m.createdAt = start.minus(Duration.ofHours(mj.getInt("hours_ago"))).toString();
                messages.add(m);
                users.get(m.to).unreadFrom.add(u.id);
            }
        }
    }

    /** A care-team link, both ways. */
    static void link(User patient, User pro) {
        patient.contacts.add(pro.id);
        pro.contacts.add(patient.id);
    }
}
