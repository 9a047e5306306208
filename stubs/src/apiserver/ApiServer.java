// Stand-in for the app's REST server (the API under R.string.ttvolunteer_api_prefix, as
// tw.gov.calrilor.ttvolunteer.network.ApiInterface calls it): members, tokens, files, events, diaries
// and check-ins, all kept in memory; the events come from stubs/events.json.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP server on the loopback address. Settings (system properties): apiserver.port (18080),
 * apiserver.tokenSeconds (token lifetime, 3600, read at each issue), apiserver.events (data file).
 */
public class ApiServer {
    static final int SUCCESS_CODE = 8301;
    private static ApiServer running;

    private final HttpServer http;
    private final Tokens tokens = new Tokens();
    private final Path fileDir;
    private final JsonArray events;
    private final JsonArray unitPrefixes = JsonParser.parseString(
            "[{\"id\":1,\"name\":\"北市志\"},{\"id\":2,\"name\":\"新北志\"},{\"id\":3,\"name\":\"高市志\"}]").getAsJsonArray();
    private final Map<String, JsonObject> members = new ConcurrentHashMap<>();
    private final Map<String, String> resetKeys = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> diaries = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> attendance = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

    private ApiServer() throws IOException {
        Path data = Paths.get(System.getProperty("apiserver.events", "stubs/events.json"));
        events = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonArray();
        fileDir = Files.createTempDirectory("apiserver");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("apiserver.port", 18080)), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized ApiServer start() {
        if (running == null) {
            try {
                running = new ApiServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    /** Stops the server; its state goes with it. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("API server on http://localhost:" + running.http.getAddress().getPort());
    }

    /** The key that forget password mailed for this account, as the mail's link carries it. */
    public String resetKey(String account) {
        return resetKeys.get(account);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            Matcher m;
            if (method.equals("GET") && (m = match("/api/file/([^/]+)", path)) != null) {
                String type = fileTypes.get(m.group(1));
                if (type == null) throw new Fail(404, "no such file");
                send(ex, 200, type, Files.readAllBytes(fileDir.resolve(m.group(1))));
                return;
            }
            JsonElement data;
            if (method.equals("POST") && path.equals("/api/member/register")) data = register(body(ex));
            else if (method.equals("POST") && path.equals("/api/member/login")) data = login(body(ex));
            else if (method.equals("POST") && path.equals("/api/member/token")) data = refresh(ex);
            else if (method.equals("GET") && path.equals("/api/member/profile")) data = profile(member(ex));
            else if (method.equals("POST") && path.equals("/api/member/password/forget")) data = forget(body(ex));
            else if (method.equals("POST") && path.equals("/api/member/password/reset")) data = reset(body(ex));
            else if (method.equals("PUT") && (m = match("/api/member/([^/]+)/password", path)) != null)
                data = changePassword(m.group(1), body(ex));
            else if (method.equals("POST") && (m = match("/api/member/social/([^/]+)", path)) != null)
                data = bind(member(ex), m.group(1), body(ex));
            else if (method.equals("GET") && path.equals("/api/record-book/unit-prefixes")) data = unitPrefixes;
            else if (method.equals("POST") && path.equals("/api/member/license")) data = license(member(ex), body(ex));
            else if (method.equals("POST") && path.equals("/api/member/record-book")) data = recordBook(member(ex), body(ex));
            else if (method.equals("POST") && (m = match("/api/activity/([^/]+)/(checkin|checkout)", path)) != null)
                data = attend(member(ex), m.group(1), m.group(2));
            else if (method.equals("GET") && path.equals("/api/diary")) data = diary(member(ex), query, null);
            else if (method.equals("PUT") && path.equals("/api/diary")) data = diary(member(ex), query, body(ex));
            else if (method.equals("GET") && (m = match("/api/event/([^/]+)", path)) != null) data = findEvent(m.group(1));
            else if (method.equals("GET") && path.equals("/api/event")) data = near(query);
            else if (method.equals("POST") && path.equals("/api/file")) data = upload(ex);
            else throw new Fail(404, "no such endpoint: " + method + " " + path);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", SUCCESS_CODE);
            answer.add("data", data);
            sendJson(ex, 200, answer);
        } catch (Fail f) {
            sendError(ex, f.status, f.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 400, "bad request: " + e.getMessage());
        }
    }

    // Members

    private JsonObject register(JsonObject in) {
        String account = text(in, "account"), password = text(in, "password");
        if (account.isEmpty() || password.isEmpty() || text(in, "name").isEmpty()) {
            throw new Fail(400, "account, password and name are required");
        }
        if (!password.equals(text(in, "confirm"))) throw new Fail(400, "passwords differ");
        JsonObject member = new JsonObject();
        for (String key : new String[] {"account", "password", "name", "email", "idNumber", "phone1", "phone2"}) {
            member.addProperty(key, text(in, key));
        }
        member.addProperty("number", String.format("V%06d", sequence.incrementAndGet()));
        member.addProperty("displayName", text(in, "name"));
        member.addProperty("profilePhotoUrl", "");
        member.add("memberPlatforms", new JsonArray());
        member.add("licenses", new JsonArray());
        member.add("recordBooks", new JsonArray());
        if (members.putIfAbsent(account, member) != null) throw new Fail(409, "account already registered");
        return now();
    }

    private JsonObject login(JsonObject in) {
        JsonObject member = members.get(text(in, "account"));
        if (member == null || !text(member, "password").equals(text(in, "password"))) {
            throw new Fail(401, "wrong account or password");
        }
        return token(member);
    }

    private JsonObject refresh(HttpExchange ex) {
        JsonObject claims = tokens.verify(bearer(ex), false);
        JsonObject member = claims == null ? null : members.get(text(claims, "account"));
        if (member == null) throw new Fail(400, "token refused");
        return token(member);
    }

    private JsonObject token(JsonObject member) {
        JsonObject claims = new JsonObject();
        for (String key : new String[] {"account", "name", "number", "email"}) claims.addProperty(key, text(member, key));
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + Long.getLong("apiserver.tokenSeconds", 3600));
        claims.addProperty("jti", UUID.randomUUID().toString());
        JsonObject out = new JsonObject();
        out.addProperty("token", tokens.sign(claims));
        return out;
    }

    /** The member of a valid, unexpired bearer token. */
    private JsonObject member(HttpExchange ex) {
        JsonObject claims = tokens.verify(bearer(ex), true);
        JsonObject member = claims == null ? null : members.get(text(claims, "account"));
        if (member == null) throw new Fail(401, "login required");
        return member;
    }

    private JsonObject profile(JsonObject member) {
        JsonObject out = member.deepCopy();
        for (String key : new String[] {"password", "licenses", "recordBooks"}) out.remove(key);
        return out;
    }

    private JsonObject forget(JsonObject in) {
        String email = text(in, "account");
        for (JsonObject member : members.values()) {
            if (!email.isEmpty() && email.equals(text(member, "email"))) {
                String key = UUID.randomUUID().toString().replace("-", "");
                resetKeys.put(text(member, "account"), key);
                System.out.println("mail to " + email + ": account=" + text(member, "account") + "&key=" + key);
                return now();
            }
        }
        throw new Fail(404, "unknown email");
    }

    private JsonObject reset(JsonObject in) {
        String account = text(in, "account"), password = text(in, "password");
        if (!text(in, "key").equals(resetKeys.get(account))) throw new Fail(400, "invalid reset key");
        if (password.isEmpty() || !password.equals(text(in, "confirm"))) throw new Fail(400, "passwords differ");
        resetKeys.remove(account);
        members.get(account).addProperty("password", password);
        return now();
    }

    private JsonObject changePassword(String account, JsonObject in) {
        JsonObject member = members.get(account);
        if (member == null || !account.equals(text(in, "account"))) throw new Fail(404, "unknown account");
        if (!text(member, "password").equals(text(in, "oldPassword"))) throw new Fail(400, "wrong password");
        if (text(in, "newPassword").isEmpty()) throw new Fail(400, "new password is required");
        member.addProperty("password", text(in, "newPassword"));
        return new JsonObject();
    }

    private JsonObject bind(JsonObject member, String platform, JsonObject in) {
        if (!platform.equals(text(in, "resetKey")) || text(in, "password").isEmpty()) {
            throw new Fail(400, "platform account is required");
        }
        JsonArray platforms = member.getAsJsonArray("memberPlatforms");
        for (JsonElement p : platforms) {
            if (platform.equals(text(p.getAsJsonObject(), "platform"))) return now();
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("platform", platform);
        entry.addProperty("account", text(in, "password"));
        platforms.add(entry);
        return now();
    }

    private JsonObject license(JsonObject member, JsonObject in) {
        if (text(in, "name").isEmpty() || text(in, "url").isEmpty()) throw new Fail(400, "name and url are required");
        member.getAsJsonArray("licenses").add(in);
        return new JsonObject();
    }

    private JsonObject recordBook(JsonObject member, JsonObject in) {
        boolean known = false;
        for (JsonElement unit : unitPrefixes) {
            known |= unit.getAsJsonObject().get("id").getAsInt() == in.get("issueUnitPrefixId").getAsInt();
        }
        if (!known) throw new Fail(400, "unknown unit prefix");
        if (!text(in, "number").matches("[0-9]{6}") || text(in, "url").isEmpty()) {
            throw new Fail(400, "a 6-digit number and a url are required");
        }
        member.getAsJsonArray("recordBooks").add(in);
        return new JsonObject();
    }

    // Activities and diaries

    private JsonObject attend(JsonObject member, String activityId, String what) {
        findEvent(activityId);
        JsonObject record = attendance.computeIfAbsent(text(member, "account") + "|" + activityId, k -> new JsonObject());
        if (what.equals("checkout") && !record.has("checkin")) throw new Fail(400, "not checked in");
        record.addProperty(what, LocalDateTime.now().withNano(0).toString());
        JsonObject out = record.deepCopy();
        out.addProperty("activityId", activityId);
        return out;
    }

    /** Reads, or with a draft replaces, the member's diary of one activity. */
    private JsonObject diary(JsonObject member, Map<String, String> query, JsonObject draft) {
        String activityId = query.getOrDefault("activityId", ""), diaryId = query.getOrDefault("diaryId", "");
        JsonObject event = findEvent(activityId);
        String key = text(member, "account") + "|" + activityId + "|" + diaryId;
        if (draft == null) {
            JsonObject stored = diaries.get(key);
            return stored != null ? stored : emptyDiary();
        }
        int id = diaryId.matches("[0-9]+") ? Integer.parseInt(diaryId) : 0;
        JsonObject diary = emptyDiary();
        JsonObject content = draft.getAsJsonObject("diary");
        diary.addProperty("content", content == null ? "" : text(content, "content"));
        for (JsonElement url : array(draft, "diaryPhotos")) {
            if (url.isJsonNull()) continue;
            JsonObject photo = new JsonObject();
            photo.addProperty("id", sequence.incrementAndGet());
            photo.addProperty("url", url.getAsString());
            photo.addProperty("diaryId", id);
            diary.getAsJsonArray("diaryPhotos").add(photo);
        }
        for (JsonElement check : array(draft, "diaryChecks")) {
            boolean known = false;
            for (JsonElement item : array(event, "checkItems")) {
                known |= item.getAsJsonObject().get("id").getAsInt() == check.getAsInt();
            }
            if (!known) throw new Fail(400, "unknown check item " + check);
            JsonObject entry = new JsonObject();
            entry.addProperty("diaryCheckItemId", sequence.incrementAndGet());
            entry.addProperty("categoryCheckItemId", check.getAsInt());
            entry.addProperty("diaryId", id);
            diary.getAsJsonArray("diaryChecks").add(entry);
        }
        diaries.put(key, diary);
        return diary;
    }

    private static JsonObject emptyDiary() {
        JsonObject diary = new JsonObject();
        diary.addProperty("content", "");
        diary.add("diaryPhotos", new JsonArray());
        diary.add("diaryChecks", new JsonArray());
        return diary;
    }

    // Events

    private JsonObject findEvent(String id) {
        for (JsonElement event : events) {
            if (event.getAsJsonObject().get("id").getAsString().equals(id)) return event.getAsJsonObject();
        }
        throw new Fail(404, "no such event: " + id);
    }

    /** The events within radius km of the position, by great-circle (haversine) distance. */
    private JsonArray near(Map<String, String> query) {
        double lat = Double.parseDouble(query.get("latitude")), lng = Double.parseDouble(query.get("longitude"));
        double radius = Double.parseDouble(query.get("radius"));
        JsonArray out = new JsonArray();
        for (JsonElement event : events) {
            JsonObject e = event.getAsJsonObject();
            double dLat = Math.toRadians(e.get("latitude").getAsDouble() - lat);
            double dLng = Math.toRadians(e.get("longitude").getAsDouble() - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(e.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
            if (2 * 6371 * Math.asin(Math.sqrt(a)) <= radius) out.add(e);
        }
        return out;
    }

    // Files

    private JsonObject upload(HttpExchange ex) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) throw new Fail(400, "multipart/form-data expected");
        Multipart.Part file = Multipart.parse(ex.getRequestBody().readAllBytes(), b.group(1)).get("file");
        if (file == null || file.filename == null) throw new Fail(400, "file part is required");
        String name = UUID.randomUUID() + "-" + file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(fileDir.resolve(name), file.content);
        String type = URLConnection.guessContentTypeFromName(file.filename);
        fileTypes.put(name, type != null ? type : file.type != null ? file.type : "application/octet-stream");
        JsonObject out = new JsonObject();
        out.addProperty("cloudStoragePublicUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/file/" + name);
        return out;
    }

    // Plumbing

    private static JsonObject now() {
        JsonObject out = new JsonObject();
        out.addProperty("datetime", LocalDateTime.now().withNano(0).toString());
        return out;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String bearer(HttpExchange ex) {
        String value = ex.getRequestHeaders().getFirst("Authorization");
        return value != null && value.startsWith("Bearer ") ? value.substring(7) : "";
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!e.isJsonObject()) throw new Fail(400, "JSON object expected");
        return e.getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return out;
    }

    private static void sendError(HttpExchange ex, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", status);
        answer.add("error", error);
        sendJson(ex, status, answer);
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An answer other than success: its status and message go into the error body. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
