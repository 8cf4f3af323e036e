package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's servers, in one small program on a free port of this machine:
 * <ul>
 * <li>the festival content server, from stubs/data/&lt;appId&gt;/: GET /api/App.svc/settings?appId=
 * (every settings*.json merged), /package?appId= (every other &lt;Subpackage&gt;.json, an array of
 * rows, as {subpackage: rows}) and /item?appId=&amp;model=&amp;id= (the one row of that id, as a
 * package), with {ServerHost} in the rows standing for this server's address; /photobingo?appId= (the
 * photo bingo cards, photobingo/cards.json); POST /api/Newsletter.svc/signupAppForm (a filled form, kept;
 * an e-mail address already signed up to the form gets an error message); POST
 * /registration?appId= keeps a device's push registration;</li>
 * <li>the festival's files (map styles, KML, map tiles), from stubs/data/&lt;appId&gt;/files/: GET
 * /files/&lt;appId&gt;/&lt;path&gt;, and as the festival's assets host (the sponsor image) GET
 * /festapp/&lt;appId&gt;/&lt;path&gt;;</li>
 * <li>the schedule sync of the content server, with the logins of stubs/data/sync.json: POST
 * /api/App.svc/schedule {AppId, Username, Password, Scheduled, Unscheduled} adds and removes events
 * of the user's schedule and answers {Scheduled: the schedule it keeps}; 401 for another login;</li>
 * <li>images, from stubs/data/images/: GET /images/&lt;name&gt;.png;</li>
 * <li>the Citizen user service, from stubs/data/citizen.json: POST /citizen/apps/&lt;citizenAppId&gt;/sessions
 * (header X-App-Token) signs a device in anonymously, POST /citizen/users/&lt;userId&gt;/push-token
 * (header Authorization: Bearer &lt;token&gt;) keeps the user's push token;</li>
 * <li>the live chat push settings, from stubs/data/livechat-push.json: GET /livechat/getPushSettings
 * and POST /livechat/setPushSettings ({"notifications": [enabled ids]}), per Citizen user (header
 * Authorization: the Citizen token);</li>
 * <li>the SoundCloud API, from stubs/data/soundcloud.json (pages by URL): GET /soundcloud/resolve?url= (the
 * user, track or playlist of that page), /soundcloud/users/&lt;id&gt;/tracks (that user's tracks);</li>
 * <li>the festival's Spotify token service and the Spotify Web API, from stubs/data/spotify.json:
 * POST /spotify/v1/&lt;appId&gt;/refresh (form field refresh_token) hands out a new access token for
 * the user of a known refresh token, GET /spotify/v1/me/ (header Authorization: Bearer &lt;token&gt;)
 * answers that token's user.</li>
 * <li>the presence server, from stubs/data/presence/&lt;expositionId&gt;.json (the exposition's
 * token and configuration), under /presence/expositions/&lt;id&gt;/ (header Authorization: the token):
 * GET configurations (with an ETag; 304 when If-None-Match names it), POST logs (kept in
 * {@link #presenceLogs}) and PUT live_messages/&lt;reactionId&gt; (the reaction with its liveMessage as
 * message, 204 when it has none); while {@link #presenceDown} is set it drops every request, as an
 * unreachable server, and while {@link #presenceError} is set it answers every request with that status;</li>
 * <li>the CoLocator server ({@link CoLocatorServer}, on a port of its own).</li>
 * </ul>
 */
public final class StubServer {

    /** The id column of each item model the content server hands out one by one. */
    private static final Map<String, String> ITEM_ID_COLUMNS = new HashMap<>();

    static {
        ITEM_ID_COLUMNS.put("news", "NewsId");
        ITEM_ID_COLUMNS.put("mappin", "MapPinId");
        ITEM_ID_COLUMNS.put("artist", "ArtistId");
        ITEM_ID_COLUMNS.put("event", "EventId");
        ITEM_ID_COLUMNS.put("stage", "StageId");
    }

    private final HttpServer mServer;
    private final File mData;
    /** Citizen sessions: token -> user id. */
    private final Map<String, String> mSessions = new ConcurrentHashMap<>();
    /** Push tokens the Citizen users posted: user id -> token. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** Push registrations the devices posted: app id -> the last registration. */
    public final Map<String, String> registrations = new ConcurrentHashMap<>();
    /** Live chat push settings the Citizen users saved: user id -> enabled notification ids. */
    public final Map<String, JsonArray> liveChatPushSettings = new ConcurrentHashMap<>();
    /** The forms posted, in order. */
    public final List<JsonObject> signups = new CopyOnWriteArrayList<>();
    /** The synced schedules: "user/appId" -> event ids. */
    private final Map<String, Set<Long>> mSchedules = new ConcurrentHashMap<>();
    /** Spotify access tokens handed out: token -> user. */
    private final Map<String, JsonElement> mSpotifyTokens = new ConcurrentHashMap<>();
    /** The presence logs posted, as JSON text. */
    public final List<String> presenceLogs = new CopyOnWriteArrayList<>();
    /** Set: the presence server is unreachable. */
    public volatile boolean presenceDown;
    /** Not 0: the presence server answers every request with this status. */
    public volatile int presenceError;
    public final CoLocatorServer coLocator;

    private StubServer(File data) throws IOException {
        mData = data;
        coLocator = new CoLocatorServer(new File(data, "colocator.json"));
        mServer = HttpServer.create(new InetSocketAddress(0), 0);
        mServer.createContext("/api/App.svc/", this::content);
        mServer.createContext("/api/App.svc/schedule", this::schedule);
        mServer.createContext("/citizen/", this::citizen);
        mServer.createContext("/livechat/", this::liveChat);
        mServer.createContext("/api/Newsletter.svc/signupAppForm", this::signup);
        mServer.createContext("/files/", this::file);
        mServer.createContext("/festapp/", this::file);
        mServer.createContext("/images/", this::image);
        mServer.createContext("/soundcloud/resolve", this::soundcloud);
        mServer.createContext("/soundcloud/users/", this::soundcloudTracks);
        mServer.createContext("/spotify/", this::spotify);
        mServer.createContext("/presence/", this::presence);
        mServer.start();
    }

    /**
     * Starts the server on a free port, serving the data folder (stubs/data).
     */
    public static StubServer start(File data) throws IOException {
        return new StubServer(data);
    }

    /**
     * The address the app is pointed at: this machine, by name.
     */
    public String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public void stop() throws IOException {
        mServer.stop(0);
        coLocator.stop();
    }

    private void content(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String call = exchange.getRequestURI().getPath().substring("/api/App.svc/".length());
        if (call.equals("registration")) {
            String registration = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            registrations.put(String.valueOf(query.get("appId")), registration);
            System.out.println("[stand-in server] push registration of app " + query.get("appId") + ": " + registration);
            send(exchange, 204, "");
            return;
        }
        File app = new File(mData, String.valueOf(query.get("appId")));
        File[] files = app.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            send(exchange, 404, "{\"error\":\"no app " + query.get("appId") + "\"}");
            return;
        }
        Arrays.sort(files);
        if (call.equals("photobingo")) {
            File cards = new File(app, "photobingo/cards.json");
            send(exchange, cards.exists() ? 200 : 404, cards.exists() ? read(cards).toString() : "{}");
            return;
        }
        JsonObject answer = new JsonObject();
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().length() - ".json".length());
            JsonElement json = read(file);
            if (call.equals("settings") && name.startsWith("settings")) {
                json.getAsJsonObject().entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
            } else if (call.equals("package") && !name.startsWith("settings")) {
                answer.add(name, json);
            } else if (call.equals("item") && !name.startsWith("settings")) {
                String idColumn = ITEM_ID_COLUMNS.get(query.get("model"));
                for (JsonElement row : json.getAsJsonArray()) {
                    JsonElement id = row.getAsJsonObject().get(idColumn);
                    if (id != null && id.getAsString().equals(query.get("id"))) {
                        JsonArray rows = new JsonArray();
                        rows.add(row);
                        answer.add(name, rows);
                    }
                }
            }
        }
        boolean found = answer.size() > 0 || call.equals("package");
        send(exchange, found ? 200 : 404, answer.toString().replace("{ServerHost}", getUrl()));
    }

    private void file(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 4);
        sendFile(exchange, new File(mData, path.length == 4 ? path[2] + "/files/" + path[3] : ""));
    }

    private void image(HttpExchange exchange) throws IOException {
        sendFile(exchange, new File(mData, exchange.getRequestURI().getPath().substring(1)));
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void signup(HttpExchange exchange) throws IOException {
        JsonObject form = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonObject signup : signups) {
            if (signup.get("AppFormId").equals(form.get("AppFormId")) && form.has("Email")
                    && form.get("Email").equals(signup.get("Email"))) {
                send(exchange, 409, "{\"ResponseMessage\":\"This e-mail address has already signed up.\"}");
                return;
            }
        }
        signups.add(form);
        send(exchange, 200, "{\"ResponseMessage\":null}");
    }

    private void schedule(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement user = request.get("Username");
        JsonElement password = user == null || user.isJsonNull() ? null : read(new File(mData, "sync.json")).getAsJsonObject().get(user.getAsString());
        if (password == null || !password.equals(request.get("Password"))) {
            send(exchange, 401, "{\"error\":\"unknown login\"}");
            return;
        }
        Set<Long> schedule = mSchedules.computeIfAbsent(user.getAsString() + "/" + request.get("AppId"), key -> new TreeSet<>());
        request.getAsJsonArray("Scheduled").forEach(id -> schedule.add(id.getAsLong()));
        request.getAsJsonArray("Unscheduled").forEach(id -> schedule.remove(id.getAsLong()));
        JsonArray ids = new JsonArray();
        schedule.forEach(ids::add);
        JsonObject answer = new JsonObject();
        answer.add("Scheduled", ids);
        send(exchange, 200, answer.toString());
    }

    private void citizen(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.length == 5 && path[2].equals("apps") && path[4].equals("sessions")) {
            JsonObject app = read(new File(mData, "citizen.json")).getAsJsonObject().getAsJsonObject(path[3]);
            if (app == null || !app.get("token").getAsString().equals(exchange.getRequestHeaders().getFirst("X-App-Token"))) {
                send(exchange, 401, "{\"error\":\"unknown app or app token\"}");
                return;
            }
            JsonObject session = new JsonObject();
            session.addProperty("token", UUID.randomUUID().toString());
            session.addProperty("userId", "device-" + JsonParser.parseString(body).getAsJsonObject().get("deviceId").getAsString());
            session.addProperty("expiration", System.currentTimeMillis() + 24 * 3600 * 1000L);
            session.addProperty("anonymous", true);
            session.add("permissions", app.get("permissions"));
            mSessions.put(session.get("token").getAsString(), session.get("userId").getAsString());
            send(exchange, 200, session.toString());
        } else if (path.length == 5 && path[2].equals("users") && path[4].equals("push-token")) {
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (!path[3].equals(mSessions.get(auth.replaceFirst("^Bearer ", "")))) {
                send(exchange, 401, "{\"error\":\"not signed in\"}");
                return;
            }
            pushTokens.put(path[3], body);
            send(exchange, 204, "");
        } else {
            send(exchange, 404, "");
        }
    }

    private void liveChat(HttpExchange exchange) throws IOException {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String userId = mSessions.get(auth.replaceFirst("^Bearer ", ""));
        String call = exchange.getRequestURI().getPath().substring("/livechat/".length());
        if (userId == null) {
            send(exchange, 401, "{\"error\":\"not signed in\"}");
        } else if (call.equals("getPushSettings")) {
            JsonObject settings = read(new File(mData, "livechat-push.json")).getAsJsonObject();
            JsonArray enabled = liveChatPushSettings.get(userId);
            for (JsonElement notification : settings.getAsJsonArray("push_notifications")) {
                JsonObject item = notification.getAsJsonObject();
                if (enabled != null) {
                    item.addProperty("enabled", enabled.contains(item.get("id")));
                }
            }
            send(exchange, 200, settings.toString());
        } else if (call.equals("setPushSettings")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            liveChatPushSettings.put(userId, JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("notifications"));
            send(exchange, 200, "{}");
        } else {
            send(exchange, 404, "");
        }
    }

    private void soundcloud(HttpExchange exchange) throws IOException {
        JsonElement user = read(new File(mData, "soundcloud.json")).getAsJsonObject().get(query(exchange).get("url"));
        send(exchange, user == null ? 404 : 200, user == null ? "{}" : user.toString());
    }

    private void soundcloudTracks(HttpExchange exchange) throws IOException {
        String userId = exchange.getRequestURI().getPath().split("/")[3];
        JsonArray tracks = new JsonArray();
        for (JsonElement page : read(new File(mData, "soundcloud.json")).getAsJsonObject().asMap().values()) {
            if (page.getAsJsonObject().get("kind").getAsString().equals("track")
                    && page.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                tracks.add(page);
            }
        }
        send(exchange, 200, tracks.toString());
    }

    private void spotify(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.matches("/spotify/v1/\\d+/refresh")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String refreshToken = URLDecoder.decode(body.replaceFirst("^refresh_token=", ""), StandardCharsets.UTF_8);
            JsonElement user = read(new File(mData, "spotify.json")).getAsJsonObject().getAsJsonObject("refreshTokens")
                    .get(refreshToken);
            if (user == null) {
                send(exchange, 400, "{\"error\":\"invalid_grant\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            mSpotifyTokens.put(token, user);
            send(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
        } else if (path.equals("/spotify/v1/me/")) {
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            JsonElement user = mSpotifyTokens.get(auth.replaceFirst("^Bearer ", ""));
            send(exchange, user == null ? 401 : 200, user == null ? "{\"error\":\"invalid access token\"}" : user.toString());
        } else {
            send(exchange, 404, "");
        }
    }

    private void presence(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        File file = new File(mData, "presence/" + (path.length > 3 ? path[3] : "") + ".json");
        if (presenceDown) {
            exchange.close();
            return;
        }
        if (presenceError != 0) {
            send(exchange, presenceError, "");
            return;
        }
        if (path.length < 5 || !path[2].equals("expositions") || !file.isFile()) {
            send(exchange, 404, "");
            return;
        }
        JsonObject exposition = read(file).getAsJsonObject();
        if (!exposition.get("token").getAsString().equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "{\"error\":\"wrong token\"}");
            return;
        }
        JsonObject configuration = exposition.getAsJsonObject("configuration");
        String call = exchange.getRequestMethod() + " " + path[4];
        if (call.equals("GET configurations")) {
            String eTag = "\"" + Integer.toHexString(configuration.toString().hashCode()) + "\"";
            exchange.getResponseHeaders().set("ETag", eTag);
            boolean unchanged = eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"));
            send(exchange, unchanged ? 304 : 200, unchanged ? "" : configuration.toString());
        } else if (call.equals("POST logs")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject log = JsonParser.parseString(body).getAsJsonObject();
            boolean valid = log.has("rules") && log.has("groups") && log.has("reactions");
            if (valid) {
                presenceLogs.add(body);
            }
            send(exchange, valid ? 200 : 400, "");
        } else if (call.equals("PUT live_messages") && path.length == 6) {
            for (JsonElement element : configuration.getAsJsonArray("reactions")) {
                JsonObject reaction = element.getAsJsonObject();
                if (reaction.get("id").getAsString().equals(path[5]) && reaction.has("liveMessage")) {
                    JsonObject message = reaction.deepCopy();
                    message.add("message", message.remove("liveMessage"));
                    send(exchange, 200, message.toString());
                    return;
                }
            }
            send(exchange, 204, "");
        } else {
            send(exchange, 404, "");
        }
    }

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
