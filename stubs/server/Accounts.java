package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static server.FandomServer.arr;
import static server.FandomServer.o;

/**
 * Part of the API server replacement (FandomServer): accounts and sessions, app values, user
 * pages and follows, and points (attendance, daily missions, history).
 */
class Accounts {

    /** Days a nickname stays before it may change again without spending points. */
    static final int NAME_DAYS = 30;
    static final int NAME_POINTS = 100, VISIT_POINTS = 10, WEEK_BONUS = 50, ABSENT_PENALTY = 10, ALL_CLEAR_POINTS = 100;
    static final String[] MISSIONS = {"Check in", "Write a post", "Write comments", "Like posts", "Share a post", "Watch a streaming post"};
    static final int[] GOALS = {1, 1, 3, 5, 1, 1}, MISSION_POINTS = {10, 20, 10, 10, 10, 20};

    static void addTo(FandomServer s) {
        Store db = s.store;
        s.on("/v3/user/insertUser.do", r -> insertUser(db, r));
        s.on("/v3/user/autoLogin.do", r -> r.user == null ? o("result", "invalid") : login(db, r.user, r.sessionID));
        s.on("/v3/user/logout.do", r -> {
            db.sessions.remove(r.sessionID);
            return o("result", "success");
        });
        s.on("/v3/user/withdraw.do", r -> {
            r.me().addProperty("withdrawn", true);
            db.endSessions(r.myID());
            return o("result", "success");
        });
        s.on("/v3/user/updateNickName.do", r -> updateNickName(db, r));
        s.on("/v3/user/updatePassword.do", r -> {
            if (!r.s("password").equals(r.me().get("password").getAsString()))
                return o("result", "fail_password");
            r.me().addProperty("password", r.s("newPassword"));
            return o("result", "success");
        });
        s.on("/v3/user/getSettingInfo.do", r -> {
            String since = r.s("lastCheckDate").replaceAll("\\D", "") + "000000";
            int newNC = db.where("notices", n -> n.get("start").getAsString().compareTo(since) > 0).size();
            return o("result", o("isSuccess", 1, "newNC", newNC, "currVersion", db.setting("currVersion", 0)));
        });
        s.on("/v3/user/registerGCM.do", r -> {
            r.me().addProperty("regID", r.b("isRegister") ? r.s("regID") : "");
            return o("result", "success");
        });
        s.on("/v3/user/updateBio.do", r -> {
            r.me().addProperty("bio", r.s("bio"));
            return o("result", "success");
        });
        s.on("/v3/user/getUserPageInfo.do", r -> userPage(db, r));
        s.on("/v3/user/follow.do", r -> {
            JsonObject f = follow(db, r.myID(), r.l("targetUserID"));
            if (f == null)
                f = db.add("follows", "followID", o("userID", r.me().get("userIndex"), "targetUserID", r.l("targetUserID")));
            int status = r.i("followStatus");
            f.addProperty("followStatus", status);
            return o("result", status == 0 ? "UNFOLLOW" : status == 1 ? "FOLLOW" : "SUBSCRIBE");
        });
        s.on("/v3/user/getFollowList.do", r -> {
            boolean followers = r.p.containsKey("targetUserID");
            long of = followers ? r.l("targetUserID") : r.l("userID");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : db.where("follows", f -> f.get("followStatus").getAsInt() > 0
                    && f.get(followers ? "targetUserID" : "userID").getAsLong() == of)) {
                long shown = f.get(followers ? "userID" : "targetUserID").getAsLong();
                JsonObject mine = follow(db, r.l("myUserID"), shown);
                JsonObject u = db.user(shown);
                if (list.size() < r.i("displayCount") || r.i("displayCount") == 0)
                    list.add(o("followID", f.get("followID"), "userID", shown, "userName", Store.name(u), "userImg", Store.img(u),
                            "targetUserID", f.get("targetUserID"), "followStatus", mine == null ? 0 : mine.get("followStatus").getAsInt()));
            }
            return o("resultList", arr(list));
        });
        s.on("/api/recentStreaming.php", r -> {
            long last = 0;
            for (JsonObject m : db.where("messages", m -> m.get("userID").getAsLong() == r.l("userID") && m.get("isStreaming").getAsInt() == 1))
                last = Math.max(last, m.get("t").getAsLong());
            return last == 0 ? o() : o("registTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(last));
        });
        s.on("/api/fanfic.user.php", r -> {
            JsonObject u = db.user(r.l("userid"));
            return o("userName", Store.name(u), "userImage", Store.img(u), "isStar", false, "userIntro", u == null ? "" : u.get("bio").getAsString(),
                    "writeListRun", fanfics(db, r.l("userid"), false, false), "writeListEnd", fanfics(db, r.l("userid"), false, true),
                    "subscListRun", fanfics(db, r.l("userid"), true, false), "subscListEnd", fanfics(db, r.l("userid"), true, true));
        });
        s.on("/v3/app/getDependServerValues.do", r -> {
            List<JsonObject> tests = new ArrayList<>();
            for (JsonObject t : db.table("abTests"))
                tests.add(o("id", t.get("id"), "recordFandomLog", t.has("recordFandomLog") && t.get("recordFandomLog").getAsBoolean(),
                        "status", r.user == null ? "NONE" : (r.myID() + t.get("id").getAsInt()) % 2 == 0 ? "A" : "B"));
            return o("result", "success", "AB_TEST", arr(tests));
        });
        s.on("/v3/app/getStoreLink.do", r -> o("result", o("packageName", r.s("packageName"),
                "appStoreLink", "market://details?id=" + r.s("packageName"))));
        s.on("/api/point.dailyVisit.php", r -> dailyVisit(db, r));
        s.on("/api/point.mission.php", r -> missions(db, r));
        s.on("/api/point.mission.streaming.php", r -> {
            db.add("streamingViews", "viewID", o("userID", r.me().get("userIndex"), "messageID", r.l("messageID"), "t", System.currentTimeMillis()));
            return o("code", 0);
        });
        s.on("/api/point.history.php", r -> points(db, r.me()));
        s.on("/api/point.user.php", r -> db.user(r.l("userID")) == null ? o("code", 1) : points(db, db.user(r.l("userID"))));
    }

    /**
     * Fanfics are written on the web board, so they are whatever Store.load was given: rows of
     * "fanfics" {id, title, tag, image, userID (the writer), isEnd, subscribers: [userID...]}.
     */
    private static JsonArray fanfics(Store db, long userID, boolean subscribed, boolean isEnd) {
        JsonArray list = new JsonArray();
        for (JsonObject f : db.where("fanfics", f -> f.get("isEnd").getAsBoolean() == isEnd && (subscribed
                ? f.getAsJsonArray("subscribers").contains(new com.google.gson.JsonPrimitive(userID)) : f.get("userID").getAsLong() == userID)))
            list.add(f);
        return list;
    }

    // ---------------------------------------------------------------- accounts

    /**
     * Sign-up when a name comes, else log-in: e-mail and password for e-mail accounts; the sign-in
     * service's id (or token) for the others, whose first log-in makes the account.
     */
    private static Object insertUser(Store db, FandomServer.Req r) {
        String type = r.s("loginType").isEmpty() ? "Fandom" : r.s("loginType");
        boolean email = type.equals("Fandom");
        String key = email ? r.s("email") : r.s("fbUsreID").isEmpty() ? r.s("fbAccessToken") : r.s("fbUsreID");
        JsonObject user = null;
        for (JsonObject u : db.where("users", u -> u.get("loginType").getAsString().equals(type)))
            if (u.get(email ? "email" : "fbUsreID").getAsString().equalsIgnoreCase(key))
                user = u;
        if (user != null && user.get("withdrawn").getAsBoolean())
            return o("result", "withdraw");
        String name = r.s("name").trim();
        if (user != null) {
            // A taken e-mail (sign-up) and a wrong password (log-in) both answer duplicate_email, which LoginActivity reads.
            if (email && (!name.isEmpty() || !user.get("password").getAsString().equals(r.s("password"))))
                return o("result", "duplicate_email");
        } else {
            if (key.isEmpty() || (email && name.isEmpty()))
                return o("result", "fail_noUser");
            if (!email && name.isEmpty())
                name = "user" + (db.table("users").size() + 1);
            if (db.find("users", "name", name) != null)
                return o("result", "duplicate_nickName");
            user = db.add("users", "userIndex", o("name", name, "email", r.s("email"), "password", r.s("password"),
                    "imgUrl", r.s("imgUrl"), "fbUsreID", email ? "" : key, "loginType", type, "withdrawn", false, "point", 0,
                    "bio", "", "bgImageUrl", "", "nameChangedAt", 0, "privileges", new JsonArray()));
        }
        user.addProperty("fbAccessToken", r.s("fbAccessToken"));
        return login(db, user, db.newSession(user));
    }

    private static JsonObject login(Store db, JsonObject user, String sessionID) {
        String type = user.get("loginType").getAsString();
        JsonObject info = o("userIndex", user.get("userIndex"), "name", user.get("name"), "email", user.get("email"),
                "imgUrl", user.get("imgUrl"), "fbUsreID", user.get("fbUsreID"), "fbAccessToken", user.get("fbAccessToken"),
                "sessionID", sessionID, "loginType", type, "fbLinked", type.equals("Facebook"), "twLinked", false,
                "gpLinked", type.equals("GooglePlus"), "kkLinked", type.equals("Kakao"));
        return o("result", "success", "userInfo", info, "privileges", user.get("privileges"));
    }

    /**
     * A name may change once in NAME_DAYS; within them only by spending NAME_POINTS points (isUse).
     */
    private static Object updateNickName(Store db, FandomServer.Req r) {
        JsonObject me = r.me();
        String name = r.s("name").trim();
        JsonObject other = db.find("users", "name", name);
        if (name.isEmpty() || (other != null && other != me))
            return o("result", "duplicate_nickName");
        long changed = me.get("nameChangedAt").getAsLong();
        boolean locked = changed > 0 && System.currentTimeMillis() - changed < NAME_DAYS * 86400000L;
        if (locked && !r.b("isUse"))
            return o("result", "doNotModify_" + FandomServer.time("yyyy-MM-dd HH:mm:ss.S", changed) + "_" + NAME_DAYS);
        if (locked) {
            if (me.get("point").getAsInt() < NAME_POINTS)
                return o("result", "notEnoughItem");
            db.point(me, -NAME_POINTS, "Nickname change");
        }
        me.addProperty("name", name);
        me.addProperty("nameChangedAt", System.currentTimeMillis());
        return o("result", "success");
    }

    private static Object userPage(Store db, FandomServer.Req r) {
        long id = r.l("userID");
        JsonObject u = db.user(id);
        if (u == null)
            return o("result", "fail_noUser");
        JsonObject mine = follow(db, r.myID(), id);
        return o("result", o("followerCount", db.where("follows", f -> f.get("targetUserID").getAsLong() == id && f.get("followStatus").getAsInt() > 0).size(),
                "followingCount", db.where("follows", f -> f.get("userID").getAsLong() == id && f.get("followStatus").getAsInt() > 0).size(),
                "postCount", db.where("messages", m -> m.get("userID").getAsLong() == id).size(),
                "interestPostCount", db.where("reactions", x -> x.get("userID").getAsLong() == id && x.get("reactionType").getAsInt() == 1).size(),
                "collectionCount", db.where("scraps", x -> x.get("userID").getAsLong() == id).size(),
                "followStatus", mine == null ? 0 : mine.get("followStatus").getAsInt(),
                "bio", u.get("bio"), "bgImageUrl", u.get("bgImageUrl")));
    }

    static JsonObject follow(Store db, long userID, long targetUserID) {
        List<JsonObject> f = db.where("follows", x -> x.get("userID").getAsLong() == userID && x.get("targetUserID").getAsLong() == targetUserID);
        return f.isEmpty() ? null : f.get(0);
    }

    // ---------------------------------------------------------------- points

    static long day(long millis) {
        return millis / 86400000L;
    }

    /**
     * GET: code 0 may check in, 1 did today, 2 missed days (the stamps start again and the
     * penalty is taken at the next check-in). POST checks in: 0 done, 1 did today, 3 done with the
     * bonus of the seventh stamp.
     */
    private static Object dailyVisit(Store db, FandomServer.Req r) {
        JsonObject me = r.me();
        long now = System.currentTimeMillis();
        long last = me.has("visitedTime") ? me.get("visitedTime").getAsLong() : 0;
        long gap = last == 0 ? 1 : day(now) - day(last);
        int count = me.has("visitCount") ? me.get("visitCount").getAsInt() : 0;
        int absent = (int) Math.max(0, gap - 1), penalty = absent * ABSENT_PENALTY;
        int code = gap == 0 ? 1 : absent > 0 ? 2 : 0;
        if (r.method.equals("POST") && gap > 0) {
            if (absent > 0)
                db.point(me, -Math.min(penalty, me.get("point").getAsInt()), "Absence");
            count = absent > 0 || count >= 7 ? 1 : count + 1;
            db.point(me, VISIT_POINTS, "Check in");
            code = 0;
            if (count == 7) {
                db.point(me, WEEK_BONUS, "Seventh check in");
                code = 3;
            }
            me.addProperty("visitedTime", last = now);
            me.addProperty("visitCount", count);
        } else if (code == 2) {
            count = 0;
        }
        return o("code", code, "data", o("absentDay", absent, "visitCount", count, "visitedTime", last, "penalty", penalty));
    }

    /**
     * Today's missions, counted from what the user did today; POST type takes a mission's reward
     * (type 6: the all-clear reward) once it is complete: code 0, else 1.
     */
    private static Object missions(Store db, FandomServer.Req r) {
        JsonObject me = r.me();
        long uid = r.myID(), today = day(System.currentTimeMillis());
        String[] tables = {null, "messages", "comments", "reactions", "reactions", "streamingViews"};
        List<JsonObject> list = new ArrayList<>();
        boolean allClear = true;
        for (int type = 0; type < MISSIONS.length; type++) {
            final int t = type;
            int count = type == 0 ? (me.has("visitedTime") && day(me.get("visitedTime").getAsLong()) == today ? 1 : 0)
                    : db.where(tables[type], x -> x.get("userID").getAsLong() == uid && day(x.get("t").getAsLong()) == today
                    && (t < 3 || t > 4 || x.get("reactionType").getAsInt() == (t == 3 ? 1 : 2))).size();
            boolean complete = count >= GOALS[type];
            allClear &= complete;
            list.add(o("title", MISSIONS[type], "desc", MISSIONS[type] + " (" + GOALS[type] + ")", "icon", "", "type", type,
                    "point", MISSION_POINTS[type], "goal", GOALS[type], "isRecvReward", rewarded(db, uid, today, type),
                    "isComplete", complete, "count", Math.min(count, GOALS[type]), "action", "", "url", ""));
        }
        if (r.method.equals("POST")) {
            int type = r.i("type");
            boolean ok = type == 6 ? allClear : type >= 0 && type < 6 && list.get(type).get("isComplete").getAsBoolean();
            if (!ok || rewarded(db, uid, today, type))
                return o("code", 1);
            db.add("missionRewards", "rewardID", o("userID", uid, "day", today, "type", type));
            db.point(me, type == 6 ? ALL_CLEAR_POINTS : MISSION_POINTS[type], type == 6 ? "All missions" : MISSIONS[type]);
            return o("code", 0);
        }
        return o("code", 0, "data", o("point", me.get("point"), "isAllClear", allClear, "isRecvClearReward", rewarded(db, uid, today, 6),
                "allClearPoint", ALL_CLEAR_POINTS, "missionList", arr(list)));
    }

    private static boolean rewarded(Store db, long uid, long today, int type) {
        return !db.where("missionRewards", x -> x.get("userID").getAsLong() == uid && x.get("day").getAsLong() == today
                && x.get("type").getAsInt() == type).isEmpty();
    }

    /** The user's points, the top score of all users, and this month's history, newest first. */
    private static Object points(Store db, JsonObject user) {
        int max = 0;
        for (JsonObject u : db.table("users"))
            max = Math.max(max, u.get("point").getAsInt());
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int month = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
        List<JsonObject> history = new ArrayList<>();
        for (JsonObject h : db.where("pointHistory", h -> h.get("userID").getAsLong() == user.get("userIndex").getAsLong())) {
            c.setTimeInMillis(h.get("registTime").getAsLong());
            if (c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH) == month)
                history.add(0, h);
        }
        return o("code", 0, "data", o("point", user.get("point"), "pointMax", max, "name", user.get("name"),
                "year", month / 12, "month", month % 12 + 1, "historyList", arr(history)));
    }
}
