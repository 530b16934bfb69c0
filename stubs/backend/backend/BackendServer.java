/*
 * Stand-in for the app's backend (news, leagues, football fixtures and standings), which can't be
 * had here: a small HTTP server on this machine that answers the app's requests from the data
 * files in stubs/data, filtered and paged by each request's parameters.
 *
 * GET /news?language=&source=&category=&limit=&offset=   news.json, newest first
 * GET /leagues                                             leagues.json
 * GET /football/fixtures?league=&season=&timezone=&from=&to=
 *     fixtures.json; each fixture's day is given as days from the day the server answers
 *     (dayOffset) and its kick-off time in the requested time zone; a fixture belongs to the
 *     season that starts in the July before it.
 * GET /football/standings?league=&season=
 *     standings.json, the table of the season under way when the server answers.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private static BackendServer shared;
    private final Path data;
    private HttpServer server;

    /**
     * One server for this JVM on a free port of this machine, started on first use; the app's
     * base URL setting (the system property api.base.url) points at it.
     */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) {
            shared = new BackendServer(Paths.get("stubs", "data"));
            System.setProperty("api.base.url", shared.start(0));
        }
        return shared;
    }

    public BackendServer(Path data) {
        this.data = data;
    }

    /** Starts on the loopback address; port 0 takes a free port. Returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        JsonElement body;
        try {
            switch (path) {
                case "/news": body = news(query); break;
                case "/leagues": body = leagues(); break;
                case "/football/fixtures": body = fixtures(query); break;
                case "/football/standings": body = standings(query); break;
                default: body = null;
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(e.getMessage()));
            return;
        }
        if (body == null) {
            send(exchange, 404, error("no such endpoint: " + path));
        } else {
            send(exchange, 200, body);
        }
    }

    private JsonElement read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8));
    }

    private JsonElement news(Map<String, String> q) throws IOException {
        String language = required(q, "language");
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : read("news.json").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (language.equals(text(item, "language")) && matches(q, item, "source") && matches(q, item, "category")) {
                matching.add(item);
            }
        }
        matching.sort(Comparator.comparing((JsonObject o) -> text(o, "pubDate")).reversed());
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) page.add(matching.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("source", q.get("source"));
        out.addProperty("category", q.get("category"));
        out.addProperty("language", language);
        out.addProperty("count", page.size());
        out.addProperty("limit", limit);
        out.addProperty("offset", offset);
        out.add("data", page);
        return out;
    }

    private JsonElement leagues() throws IOException {
        JsonArray all = read("leagues.json").getAsJsonArray();
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("count", all.size());
        out.add("data", all);
        return out;
    }

    private JsonElement fixtures(Map<String, String> q) throws IOException {
        int league = Integer.parseInt(required(q, "league"));
        int season = Integer.parseInt(required(q, "season"));
        ZoneId zone = ZoneId.of(q.getOrDefault("timezone", "UTC"));
        LocalDate today = LocalDate.now(zone);
        LocalDate from = LocalDate.parse(q.getOrDefault("from", "0000-01-01"));
        LocalDate to = LocalDate.parse(q.getOrDefault("to", "9999-12-31"));
        JsonArray response = new JsonArray();
        for (JsonElement e : read("fixtures.json").getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            LocalDate day = today.plusDays(f.get("dayOffset").getAsInt());
            if (f.get("league").getAsInt() != league || seasonOf(day) != season || day.isBefore(from) || day.isAfter(to)) {
                continue;
            }
            ZonedDateTime kickOff = day.atTime(java.time.LocalTime.parse(text(f, "time"))).atZone(zone);
            JsonObject status = new JsonObject();
            status.addProperty("short", text(f, "status"));
            JsonObject fixture = new JsonObject();
            fixture.addProperty("date", kickOff.toOffsetDateTime().toString());
            fixture.add("status", status);
            JsonObject teams = new JsonObject();
            teams.add("home", team(text(f, "home")));
            teams.add("away", team(text(f, "away")));
            JsonObject goals = new JsonObject();
            goals.add("home", f.get("homeGoals"));
            goals.add("away", f.get("awayGoals"));
            JsonObject item = new JsonObject();
            item.add("fixture", fixture);
            item.add("teams", teams);
            item.add("goals", goals);
            response.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("response", response);
        return out;
    }

    private JsonElement standings(Map<String, String> q) throws IOException {
        String league = required(q, "league");
        int season = Integer.parseInt(required(q, "season"));
        JsonArray response = new JsonArray();
        JsonElement rows = read("standings.json").getAsJsonObject().get(league);
        if (rows != null && season == seasonOf(LocalDate.now())) {
            JsonArray table = new JsonArray();
            for (JsonElement e : rows.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("rank", r.get("rank").getAsInt());
                row.add("team", team(text(r, "team")));
                row.addProperty("points", r.get("points").getAsInt());
                row.addProperty("goalsDiff", r.get("goalsDiff").getAsInt());
                JsonObject all = new JsonObject();
                all.addProperty("played", r.get("played").getAsInt());
                row.add("all", all);
                table.add(row);
            }
            JsonArray groups = new JsonArray();
            groups.add(table);
            JsonObject leagueTable = new JsonObject();
            leagueTable.add("standings", groups);
            JsonObject item = new JsonObject();
            item.add("league", leagueTable);
            response.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("response", response);
        return out;
    }

    /** A season is named by the year it starts in, and it starts in July. */
    private static int seasonOf(LocalDate day) {
        return day.getMonthValue() >= 7 ? day.getYear() : day.getYear() - 1;
    }

    /** Logos are not served, so the app shows its own placeholder. */
    private static JsonObject team(String name) {
        JsonObject team = new JsonObject();
        team.addProperty("name", name);
        return team;
    }

    private static boolean matches(Map<String, String> q, JsonObject item, String field) {
        return !q.containsKey(field) || q.get(field).equals(text(item, field));
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) throw new IllegalArgumentException("missing parameter " + name);
        return value;
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.addProperty("error", message);
        return out;
    }

    private static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in alone: BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(Paths.get("stubs", "data"));
        System.out.println("Backend stand-in at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
