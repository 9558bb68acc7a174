/*
 * Stand-in for the app's servers, which can't be had here: the config server (the URL map), the
 * fitness partner's server (accounts, profile, goals, activity, sleep, device registration) and the
 * app's backend (feature sets, alarms, journal, heart rate, firmware, MyLand and gems, alerts, raw
 * device files), and
 * the weather forecast server.
 * One HTTP server on 127.0.0.1 with an ephemeral port; the app's .example hosts are routed to it
 * by a URL stream handler, with no change to the app's code. The URL map it serves points every
 * key at itself. It keeps what the app sends and answers from that, in the servers' units
 * (miles, inches, pounds, seconds).
 *
 * Robolectric loads classes again for each sandbox, so the copy in the system class loader holds
 * the one server and its state; the static methods of a sandbox's copy hand on to it.
 */
package com.briratec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public final class StandInServer {
    /** The one host name of the URL map; every routed host reaches this server. */
    private static final String MAP_HOST = "https://standin.example/";
    private static final String[] MAP_KEYS = {"post_auth_user", "post_profile", "get_charts", "get_sleep",
            "post_message_status", "post_activity_GAE", "get_serial", "get_enabled_features", "get_alarms",
            "post_alarms", "get_journal", "post_journal_edit", "get_heart_rate", "get_download_OTA", "post_myland",
            "get_gems", "post_gems", "get_alerts", "post_generic_file", "url_recover_password", "MFP_redirect",
            "RK_redirect", "WG_redirect", "get_weather"};

    private static HttpServer server;
    private static int port;
    private static URL httpTemplate;
    private static JsonObject catalog;
    private static int nextUserId = 1000;
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Account> registeredSerials = new HashMap<>();
    private static final List<JsonObject> alerts = new ArrayList<>();
    private static final Map<String, String> messageStatuses = new HashMap<>();
    private static final Map<String, String> files = new HashMap<>();
    /** Raw device files the app posted, by name. */
    private static final Map<String, String> uploads = new HashMap<>();
    private static boolean offline;
    /**
     * What a refused user gets. Not 401: this JVM's HttpURLConnection drops the answer to a POST
     * refused with 401 (Android's does not), so the app would see no answer at all.
     */
    private static final int FORBIDDEN = 403;

    private StandInServer() {
    }

    static final class Account {
        final long userId = nextUserId++;
        final String email;
        final String password;
        final String name;
        String token = UUID.randomUUID().toString();
        String serial;
        final JsonObject profile = new JsonObject();
        String measurementSystem = "imperial";
        final JsonObject goals = new JsonObject();
        /** Per day (yyyy-MM-dd): steps, calories, distance (miles), time (seconds). */
        final TreeMap<String, double[]> days = new TreeMap<>();
        final JsonArray sleep = new JsonArray();
        JsonArray alarms = new JsonArray();
        final JsonArray journal = new JsonArray();
        final JsonArray heartRate = new JsonArray();
        final JsonArray messages = new JsonArray();
        final Map<Integer, int[]> gems = new TreeMap<>();
        JsonObject myland;

        Account(String email, String password, String name) {
            this.email = email;
            this.password = password;
            this.name = name;
            profile.addProperty("gender", "female");
            profile.addProperty("height", 66);
            profile.addProperty("weight", 140);
            goals.addProperty("steps", 10000);
            goals.addProperty("distance", 5);
            goals.addProperty("calories", 2000);
            goals.addProperty("time", 3600);
            goals.addProperty("sleep", 480);
        }
    }

    /*
     * The stand-in's own calls, for tests and the start class
     */

    /**
     * Starts the server and the routing once per JVM; returns the port.
     */
    public static synchronized int start() {
        if (!isSystemCopy()) {
            return (Integer) forward("start");
        }
        if (server == null) {
            try {
                reset();
                httpTemplate = new URL("http://127.0.0.1/");
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", StandInServer::handle);
                server.start();
                port = server.getAddress().getPort();
                URL.setURLStreamHandlerFactory(protocol ->
                        "http".equals(protocol) || "https".equals(protocol) ? new Routing() : null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return port;
    }

    /** Forgets every account and what was sent, and what was published. */
    public static synchronized void reset() {
        if (!isSystemCopy()) {
            forward("reset");
            return;
        }
        catalog = JsonParser.parseReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin/catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        offline = false;
        accounts.clear();
        registeredSerials.clear();
        alerts.clear();
        messageStatuses.clear();
        files.clear();
        uploads.clear();
        lastSignedIn = null;
    }

    /** Takes the servers off the network (true) or back on. */
    public static synchronized void setOffline(boolean off) {
        if (!isSystemCopy()) {
            forward("setOffline", off);
            return;
        }
        offline = off;
    }

    /** Opens an account; returns its user id. */
    public static synchronized long addAccount(String email, String password, String name) {
        if (!isSystemCopy()) {
            return (Long) forward("addAccount", email, password, name);
        }
        Account account = new Account(email, password, name);
        accounts.put(email, account);
        return account.userId;
    }

    /** Ends the account's session, as when its token has expired. */
    public static synchronized void expireToken(String email) {
        if (!isSystemCopy()) {
            forward("expireToken", email);
            return;
        }
        accounts.get(email).token = UUID.randomUUID().toString();
    }

    /** Queues a message for the user's device, for a day; it goes out with the user's next data. */
    public static synchronized void queueMessage(String email, int messageId, String text) {
        if (!isSystemCopy()) {
            forward("queueMessage", email, messageId, text);
            return;
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        JsonObject message = new JsonObject();
        message.addProperty("messageID", messageId);
        message.addProperty("text", text);
        message.addProperty("trigger", utc.format(new Date(now)));
        message.addProperty("expires", utc.format(new Date(now + 86400000L)));
        message.addProperty("vibrate", "Y");
        accounts.get(email).messages.add(message);
    }

    /** The status the app posted for a message, or null. */
    public static synchronized String messageStatus(int messageId) {
        if (!isSystemCopy()) {
            return (String) forward("messageStatus", messageId);
        }
        return messageStatuses.get(String.valueOf(messageId));
    }

    /** Records a resting heart rate measured now. */
    public static synchronized void recordHeartRate(String email, int bpm) {
        if (!isSystemCopy()) {
            forward("recordHeartRate", email, bpm);
            return;
        }
        JsonObject reading = new JsonObject();
        reading.addProperty("date", System.currentTimeMillis() / 1000);
        reading.addProperty("value", bpm);
        accounts.get(email).heartRate.add(reading);
    }

    /** Publishes an alert message for one trigger (0 firmware, 1 app, 2 everyone) until it expires. */
    public static synchronized void publishAlert(int trigger, String messageId, String title, String text, String expiration) {
        if (!isSystemCopy()) {
            forward("publishAlert", trigger, messageId, title, text, expiration);
            return;
        }
        JsonObject alert = new JsonObject();
        alert.addProperty("trigger", trigger);
        alert.addProperty("message_id", messageId);
        alert.addProperty("title", title);
        alert.addProperty("text", text);
        alert.addProperty("expiration", expiration);
        alert.addProperty("published", System.currentTimeMillis() / 1000);
        alerts.add(alert);
    }

    /** Publishes a file at https://standin.example/files/<name>; returns its address. */
    public static synchronized String publishFile(String name, String content) {
        if (!isSystemCopy()) {
            return (String) forward("publishFile", name, content);
        }
        files.put(name, content);
        return MAP_HOST + "files/" + name;
    }

    /** The content of the raw device file the app posted under this name, or null. */
    public static synchronized String uploadedFile(String name) {
        if (!isSystemCopy()) {
            return (String) forward("uploadedFile", name);
        }
        return uploads.get(name);
    }

    /** Makes this firmware version the newest for the device type. */
    public static synchronized void publishFirmware(String deviceType, String version) {
        if (!isSystemCopy()) {
            forward("publishFirmware", deviceType, version);
            return;
        }
        catalog.getAsJsonObject("firmware").addProperty(deviceType, version);
    }

    /** What the account holds, as the partner server would describe it (the User JSON). */
    public static synchronized String userJson(String email) {
        if (!isSystemCopy()) {
            return (String) forward("userJson", email);
        }
        return userJson(accounts.get(email)).toString();
    }

    /** The account's stored alarms, MyLand save or gems, as JSON. */
    public static synchronized String stored(String email, String what) {
        if (!isSystemCopy()) {
            return (String) forward("stored", email, what);
        }
        Account account = accounts.get(email);
        switch (what) {
            case "alarms":
                return account.alarms.toString();
            case "myland":
                return String.valueOf(account.myland);
            default:
                return gemsJson(account).toString();
        }
    }

    private static boolean isSystemCopy() {
        return StandInServer.class.getClassLoader() == ClassLoader.getSystemClassLoader();
    }

    private static Object forward(String name, Object... args) {
        try {
            Class<?> real = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            for (Method method : real.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the app's .example hosts (and the forecast host) to the server, over plain http on the
     * loopback; every other host is refused.
     */
    static final class Routing extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, null);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            String host = url.getHost();
            if (offline || !host.endsWith(".example") && !host.equals("api.wunderground.com")
                    && !(host.equals("127.0.0.1") && "http".equals(url.getProtocol()))) {
                throw new IOException("no route to " + host + " from this machine");
            }
            URL local = new URL(httpTemplate, "http://127.0.0.1:" + (host.equals("127.0.0.1") ? url.getPort() : port)
                    + url.getFile());
            return local.openConnection();
        }
    }

    /*
     * Requests
     */

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        try {
            synchronized (StandInServer.class) {
                Object[] result = route(exchange);
                status = (Integer) result[0];
                answer = (String) result[1];
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        boolean empty = status == 204 || status == 304;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static Object[] ok(Object answer) {
        return new Object[]{200, answer.toString()};
    }

    private static Object[] refuse(int status, String why) {
        return new Object[]{status, "{\"error\":\"" + why + "\"}"};
    }

    private static Object[] route(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String method = exchange.getRequestMethod();
        if (!method.equals("GET") && !method.equals("POST")) {
            return refuse(405, "GET and POST only");
        }
        String[] path = uri.getPath().substring(1).split("/");
        Map<String, List<String>> query = query(uri.getRawQuery());
        JsonObject body = null;
        if (method.equals("POST")) {
            String text = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        String endpoint = path[0];
        switch (endpoint) {
            case "files": { // a published file, with its ETag: 304 while the asker's copy is current
                String content = files.get(path[1]);
                if (content == null) {
                    return refuse(404, "no such file");
                }
                String eTag = "\"" + DigestUtils.sha1Hex(content) + "\"";
                exchange.getResponseHeaders().add("ETag", eTag);
                return eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))
                        ? new Object[]{304, null} : new Object[]{200, content};
            }
            case "api": // the forecast server: api/<key>/forecast/q/<latitude>,<longitude>.json
                String[] place = path[4].replace(".json", "").split(",");
                return ok(forecast(Double.parseDouble(place[0]), Double.parseDouble(place[1])));
            case "plist":
            case "list":
                return ok(configAnswer(first(query, "type")));
            case "auth":
                return signIn(byToken(body.get("token").getAsString()));
            case "post_auth_user": {
                Account account = accounts.get(body.get("username").getAsString());
                boolean valid = account != null && account.password.equals(body.get("password").getAsString());
                return signIn(valid ? account : null);
            }
            case "registerdevice":
                return registerDevice(body);
            case "get_serial":
            case "get_enabled_features":
                return ok(featureSet(first(query, "device_serial")));
            case "get_download_OTA":
                return firmware(path);
            case "get_alerts":
                return ok(alertsFor(path));
            case "post_message_status":
                for (JsonElement message : body.getAsJsonArray("messages")) {
                    JsonObject m = message.getAsJsonObject();
                    messageStatuses.put(m.get("messageID").getAsString(), m.get("status").getAsString());
                }
                return ok("{}");
            case "post_generic_file":
                for (JsonElement file : body.getAsJsonArray("files")) {
                    JsonObject f = file.getAsJsonObject();
                    uploads.put(f.get("filename").getAsString(), new String(
                            Base64.decodeBase64(f.get("file_contents").getAsString()), StandardCharsets.UTF_8));
                }
                return ok("{}");
            case "post_activity_GAE":
                return ok("{}");
            default:
                break;
        }
        // the rest belongs to one account: by the id in the path or the upload, else by the
        // Authorization header's user id, else the one last signed in
        Account account = path.length > 1 ? byId(Long.parseLong(path[1]))
                : body != null && body.has("offloadDeviceUserId") ? byId(body.get("offloadDeviceUserId").getAsLong())
                : byAuthorization(exchange.getRequestHeaders().getFirst("Authorization"));
        if (account == null) {
            return refuse(FORBIDDEN, "unknown user");
        }
        switch (endpoint) {
            case "post_profile":
                updateProfile(account, body);
                return ok(userJson(account));
            case "get_charts":
                if (body != null) {
                    storeActivity(account, body);
                    return ok(userJson(account));
                }
                return ok(charts(account));
            case "get_sleep":
                JsonObject sleep = new JsonObject();
                sleep.add("sleep", account.sleep);
                return ok(sleep);
            case "get_alarms":
                JsonObject alarms = new JsonObject();
                alarms.add("Alarms", account.alarms);
                return ok(alarms);
            case "post_alarms":
                account.alarms = body.getAsJsonArray("Alarms");
                return ok("{}");
            case "get_journal":
                return ok(journal(account, query));
            case "post_journal_edit":
                account.journal.add(body);
                return ok("{}");
            case "get_heart_rate":
                JsonObject heartRate = new JsonObject();
                heartRate.add("data", account.heartRate);
                return ok(heartRate);
            case "post_myland":
                account.myland = body.getAsJsonObject("myland");
                return ok("{}");
            case "get_gems":
                return ok(gemsJson(account));
            case "post_gems":
                for (JsonElement source : body.getAsJsonObject("currency").getAsJsonObject("gems").getAsJsonArray("sources")) {
                    JsonObject s = source.getAsJsonObject();
                    // a transaction counts once, however often it is sent
                    account.gems.put(s.get("txnId").getAsInt(), new int[]{s.get("accumulated").getAsInt(), s.get("spent").getAsInt()});
                }
                return ok("{}");
            default:
                return refuse(404, "no such endpoint: " + endpoint);
        }
    }

    private static Map<String, List<String>> query(String rawQuery) throws IOException {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null ? null : values.get(0);
    }

    private static Account byToken(String token) {
        for (Account account : accounts.values()) {
            if (account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    private static Account byId(long userId) {
        for (Account account : accounts.values()) {
            if (account.userId == userId) {
                return account;
            }
        }
        return null;
    }

    private static Account lastSignedIn;

    /** The Authorization header ("<scheme> 1.0:<user id>:<hash>") names the user; without it, the one last signed in. */
    private static Account byAuthorization(String header) {
        if (header != null && header.split(":").length == 3) {
            return byId(Long.parseLong(header.split(":")[1]));
        }
        return lastSignedIn;
    }

    private static Object[] signIn(Account account) {
        if (account == null) {
            return refuse(FORBIDDEN, "wrong name or password");
        }
        lastSignedIn = account;
        return ok(userJson(account));
    }

    private static JsonObject configAnswer(String type) {
        JsonObject answer = new JsonObject();
        if ("WHITELIST".equals(type)) {
            answer.add("whitelist", catalog.get("offload_whitelist"));
            return answer;
        }
        for (String key : MAP_KEYS) {
            answer.addProperty(key, MAP_HOST + key);
        }
        // these links get the app's own query parameters appended
        answer.addProperty("post_MFP_link", MAP_HOST + "post_MFP_link?client_id=tracker");
        answer.addProperty("post_RK_link", MAP_HOST + "post_RK_link?client_id=tracker");
        answer.addProperty("post_WG_link", MAP_HOST + "post_WG_link?client_id=tracker");
        answer.addProperty("post_EM_link", MAP_HOST + "post_EM_link?");
        return answer;
    }

    /**
     * Registers the serial to the user and answers the device's auth token with the one it
     * accepts: SHA-1 hex of the serial followed by the token.
     */
    private static Object[] registerDevice(JsonObject body) {
        Account account = byId(Long.parseLong(body.get("userId").getAsString()));
        if (account == null) {
            return refuse(FORBIDDEN, "unknown user");
        }
        String serial = body.get("pebbleId").getAsString();
        registeredSerials.put(serial, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("authString", DigestUtils.sha1Hex(serial + body.get("encryptedToken").getAsString()));
        return ok(answer);
    }

    private static JsonObject featureSet(String serial) {
        JsonObject answer = new JsonObject();
        answer.addProperty("vendor_id", "sbw");
        boolean allowed = serial == null || registeredSerials.containsKey(serial);
        answer.addProperty("allowed", allowed);
        if (allowed) {
            answer.addProperty("device_type", catalog.get("device_type").getAsString());
            answer.add("features", catalog.getAsJsonObject("features").get("sbw"));
            answer.add("vibrating_alarm_global_settings", catalog.get("vibrating_alarm_global_settings"));
            if (serial != null) {
                answer.addProperty("vendor_serial", serial);
            }
        }
        return answer;
    }

    /** path: get_download_OTA/device_serial/<serial>/current_mcu_version/<version> */
    private static Object[] firmware(String[] path) {
        String current = path.length > 4 ? path[4] : "0";
        String latest = catalog.getAsJsonObject("firmware").get(catalog.get("device_type").getAsString()).getAsString();
        if (latest.compareTo(current) <= 0) {
            return new Object[]{204, null};
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("binary", Base64.encodeBase64String(("version=" + latest + "\n").getBytes(StandardCharsets.UTF_8)));
        return ok(answer);
    }

    /**
     * Today's forecast for a place, from a plain climate model: warmer toward the equator and in
     * the hemisphere's summer; the chance of rain varies with the place and the day.
     */
    private static JsonObject forecast(double latitude, double longitude) {
        int day = java.time.LocalDate.now().getDayOfYear();
        double season = Math.cos(2 * Math.PI * (day - 200) / 365.0) * Math.signum(latitude);
        long high = Math.round(28 - 0.45 * Math.abs(latitude) + 10 * season);
        long low = high - 9;
        int pop = (int) (Math.abs(Math.sin(latitude * 12.9898 + longitude * 78.233 + day)) * 100);
        String icon = pop >= 60 ? (high <= 1 ? "snow" : "rain") : pop >= 30 ? "cloudy" : "clear";
        JsonObject today = new JsonObject();
        today.addProperty("icon", icon);
        today.addProperty("pop", pop);
        today.add("high", temperature(high));
        today.add("low", temperature(low));
        JsonArray days = new JsonArray();
        days.add(today);
        JsonObject simple = new JsonObject();
        simple.add("forecastday", days);
        JsonObject forecast = new JsonObject();
        forecast.add("simpleforecast", simple);
        JsonObject answer = new JsonObject();
        answer.add("forecast", forecast);
        return answer;
    }

    private static JsonObject temperature(long celsius) {
        JsonObject temperature = new JsonObject();
        temperature.addProperty("celsius", String.valueOf(celsius));
        temperature.addProperty("fahrenheit", String.valueOf(Math.round(celsius * 9 / 5.0 + 32)));
        return temperature;
    }

    /** path: get_alerts/triggers/<trigger>/.../locale/<locale>[/last-fetched/<epoch seconds>] */
    private static JsonObject alertsFor(String[] path) {
        int trigger = Integer.parseInt(path[2]);
        long lastFetched = path[path.length - 2].equals("last-fetched") ? Long.parseLong(path[path.length - 1]) : -1;
        JsonArray messages = new JsonArray();
        for (JsonObject alert : alerts) {
            if (alert.get("trigger").getAsInt() == trigger && alert.get("published").getAsLong() > lastFetched) {
                messages.add(alert);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", messages);
        return answer;
    }

    private static void updateProfile(Account account, JsonObject body) {
        if (body.has("serial")) {
            String serial = body.get("serial").getAsString();
            account.serial = serial.isEmpty() ? null : serial;
        }
        if (body.has("personalDailyGoals")) {
            for (Map.Entry<String, JsonElement> goal : body.getAsJsonObject("personalDailyGoals").entrySet()) {
                account.goals.add(goal.getKey(), goal.getValue());
            }
        }
        if (body.has("profile")) {
            for (Map.Entry<String, JsonElement> field : body.getAsJsonObject("profile").entrySet()) {
                account.profile.add(field.getKey(), field.getValue());
            }
        }
        if (body.has("preferences")) {
            account.measurementSystem = body.getAsJsonObject("preferences").get("measurementSystem").getAsString();
        }
    }

    /** The user's day of a UTC time "yyyy-MM-dd 'T' HH:mm", at an offset in quarter hours. */
    private static String localDay(String utc, int quarterHours) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date local = new Date(format.parse(utc).getTime() + quarterHours * 15 * 60000L);
            return format.format(local).substring(0, 10);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad timestamp " + utc);
        }
    }

    /**
     * Adds the uploaded minutes to the totals of the user's day each upload was made.
     */
    private static void storeActivity(Account account, JsonObject upload) {
        for (JsonElement user : upload.getAsJsonArray("users")) {
            for (JsonElement activityElement : user.getAsJsonObject().getAsJsonArray("activity")) {
                JsonObject activity = activityElement.getAsJsonObject();
                String day = localDay(activity.get("timestamp").getAsString(), activity.get("timezone").getAsInt());
                double[] totals = account.days.computeIfAbsent(day, d -> new double[4]);
                for (JsonElement minuteElement : activity.getAsJsonArray("min_data")) {
                    JsonObject minute = minuteElement.getAsJsonObject();
                    totals[0] += minute.get("step").getAsDouble();
                    totals[1] += minute.get("cal").getAsDouble();
                    totals[2] += minute.get("dis").getAsDouble();
                    totals[3] += minute.get("sec").getAsDouble();
                }
            }
        }
    }

    private static JsonObject charts(Account account) {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, double[]> day : account.days.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("date", day.getKey());
            entry.addProperty("steps", (int) day.getValue()[0]);
            entry.addProperty("calories", (int) day.getValue()[1]);
            entry.addProperty("distance", day.getValue()[2]);
            entry.addProperty("time", day.getValue()[3]);
            data.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** The journal entries of the types asked for, from startDate to endDate (epoch seconds). */
    private static JsonObject journal(Account account, Map<String, List<String>> query) {
        long start = Long.parseLong(first(query, "startDate"));
        long end = Long.parseLong(first(query, "endDate"));
        JsonArray journals = new JsonArray();
        for (String type : query.get("type")) {
            JsonArray entries = new JsonArray();
            for (JsonElement element : account.journal) {
                JsonObject entry = element.getAsJsonObject();
                long time = entry.get("timestamp").getAsLong();
                if (entry.get("type").getAsString().equals(type) && time >= start && time <= end) {
                    JsonObject kept = new JsonObject();
                    kept.addProperty("timestamp", time);
                    kept.addProperty("value", entry.get("value").getAsInt());
                    entries.add(kept);
                }
            }
            JsonArray days = new JsonArray();
            if (entries.size() > 0) {
                JsonObject day = new JsonObject();
                day.add("entries", entries);
                days.add(day);
            }
            JsonObject journal = new JsonObject();
            journal.addProperty("type", type);
            journal.add("journal", days);
            journals.add(journal);
        }
        JsonObject answer = new JsonObject();
        answer.add("journals", journals);
        return answer;
    }

    private static JsonObject gemsJson(Account account) {
        int accumulated = 0;
        int spent = 0;
        int txnId = 0;
        for (Map.Entry<Integer, int[]> transaction : account.gems.entrySet()) {
            accumulated += transaction.getValue()[0];
            spent += transaction.getValue()[1];
            txnId = Math.max(txnId, transaction.getKey());
        }
        JsonObject gems = new JsonObject();
        gems.addProperty("accumulated", accumulated);
        gems.addProperty("spent", spent);
        gems.addProperty("txnId", txnId);
        JsonObject answer = new JsonObject();
        answer.add("gems", gems);
        return answer;
    }

    /**
     * The User JSON: the account's profile, goals and device, the averages, bests and totals of
     * its uploaded days, and the messages not yet marked sent.
     */
    private static JsonObject userJson(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("userID", account.userId);
        user.addProperty("name", account.name);
        JsonObject appAccess = new JsonObject();
        appAccess.addProperty("token", account.token);
        user.add("appAccess", appAccess);
        user.add("personalDailyGoals", account.goals);
        user.add("profile", account.profile);
        JsonObject preferences = new JsonObject();
        preferences.addProperty("measurementSystem", account.measurementSystem);
        user.add("preferences", preferences);
        if (account.serial != null) {
            JsonObject device = new JsonObject();
            device.addProperty("serial", account.serial);
            user.add("device", device);
        }
        double[] total = new double[4];
        double[] best = new double[4];
        for (double[] day : account.days.values()) {
            for (int i = 0; i < 4; i++) {
                total[i] += day[i];
                best[i] = Math.max(best[i], day[i]);
            }
        }
        int days = Math.max(1, account.days.size());
        user.add("lifetimeTotals", totals("", total, 1));
        user.add("thirtyDayAverages", totals("", total, days));
        user.add("personalDailyBests", totals("best", best, 1));
        JsonArray pending = new JsonArray();
        for (JsonElement message : account.messages) {
            if (!"sent".equals(messageStatuses.get(message.getAsJsonObject().get("messageID").getAsString()))) {
                pending.add(message);
            }
        }
        if (pending.size() > 0) {
            user.add("messages", pending);
        }
        JsonArray users = new JsonArray();
        users.add(user);
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        return answer;
    }

    private static JsonObject totals(String prefix, double[] values, int divisor) {
        JsonObject totals = new JsonObject();
        String[] names = {"Steps", "Calories", "Distance", "Time"};
        for (int i = 0; i < names.length; i++) {
            String name = prefix.isEmpty() ? names[i].toLowerCase(Locale.US) : prefix + names[i];
            if (i == 2) {
                totals.addProperty(name, values[i] / divisor);
            } else {
                totals.addProperty(name, Math.round(values[i] / divisor));
            }
        }
        return totals;
    }
}
