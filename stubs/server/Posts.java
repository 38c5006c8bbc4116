package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.FandomServer.arr;
import static server.FandomServer.o;
import static server.FandomServer.time;

/**
 * Part of the API server replacement (FandomServer): posts and their comments, likes and shares,
 * reports, talk, schedules and their answers, 1:1 notes and the live chat. Counts (likes, shares,
 * comments) and names are worked out from the tables when a row is sent.
 */
class Posts {

    /** ReactionDTO.ReactionType: post like, post share, image like, image share. */
    static final int POST_LIKE = 1, POST_SHARE = 2, IMAGE_LIKE = 3;
    static final Pattern HASH_TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    static void addTo(FandomServer s) {
        Store db = s.store;
        s.on("/v3/message/getMessageList.do", r -> messageList(db, r));
        s.on("/v3/message/getMessage.do", r -> {
            JsonObject m = db.find("messages", "messageID", r.l("messageID"));
            return m == null ? o("result", "deleted") : o("result", "success", "Message", message(db, m, r.myID()));
        });
        s.on("/v3/message/insertMessage.do", r -> {
            JsonObject me = r.me();
            JsonObject m = db.add("messages", "messageID", stamp(o("userID", me.get("userIndex"), "artistID", r.i("artistID"),
                    "countryCode", r.i("countryCode"), "messageType", r.i("messageType"), "isStreaming", r.i("isStreaming"),
                    "starID", me.has("starID") ? me.get("starID").getAsInt() : 0, "inputType", 0, "content", r.s("content"))));
            return o("result", "success", "messageID", m.get("messageID"));
        });
        s.on("/v3/message/updateMessage.do", r -> edit(own(db, "messages", "messageID", r), r, "content"));
        s.on("/v3/message/deleteMessage.do", r -> delete(db, "messages", own(db, "messages", "messageID", r), 0));
        s.on("/v3/comment/deleteComment.do", r -> delete(db, "comments", own(db, "comments", "commentID", r), -1));
        s.on("/v3/talk/deleteTalk.do", r -> delete(db, "talks", own(db, "talks", "talkID", r), 4));
        s.on("/v3/message/getLikeUserList.do", r -> {
            int type = "Picture".equals(r.s("category")) ? IMAGE_LIKE : POST_LIKE;
            List<JsonObject> likes = db.where("reactions", x -> x.get("reactionType").getAsInt() == type && x.get("targetID").getAsLong() == r.l("index"));
            likes.sort(Comparator.comparingLong(x -> -x.get("t").getAsLong()));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject x : page(likes, r.i("startPoint"), r.i("displayCount"))) {
                JsonObject u = db.user(x.get("userID").getAsLong());
                list.add(o("userIndex", x.get("userID"), "name", Store.name(u), "imgUrl", Store.img(u), "regDate", x.get("registTime")));
            }
            return o("result", "success", "likeUserList", arr(list));
        });
        s.on("/v3/comment/getCommentList.do", r -> {
            long after = r.l("lastTargetID");
            List<JsonObject> comments = db.where("comments", c -> c.get("messageType").getAsInt() == r.i("messageType")
                    && c.get("parentID").getAsLong() == r.l("parentIndex") && c.get("commentID").getAsLong() > after);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : page(comments, after > 0 ? 0 : r.i("startPoint"), r.i("displayCount")))
                list.add(named(db, c));
            return o("result", "success", "CommentList", arr(list));
        });
        s.on("/v3/comment/insertComment.do", r -> {
            JsonObject me = r.me();
            String[] parents = {"messages", "images", null, "schedules", "talks"};
            String[] keys = {"messageID", "imageIndex", null, "pageIndex", "talkID"};
            int type = r.i("messageType");
            if (type < 0 || type > 4 || (parents[type] != null && db.find(parents[type], keys[type], r.l("parentID")) == null))
                return o("result", "parent_deleted");
            JsonObject c = db.add("comments", "commentID", stamp(o("userID", me.get("userIndex"), "artistID", r.i("artistID"),
                    "messageType", type, "parentID", r.l("parentID"), "content", r.s("content"))));
            return o("result", "success", "commentID", c.get("commentID"));
        });
        s.on("/v3/reaction/insertReaction.do", r -> {
            JsonObject me = r.me();
            int type = r.i("reactionType");
            List<JsonObject> mine = db.where("reactions", x -> x.get("userID").getAsLong() == r.myID()
                    && x.get("reactionType").getAsInt() == type && x.get("targetID").getAsLong() == r.l("targetID"));
            if ((type == POST_LIKE || type == IMAGE_LIKE) && !mine.isEmpty()) {
                db.table("reactions").removeAll(mine);
                return o("result", "RectDelete");
            }
            db.add("reactions", "reactionID", stamp(o("userID", me.get("userIndex"), "artistID", r.i("artistID"),
                    "reactionTarget", r.i("reactionTarget"), "reactionType", type, "targetID", r.l("targetID"), "targetUserID", r.l("targetUserID"))));
            return o("result", "success");
        });
        s.on("/v3/report/insertReport.do", r -> {
            JsonObject me = r.me();
            if (!db.where("reports", x -> x.get("userID").getAsLong() == r.myID() && x.get("reportTarget").getAsInt() == r.i("reportTarget")
                    && x.get("targetID").getAsLong() == r.l("targetID")).isEmpty())
                return o("result", "alreadyReported");
            db.add("reports", "reportID", stamp(o("userID", me.get("userIndex"), "artistID", r.i("artistID"), "reportTarget", r.i("reportTarget"),
                    "reportType", r.i("reportType"), "targetID", r.l("targetID"), "targetUserID", r.l("targetUserID"))));
            return o("result", "success");
        });
        s.on("/v3/talk/insertTalk.do", r -> {
            JsonObject me = r.me();
            JsonObject t = db.add("talks", "talkID", stamp(o("userID", me.get("userIndex"), "artistID", r.i("artistID"), "title", r.s("title"),
                    "anonymous", r.b("anonymous"), "talkCategory", r.s("talkCategory"), "content", r.s("content"))));
            return o("result", "success", "talkID", t.get("talkID"));
        });
        s.on("/v3/talk/updateTalk.do", r -> edit(own(db, "talks", "talkID", r), r, "title", "content"));
        s.on("/v3/schedule/getSchedule.do", r -> {
            JsonObject page = db.find("schedules", "pageIndex", r.l("pageIndex"));
            return page == null ? o("result", "deleted") : o("result", "success", "schedule", page);
        });
        s.on("/v3/schedule/getMonthlySchedule.do", r -> {
            String month = String.format("%04d%02d", r.i("year"), r.i("month"));
            List<JsonObject> days = new ArrayList<>();
            for (JsonObject page : db.where("schedules", x -> x.get("artistID").getAsInt() == r.i("artistID") && Store.str(x, "startTime").startsWith(month)))
                days.add(o("day", Integer.parseInt(page.get("startTime").getAsString().substring(6, 8)), "category", Store.str(page, "category")));
            Map<Integer, Integer> images = new HashMap<>();
            for (JsonObject i : db.where("images", x -> x.get("artistID").getAsInt() == r.i("artistID") && Store.n(x, "type") == 0)) {
                String day = time("yyyyMMdd", Store.n(i, "regdate"));
                if (day.startsWith(month))
                    images.merge(Integer.parseInt(day.substring(6)), 1, Integer::sum);
            }
            List<JsonObject> counts = new ArrayList<>();
            images.forEach((day, n) -> counts.add(o("day", day, "n", n)));
            return o("result", "success", "scheduleList", arr(days), "numScheduleImageList", arr(counts));
        });
        s.on("/v3/schedule/addAnswer.do", r -> {
            JsonObject me = r.me();
            if (db.find("schedules", "pageIndex", r.l("pageID")) == null)
                return o("result", "parent_deleted");
            JsonObject a = db.add("scheduleAnswers", "aID", stamp(o("userID", me.get("userIndex"), "artistID", r.i("artistID"),
                    "qID", r.l("qID"), "pageID", r.l("pageID"), "content", r.s("content"))));
            return o("result", "success", "aID", a.get("aID"));
        });
        s.on("/v3/schedule/updateAnswer.do", r -> edit(own(db, "scheduleAnswers", "aID", r), r, "content"));
        s.on("/v3/note/getNotes.do", r -> {
            long me = r.me().get("userIndex").getAsLong(), partner = r.l("partnerID");
            List<JsonObject> notes = db.where("notes", n -> (n.get("senderDBID").getAsLong() == me && n.get("receiverDBID").getAsLong() == partner)
                    || (n.get("senderDBID").getAsLong() == partner && n.get("receiverDBID").getAsLong() == me));
            notes.sort(Comparator.comparingLong(n -> -n.get("noteID").getAsLong()));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : page(notes, r.i("startPoint"), 30)) {
                JsonObject from = db.user(n.get("senderDBID").getAsLong()), to = db.user(n.get("receiverDBID").getAsLong());
                JsonObject out = n.deepCopy();
                out.addProperty("senderName", Store.name(from));
                out.addProperty("senderImgUrl", Store.img(from));
                out.addProperty("receiverName", Store.name(to));
                out.addProperty("receiverImgUrl", Store.img(to));
                list.add(out);
            }
            return o("result", "success", "noteList", arr(list));
        });
        s.on("/v3/note/sendNote.do", r -> {
            JsonObject me = r.me(), to = db.user(r.l("receiverDBID"));
            if (to == null || to.get("withdrawn").getAsBoolean())
                return o("result", "fail_noUser");
            JsonObject n = db.add("notes", "noteID", o("artistID", r.i("artistID"), "senderDBID", me.get("userIndex"),
                    "receiverDBID", r.l("receiverDBID"), "content", r.s("content"), "sendTime", FandomServer.now(), "status", 2));
            return o("result", "success", "noteID", n.get("noteID"), "sendTime", n.get("sendTime"),
                    "senderImgUrl", Store.img(me), "receiverImgUrl", Store.img(to));
        });
        s.on("/v3/communicate/getList.do", r -> {
            String lang = r.s("countryCode"), since = r.s("firstTime");
            List<JsonObject> chat = db.where("chat", c -> c.get("artistID").getAsInt() == r.i("artistID")
                    && c.get("countryCode").getAsString().equals(lang) && c.get("sendTime").getAsString().compareTo(since) < 0);
            int listeners = db.where("chatListeners", x -> x.get("artistID").getAsInt() == r.i("artistID") && x.get("countryCode").getAsString().equals(lang)).size();
            return o("result", "success", "communicateList", arr(chat.subList(Math.max(0, chat.size() - 100), chat.size())), "userCount", listeners);
        });
        s.on("/v3/communicate/send.do", r -> {
            JsonObject me = r.me();
            JsonObject c = db.add("chat", "communicateID", o("artistID", r.i("artistID"), "senderDBID", me.get("userIndex"),
                    "senderName", Store.name(me), "senderImgUrl", Store.img(me), "content", r.s("content"),
                    "sendTime", time("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()), "status", 0, "countryCode", r.s("countryCode")));
            return o("result", "success", "tempCommunicateID", r.l("tempCommunicateID"), "communicateID", c.get("communicateID"), "sendTime", c.get("sendTime"));
        });
        s.on("/v3/communicate/register.do", r -> {
            JsonObject me = r.me();
            db.table("chatListeners").removeAll(db.where("chatListeners", x -> x.get("userID").getAsLong() == r.myID()));
            if (r.b("isRegister"))
                db.add("chatListeners", "listenerID", o("userID", me.get("userIndex"), "artistID", r.i("artistID"),
                        "countryCode", r.s("countryCode"), "regID", r.s("regID")));
            return o("result", "success");
        });
    }

    /** Adds the time of writing, in the app's GMT form (registTime) and in milliseconds (t). */
    static JsonObject stamp(JsonObject row) {
        long t = System.currentTimeMillis();
        row.addProperty("registTime", time("yyyy-MM-dd HH:mm:ss.SSS", t));
        row.addProperty("t", t);
        return row;
    }

    static <T> List<T> page(List<T> rows, int start, int count) {
        int from = Math.min(Math.max(start, 0), rows.size());
        return rows.subList(from, count <= 0 ? rows.size() : Math.min(rows.size(), from + count));
    }

    /** The row of the given id when the session's user wrote it, else null. */
    private static JsonObject own(Store db, String table, String idKey, FandomServer.Req r) {
        JsonObject row = db.find(table, idKey, r.l(idKey));
        return row != null && row.get("userID").getAsLong() == r.me().get("userIndex").getAsLong() ? row : null;
    }

    private static JsonObject edit(JsonObject row, FandomServer.Req r, String... fields) {
        if (row == null)
            return o("result", "fail_notOwner");
        for (String f : fields)
            row.addProperty(f, r.s(f));
        return o("result", "success");
    }

    /** Deletes the row (when the user owns it) and the comments on it of the given messageType (-1: none). */
    private static JsonObject delete(Store db, String table, JsonObject row, int messageType) {
        if (row == null)
            return o("result", "fail_notOwner");
        db.table(table).remove(row);
        if (messageType >= 0) {
            long id = row.get(messageType == 0 ? "messageID" : "talkID").getAsLong();
            db.table("comments").removeAll(db.where("comments", c -> c.get("messageType").getAsInt() == messageType && c.get("parentID").getAsLong() == id));
        }
        return o("result", "success");
    }

    /** A copy of the row with the writer's current name and picture. */
    static JsonObject named(Store db, JsonObject row) {
        JsonObject u = db.user(row.get("userID").getAsLong());
        JsonObject out = row.deepCopy();
        out.addProperty("userName", Store.name(u));
        out.addProperty("userImg", Store.img(u));
        return out;
    }

    static int count(Store db, int reactionType, long targetID) {
        return db.where("reactions", x -> x.get("reactionType").getAsInt() == reactionType && x.get("targetID").getAsLong() == targetID).size();
    }

    static JsonObject message(Store db, JsonObject m, long me) {
        long id = m.get("messageID").getAsLong();
        JsonObject out = named(db, m);
        out.addProperty("likeCount", count(db, POST_LIKE, id));
        out.addProperty("shareCount", count(db, POST_SHARE, id));
        out.addProperty("replyCount", db.where("comments", c -> c.get("messageType").getAsInt() == 0 && c.get("parentID").getAsLong() == id).size());
        out.addProperty("isLiked", !db.where("reactions", x -> x.get("reactionType").getAsInt() == POST_LIKE
                && x.get("targetID").getAsLong() == id && x.get("userID").getAsLong() == me).isEmpty());
        return out;
    }

    /**
     * The timeline of an artist in a language, newest first, by POST_FILTER ("target"): -2 posts
     * of followed users, -1 my posts, 1 star posts, 2 most liked, 3 posts of "userID", 4 posts
     * "userID" liked, 5 every artist's posts, 6 latest commented, 7 streaming posts, else all.
     * Pages after the first of a list in writing-time order hold only posts written up to the
     * first page's newest ("pivot").
     */
    private static Object messageList(Store db, FandomServer.Req r) {
        int target = r.i("target");
        long me = r.myID(), userID = r.l("userID");
        String pivot = r.s("pivot");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject m : db.table("messages")) {
            long writer = m.get("userID").getAsLong(), id = m.get("messageID").getAsLong();
            boolean in = target == 5 || (m.get("artistID").getAsInt() == r.i("artistID") && m.get("countryCode").getAsInt() == r.i("countryCode"));
            in &= target == -2 ? Accounts.follow(db, me, writer) != null && Accounts.follow(db, me, writer).get("followStatus").getAsInt() > 0
                    : target == -1 ? writer == me
                    : target == 1 ? m.get("starID").getAsInt() > 0
                    : target == 3 ? writer == userID
                    : target == 4 ? !db.where("reactions", x -> x.get("userID").getAsLong() == userID && x.get("reactionType").getAsInt() == POST_LIKE
                    && x.get("targetID").getAsLong() == id).isEmpty()
                    : target != 7 || m.get("isStreaming").getAsInt() == 1;
            if (in && (target == 2 || target == 6 || pivot.isEmpty() || "null".equals(pivot) || m.get("registTime").getAsString().compareTo(pivot) <= 0))
                posts.add(message(db, m, me));
        }
        Map<Long, Long> lastComment = new HashMap<>();
        for (JsonObject c : db.where("comments", c -> c.get("messageType").getAsInt() == 0))
            lastComment.merge(c.get("parentID").getAsLong(), c.get("t").getAsLong(), Math::max);
        posts.sort(Comparator.comparingLong(m -> -(target == 2 ? m.get("likeCount").getAsLong() << 42 | m.get("t").getAsLong()
                : target == 6 ? lastComment.getOrDefault(m.get("messageID").getAsLong(), m.get("t").getAsLong()) : m.get("t").getAsLong())));
        Map<String, Integer> tags = new HashMap<>();
        for (JsonObject m : db.where("messages", m -> m.get("artistID").getAsInt() == r.i("artistID")))
            for (Matcher t = HASH_TAG.matcher(m.get("content").getAsString()); t.find(); )
                tags.merge(t.group(1), 1, Integer::sum);
        List<String> popular = new ArrayList<>(tags.keySet());
        popular.sort(Comparator.comparingInt(t -> -tags.get(t)));
        return o("result", "success", "MessageList", arr(page(posts, r.i("startPoint"), r.i("displayCount"))),
                "serverTime", System.currentTimeMillis(), "hashTagPopularList", popular.subList(0, Math.min(10, popular.size())), "nativeAd", "");
    }
}
