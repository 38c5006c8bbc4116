package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Part of the API server replacement (FandomServer): its state, in memory. Each table is a list
 * of JSON rows keyed as the app reads them; ids count up per table (messages from 1001, as the
 * app's post deep links expect ids above 1000). Sessions map a session id to
 * a user's userIndex. Access is serialized by FandomServer (synchronized on this store).
 */
public class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();
    public final Map<String, Integer> sessions = new HashMap<>();

    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null)
            tables.put(name, t = new ArrayList<>());
        return t;
    }

    synchronized long nextID(String table) {
        Long id = ids.get(table);
        ids.put(table, id = (id == null ? (table.equals("messages") ? 1001 : 1) : id + 1));
        return id;
    }

    /** Adds the row under a new id in idKey (an id it already has is kept) and gives it back. */
    public synchronized JsonObject add(String table, String idKey, JsonObject row) {
        if (row.has(idKey)) {
            long id = row.get(idKey).getAsLong();
            if (id >= (ids.containsKey(table) ? ids.get(table) : 0))
                ids.put(table, id);
        } else {
            row.addProperty(idKey, nextID(table));
        }
        table(table).add(row);
        return row;
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table))
            if (test.test(row))
                rows.add(row);
        return rows;
    }

    public synchronized JsonObject find(String table, String key, Object value) {
        for (JsonObject row : table(table))
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(String.valueOf(value)))
                return row;
        return null;
    }

    /**
     * Adds the rows of a JSON object of tables, e.g. {"artists":[{...}], "settings":[{"currVersion":120}]}.
     * Ids given in the rows are kept.
     */
    public synchronized void load(String json) {
        JsonObject seed = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet())
            for (JsonElement row : e.getValue().getAsJsonArray())
                table(e.getKey()).add(row.getAsJsonObject());
    }

    /** The value of a setting that the operators put in (table "settings"), or the default. */
    synchronized int setting(String name, int def) {
        for (JsonObject row : table("settings"))
            if (row.has(name))
                return row.get(name).getAsInt();
        return def;
    }

    // ---------------------------------------------------------------- users and sessions

    JsonObject user(long userIndex) {
        return find("users", "userIndex", userIndex);
    }

    synchronized JsonObject sessionUser(String sessionID) {
        Integer userIndex = sessionID == null ? null : sessions.get(sessionID);
        JsonObject user = userIndex == null ? null : user(userIndex);
        return user == null || user.get("withdrawn").getAsBoolean() ? null : user;
    }

    synchronized String newSession(JsonObject user) {
        String sessionID = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionID, user.get("userIndex").getAsInt());
        return sessionID;
    }

    synchronized void endSessions(int userIndex) {
        sessions.values().removeIf(id -> id == userIndex);
    }

    /** A row's number or text, 0 or "" when it has none (rows the operators put in may leave keys out). */
    static long n(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsLong() : 0;
    }

    static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    /** A user's name and picture, as posts, comments and lists show them. */
    static String name(JsonObject user) {
        return user == null ? "" : user.get("name").getAsString();
    }

    static String img(JsonObject user) {
        return user == null || !user.has("imgUrl") ? "" : user.get("imgUrl").getAsString();
    }

    /** Adds points with a history row, as the point screens list them. */
    void point(JsonObject user, int point, String title) {
        user.addProperty("point", user.get("point").getAsInt() + point);
        add("pointHistory", "historyID", FandomServer.o("userID", user.get("userIndex"), "registTime", System.currentTimeMillis(),
                "title", title, "desc", "", "point", Math.abs(point), "type", point >= 0 ? 0 : 1));
    }
}
