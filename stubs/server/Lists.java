package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.FandomServer.arr;
import static server.FandomServer.o;

/**
 * Part of the API server replacement (FandomServer): the lists that ParseHelper reads for the
 * talk board, notices, scrap collections, user and hashtag search, voice items, the fandom list
 * and star-time results. Lists are newest first and paged by startPoint and displayCount.
 */
class Lists {

    static void addTo(FandomServer s) {
        Store db = s.store;
        s.on("/v3/talk/getTalkList.do", r -> {
            List<JsonObject> talks = db.where("talks", t -> t.get("artistID").getAsInt() == r.i("artistID")
                    && (r.s("talkCategory").isEmpty() || t.get("talkCategory").getAsString().equals(r.s("talkCategory"))));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : newest(talks, "talkID", r))
                list.add(talk(db, t));
            return o("result", "success", "TalkList", arr(list));
        });
        s.on("/v3/talk/getTalk.do", r -> {
            JsonObject t = db.find("talks", "talkID", r.l("talkID"));
            return t == null ? o("result", "deleted") : o("result", "success", "Talk", talk(db, t));
        });
        s.on("/v3/notice/getNoticeList.do", r -> o("result", "success", "noticeList",
                arr(newest(db.where("notices", n -> !n.has("artistID") || n.get("artistID").getAsInt() == 0
                        || n.get("artistID").getAsInt() == r.i("artistID")), "noticeID", r))));
        s.on("/v3/scrap/getCollectionList.do", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : db.where("scrapCollections", c -> c.get("userID").getAsLong() == r.l("userID"))) {
                List<JsonObject> items = db.where("scraps", i -> i.get("collectionID").getAsLong() == c.get("collectionID").getAsLong());
                JsonObject out = c.deepCopy();
                out.addProperty("itemCount", items.size());
                out.addProperty("imgUrl", items.isEmpty() ? "" : items.get(items.size() - 1).get("imgUrl").getAsString());
                list.add(out);
            }
            return o("result", "success", "CollectionList", arr(list));
        });
        s.on("/v3/scrap/insertCollection.do", r -> {
            JsonObject c = db.add("scrapCollections", "collectionID", o("userID", r.me().get("userIndex"), "name", r.s("name")));
            return o("result", "success", "collectionID", c.get("collectionID"));
        });
        s.on("/v3/scrap/getItemList.do", r -> o("result", "success", "ItemList",
                arr(newest(db.where("scraps", i -> i.get("collectionID").getAsLong() == r.l("collectionID")), "scrapItemID", r))));
        s.on("/v3/scrap/insertItem.do", r -> {
            JsonObject c = db.find("scrapCollections", "collectionID", r.l("collectionID"));
            if (c == null || c.get("userID").getAsLong() != r.me().get("userIndex").getAsLong())
                return o("result", "fail_notOwner");
            if (!db.where("scraps", i -> i.get("collectionID").getAsLong() == r.l("collectionID") && i.get("itemType").getAsString().equals(r.s("itemType"))
                    && i.get("targetID").getAsLong() == r.l("targetID")).isEmpty())
                return o("result", "duplicate");
            db.add("scraps", "scrapItemID", o("userID", r.myID(), "collectionID", r.l("collectionID"), "itemType", r.s("itemType"),
                    "targetID", r.l("targetID"), "imgUrl", r.s("imgUrl"), "text", r.s("text")));
            return o("result", "success");
        });
        s.on("/v3/user/searchUser.do", r -> {
            String name = r.s("name").toLowerCase(Locale.ROOT);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : db.where("users", u -> !u.get("withdrawn").getAsBoolean() && Store.name(u).toLowerCase(Locale.ROOT).contains(name))) {
                JsonObject mine = Accounts.follow(db, r.myID(), u.get("userIndex").getAsLong());
                list.add(o("userID", u.get("userIndex"), "userName", Store.name(u), "userImg", Store.img(u),
                        "followStatus", mine == null ? 0 : mine.get("followStatus").getAsInt()));
            }
            return o("result", "success", "userList", arr(Posts.page(list, r.i("startPoint"), r.i("displayCount"))));
        });
        s.on("/v3/hashtag/search.do", r -> {
            String word = r.s("hashTag").replace("#", "").toLowerCase(Locale.ROOT);
            List<String> tags = new ArrayList<>();
            List<Integer> counts = new ArrayList<>();
            for (JsonObject m : db.table("messages"))
                for (java.util.regex.Matcher t = Posts.HASH_TAG.matcher(m.get("content").getAsString()); t.find(); )
                    if (t.group(1).toLowerCase(Locale.ROOT).contains(word)) {
                        int at = tags.indexOf(t.group(1));
                        if (at < 0) {
                            tags.add(t.group(1));
                            counts.add(1);
                        } else {
                            counts.set(at, counts.get(at) + 1);
                        }
                    }
            List<JsonObject> list = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++)
                list.add(o("hashTagID", i + 1, "hashTag", tags.get(i), "postCount", counts.get(i)));
            list.sort(Comparator.comparingInt(t -> -t.get("postCount").getAsInt()));
            return o("result", "success", "hashTagList", arr(list));
        });
        s.on("/v3/hashtag/getPostList.do", r -> {
            String tag = "#" + r.s("hashTag").replace("#", "");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : newest(db.where("messages", m -> m.get("content").getAsString().matches("(?s).*" + java.util.regex.Pattern.quote(tag) + "(?![\\p{L}\\p{N}_]).*")), "messageID", r))
                list.add(Posts.message(db, m, r.myID()));
            return o("result", "success", "postList", arr(list));
        });
        s.on("/v3/voice/getList.do", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject v : newest(db.where("voices", v -> v.get("artistID").getAsInt() == r.i("artistID")
                    && (r.i("tagPresetID") == 0 || Media.tags(v).contains(new com.google.gson.JsonPrimitive(r.i("tagPresetID"))))), "voiceCollectionID", r)) {
                JsonObject out = Media.voiceItem(db, v);
                out.add("artistID", v.get("artistID"));
                out.add("hashCode", v.get("hashCode"));
                out.addProperty("tagPresetID", Media.tags(v).size() == 0 ? 0 : Media.tags(v).get(0).getAsInt());
                list.add(out);
            }
            return o("result", "success", "VoiceCollectionList", arr(list));
        });
        s.on("/v3/app/getFandomList.do", r -> o("result", "success", "fandomList", arr(db.table("fandoms"))));
        s.on("/v3/startime/getResult.do", r -> starTime(db, r));
    }

    /** The rows newest first (by the id), paged by the request. */
    static List<JsonObject> newest(List<JsonObject> rows, String idKey, FandomServer.Req r) {
        rows.sort(Comparator.comparingLong(x -> -x.get(idKey).getAsLong()));
        return Posts.page(rows, r.i("startPoint"), r.i("displayCount"));
    }

    private static JsonObject talk(Store db, JsonObject t) {
        long id = t.get("talkID").getAsLong();
        JsonObject out = t.get("anonymous").getAsBoolean() ? t.deepCopy() : Posts.named(db, t);
        int replies = db.where("comments", c -> c.get("messageType").getAsInt() == 4 && c.get("parentID").getAsLong() == id).size();
        out.addProperty("replyCount", replies);
        out.addProperty("heat", replies);
        return out;
    }

    /**
     * The posts of the artist written in the star-time minute yyyyMMddHHmm (GMT), ranked by time;
     * myResult is the session user's, lastResult the last one's.
     */
    private static Object starTime(Store db, FandomServer.Req r) {
        String minute = r.s("yyyyMMddHHmm");
        List<JsonObject> posts = db.where("messages", m -> m.get("artistID").getAsInt() == r.i("artistID")
                && m.get("registTime").getAsString().replaceAll("\\D", "").startsWith(minute));
        posts.sort(Comparator.comparingLong(m -> m.get("t").getAsLong()));
        List<JsonObject> ranks = new ArrayList<>();
        JsonObject mine = null;
        for (JsonObject m : posts) {
            if (ranks.stream().anyMatch(x -> x.get("userID").equals(m.get("userID"))))
                continue;
            JsonObject u = db.user(m.get("userID").getAsLong());
            JsonObject rank = o("rank", ranks.size() + 1, "userID", m.get("userID"), "userName", Store.name(u), "userImg", Store.img(u),
                    "registTime", m.get("registTime"));
            ranks.add(rank);
            if (m.get("userID").getAsLong() == r.myID())
                mine = rank;
        }
        JsonObject answer = o("result", arr(ranks), "participant", ranks.size());
        if (mine != null)
            answer.add("myResult", mine);
        if (!ranks.isEmpty())
            answer.add("lastResult", ranks.get(ranks.size() - 1));
        return answer;
    }
}
