// Stand-in for the Fenbedex backend (not available): its plain HTTP routes (login calls, REST averages, Ypsomed link, files), the Google token exchange, and the OneTouch licence server (always refusing).
package com.fenbedex.server;

import com.fenbedex.server.Store.User;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

/** One instance per connection, placed after the Socket.IO handlers (they pass on other paths). */
final class Http extends SimpleChannelInboundHandler<FullHttpRequest> {
    private static final Random CODES = new Random();
    private static final DateTimeFormatter REST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private final Store s;

    Http(Store store) {
        this.s = store;
    }

    private record Reply(int status, String type, byte[] body) {
        static Reply json(int status, JSONObject j) {
            return new Reply(status, "application/json; charset=utf-8", j.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
        String rawPath = new QueryStringDecoder(req.uri()).rawPath();
        List<String> seg = new ArrayList<>();
        for (String p : rawPath.split("/"))
            if (!p.isEmpty()) seg.add(URLDecoder.decode(p.replace("+", "%2B"), StandardCharsets.UTF_8));
        String path = "/" + String.join("/", seg);
        String body = req.content().toString(StandardCharsets.UTF_8);
        String host = req.headers().get(HttpHeaderNames.HOST);
        String base = "http://" + (host != null ? host : "127.0.0.1");
        Reply reply;
        try {
            synchronized (s) {
                reply = route(req.method(), path, seg, body, req.headers().get(HttpHeaderNames.AUTHORIZATION), base);
            }
        } catch (Fail f) {
            reply = Reply.json(400, new JSONObject().put("error", f.getMessage()));
        } catch (org.json.JSONException e) {
            reply = Reply.json(400, new JSONObject().put("error", "MISSING_PARAM"));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, new JSONObject().put("error", "SERVER_ERROR: " + e));
        }
        FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(reply.body));
        res.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.type);
        HttpUtil.setContentLength(res, reply.body.length);
        boolean keepAlive = HttpUtil.isKeepAlive(req);
        HttpUtil.setKeepAlive(res, keepAlive);
        var f = ctx.writeAndFlush(res);
        if (!keepAlive) f.addListener(ChannelFutureListener.CLOSE);
    }

    private Reply route(HttpMethod method, String path, List<String> seg, String body, String auth, String base)
            throws Exception {
        // The OneTouch SDK's licence server and its analytics: always refused, nothing is issued.
        if (path.endsWith("/mck/v1/license/bundleId") || path.endsWith("/mck/v1/analytics") || path.endsWith("/collect")) {
            Main.log("licence refused: " + method + " " + path);
            return Reply.json(403, new JSONObject().put("timestamp", System.currentTimeMillis())
                    .put("responseBody", JSONObject.NULL).put("error", "LICENSE_REFUSED"));
        }
        if (method.equals(HttpMethod.GET) && path.startsWith("/files/")) return file(path);
        if (method.equals(HttpMethod.POST) && path.startsWith("/api/users/")) return login(path, json(body));
        if (method.equals(HttpMethod.POST) && path.equals("/oauth2/v4/token")) {
            // Google's token endpoint, as the sign-in stand-in's server auth code meets it: the code is the identity.
            String code = json(body).optString("code");
            if (code.isEmpty()) return Reply.json(400, new JSONObject().put("error", "invalid_grant"));
            // The body is read as JSON and only its code is used, so any non-empty code is
            // accepted and sent back unchanged as the access token. Client id, secret, grant type
            // and redirect URI are never checked. Google's endpoint takes a form-encoded body,
            // checks those fields and issues an access token of its own rather than echoing the
            // code.
            return Reply.json(200, new JSONObject().put("access_token", code).put("token_type", "Bearer")
                    .put("expires_in", 3600));
        }
        if (!path.startsWith("/api/")) return Reply.json(404, new JSONObject().put("error", "NOT_FOUND"));
        User u = restUser(auth);
        if (u == null) return Reply.json(401, new JSONObject().put("error", "WRONG_TOKEN"));
        if (method.equals(HttpMethod.GET) && seg.size() == 7 && path.startsWith("/api/records/avg/"))
            return average(u, seg);
        if (method.equals(HttpMethod.GET) && seg.size() == 6 && path.startsWith("/api/records/last_basal_rate/"))
            return lastBasalRate(u, seg, base);
        if (path.startsWith("/api/vendor/ypsomed/")) return ypsomed(u, method, seg, body);
        return Reply.json(404, new JSONObject().put("error", "NOT_FOUND"));
    }

    private static JSONObject json(String body) {
        return body.isBlank() ? new JSONObject() : new JSONObject(body);
    }

    /** The REST clients send the session token raw (FenbedexAPI, check_reg) or as "Bearer <token>". */
    private User restUser(String auth) {
        if (auth == null) return null;
        String token = auth.startsWith("Bearer ") ? auth.substring(7) : auth;
        return s.tokenError(token) == null ? s.userOf(token) : null;
    }

    // ---------------------------------------------------------------- /api/users/*

    private Reply login(String path, JSONObject b) {
        JSONObject r = new JSONObject();
        switch (path) {
            case "/api/users/code-gen" -> {
                String email = Store.normEmail(b.optString("email"));
                if (email.isEmpty()) throw new Fail("MISSING_PARAM");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("WRONG_MAIL");
                refuseProfessional(email);
                String code = String.format("%04d", CODES.nextInt(10000));
                s.codes.put(email, new String[]{code, Instant.now().plus(Duration.ofMinutes(10)).toString()});
                Main.log("code for " + email + ": " + code);
            }
            case "/api/users/code-auth" -> {
                String email = Store.normEmail(b.optString("email"));
                String[] code = s.codes.get(email);
                if (code == null || !code[0].equals(b.optString("code").trim())) throw new Fail("WRONG_CODE");
                s.codes.remove(email);
                if (Instant.now().isAfter(Instant.parse(code[1]))) throw new Fail("CODE_EXPIRED");
                r.put("token", s.newToken(s.account(email).id));
            }
            case "/api/users/google-auth", "/api/users/facebook-auth" -> {
                String token = b.optString("token");
                if (token.isEmpty()) throw new Fail("MISSING_PARAM");
                if (token.contains("@")) refuseProfessional(Store.normEmail(token));
                r.put("token", s.newToken(s.identity(path.contains("google") ? "google" : "facebook", token).id));
            }
            default -> {
                return Reply.json(404, new JSONObject().put("error", "NOT_FOUND"));
            }
        }
        return Reply.json(200, r.put("success", "OK"));
    }

    private void refuseProfessional(String email) {
        Integer id = s.byEmail.get(email);
        if (id != null && s.user(id) != null && s.users.get(id).pro) throw new Fail("EMAIL_ALREADY_USED_FOR_PRO");
    }

    // ---------------------------------------------------------------- REST (FenbedexAPI, YpsomedApi)

    /** api/records/avg/{userId}/{start}/{end}/{tz}: mean meter and CGM glucose, and time in ranges. */
    private Reply average(User u, List<String> seg) {
        if (!seg.get(3).equals(String.valueOf(u.id))) return Reply.json(401, new JSONObject().put("error", "WRONG_USER"));
        Instant from = restDate(seg.get(4)), to = restDate(seg.get(5));
        List<JSONObject> bgm = new ArrayList<>(), cgm = new ArrayList<>();
        int[] bands = new int[5];
        int n = 0;
        for (JSONObject r : s.recordsBetween(u, from, to)) {
            Double g = Store.glucose(r);
            if (g == null) continue;
            (s.isCgm(r) ? cgm : bgm).add(r);
            bands[g < 54 ? 0 : g < 70 ? 1 : g <= 180 ? 2 : g <= 250 ? 3 : 4]++;
            n++;
        }
        String[] keys = {"_54", "_54_69", "_70_180", "_181_250", "_250"};
        JSONObject range = new JSONObject();
        for (int i = 0; i < 5; i++) range.put(keys[i], n == 0 ? 0 : (int) Math.round(100.0 * bands[i] / n));
        boolean mgdl = "ml/dl".equals(u.profile == null ? "ml/dl" : u.profile.optString("blood_glucose_unit"));
        return Reply.json(200, new JSONObject().put("success", "OK").put("range", range)
                .put("bgm_avg", format(Store.mean(bgm, Store::glucose, "glycemia", "glycemia_cgm"), mgdl))
                .put("cgm_avg", format(Store.mean(cgm, Store::glucose, "glycemia", "glycemia_cgm"), mgdl)));
    }

    /** Shown verbatim beside the unit label: mg/dL whole, mmol/L with one decimal; JSON null when none. */
    private static Object format(Double mgdlMean, boolean mgdl) {
        if (mgdlMean == null) return JSONObject.NULL;
        return mgdl ? String.valueOf(Math.round(mgdlMean)) : String.format(Locale.ROOT, "%.1f", mgdlMean / 18);
    }

    /** "2024-03-04T00:00:00+0100" (SimpleDateFormat ...ssZ), or any ISO date-time. */
    private static Instant restDate(String text) {
        try {
            return OffsetDateTime.parse(text.replace(' ', '+'), REST_DATE).toInstant();
        } catch (Exception e) {
            return Store.time(text);
        }
    }

    /** api/records/last_basal_rate/{userId}/{product_id}/{recorded_at}: the latest basal record before that time. */
    private Reply lastBasalRate(User u, List<String> seg, String base) {
        int product = Integer.parseInt(seg.get(4));
        Instant before = restDate(seg.get(5));
        JSONObject best = null;
        for (JSONObject r : u.records) {
            if (!r.has("basal_rate") || r.optInt("product_pump_id", -1) != product) continue;
            Instant t = Store.time(r.getString("recorded_at"));
            if (!t.isAfter(before) && (best == null || t.isAfter(Store.time(best.getString("recorded_at"))))) best = r;
        }
        JSONArray list = new JSONArray();
        if (best != null) list.put(Store.recordJson(best, base));
        return Reply.json(200, new JSONObject().put("success", "OK").put("collected_data", list));
    }

    /** The pump maker's account link: stored as given (the maker's cloud is not reachable). */
    private Reply ypsomed(User u, HttpMethod method, List<String> seg, String body) {
        String sub = seg.size() > 3 ? seg.get(3) : "";
        if (method.equals(HttpMethod.POST) && sub.equals("patient") && seg.size() == 4) {
            Map<String, List<String>> form = new QueryStringDecoder(body, false).parameters();
            String country = first(form, "country"), email = first(form, "email"), password = first(form, "password");
            if (country.isEmpty() || email.isEmpty() || password.isEmpty())
                return Reply.json(500, new JSONObject().put("error", "MISSING_PARAM"));
            if (u.ypsomed != null) return Reply.json(409, new JSONObject().put("error", "ALREADY_LINKED"));
            u.ypsomed = new JSONObject().put("country", country).put("email", email).put("sync", Store.now());
            return Reply.json(201, new JSONObject().put("success", "OK"));
        }
        if (method.equals(HttpMethod.DELETE) && sub.equals("patient") && seg.size() == 6) {
            if (u.ypsomed == null || !u.ypsomed.getString("email").equalsIgnoreCase(seg.get(5)))
                return Reply.json(404, new JSONObject().put("error", "NOT_LINKED"));
            u.ypsomed = null;
            return Reply.json(200, new JSONObject().put("success", "OK"));
        }
        if (method.equals(HttpMethod.GET) && sub.equals("check_reg")) {
            if (u.ypsomed == null) return Reply.json(404, new JSONObject().put("error", "NOT_LINKED"));
            return Reply.json(201, new JSONObject().put("success", "OK")
                    .put("mylife_country", u.ypsomed.getString("country"))
                    .put("mylife_email", u.ypsomed.getString("email")).put("mylife_sync", u.ypsomed.getString("sync")));
        }
        return Reply.json(404, new JSONObject().put("error", "NOT_FOUND"));
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> v = form.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0).trim();
    }

    // ---------------------------------------------------------------- files

    /** Uploaded pictures; seeded ones (/files/seed/...) are drawn on first use. */
    private Reply file(String path) throws Exception {
        byte[] bytes = s.files.get(path);
        if (bytes == null && path.startsWith("/files/seed/")) {
            if (path.endsWith(".html")) {
                String page = "<!DOCTYPE html><html><body><h1>" + path.substring(12) + "</h1></body></html>";
                return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = path.hashCode() & 0xFFFFFF;
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            s.files.put(path, bytes = out.toByteArray());
        }
        if (bytes == null) return Reply.json(404, new JSONObject().put("error", "NOT_FOUND"));
        return new Reply(200, "image/png", bytes);
    }
}
