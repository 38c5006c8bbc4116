package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.FandomServer.arr;
import static server.FandomServer.o;
import static server.FandomServer.time;

/**
 * Part of the API server replacement (FandomServer): artists and their images, uploads (kept in
 * a temporary folder and served under /files/), albums and songs, lock-screen comments, voice
 * items, interstitial banners and notices, native ads, the video search in the shape of the video
 * site's data API, and the app's logs and link shortener.
 */
class Media {

    static final String[] ARTIST_KEYS = {"imageLink", "name", "keyword_ko", "activityInfo", "groupName", "birthDay",
            "starTimeText", "bodyInfo", "debutInfo"};

    static void addTo(FandomServer s) {
        Store db = s.store;
        s.on("/v3/artist/getArtistList.do", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : db.where("artists", a -> a.get("artistID").getAsInt() == r.i("artistID"))) {
                JsonObject out = a.deepCopy();
                for (String key : ARTIST_KEYS)
                    if (!out.has(key))
                        out.addProperty(key, "");
                if (!out.has("artistPersonalID"))
                    out.addProperty("artistPersonalID", 0);
                list.add(out);
            }
            return o("result", "success", "artistList", arr(list));
        });
        s.on("/v3/artist/searchArtistID.do", r -> o("url", value(db.find("fandoms", "artistID", r.i("artistID")), "url")));
        s.on("/v3/artist/ownboard.do", r -> {
            JsonElement board = value(db.find("fandoms", "artistID", r.i("artistID")), "bo_id");
            return o("code", board == null ? 0 : 1, "bo_id", board);
        });
        s.on("/v3/artist/getArtistImages.do", r -> {
            long before = r.l("lastTargetID");
            int tag = r.i("tagPresetID");
            List<JsonObject> images = db.where("images", i -> i.get("artistID").getAsInt() == r.i("artistID") && Store.n(i, "type") == 0
                    && (tag == 0 || tags(i).contains(new com.google.gson.JsonPrimitive(tag)))
                    && (before <= 0 || i.get("imageIndex").getAsLong() < before));
            images.sort(Comparator.comparingLong(i -> -i.get("imageIndex").getAsLong()));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject i : Posts.page(images, 0, 100)) {
                long id = i.get("imageIndex").getAsLong();
                JsonObject out = i.deepCopy();
                out.addProperty("likeCount", Posts.count(db, Posts.IMAGE_LIKE, id));
                out.addProperty("shareCount", Posts.count(db, Posts.IMAGE_LIKE + 1, id));
                out.addProperty("commentCount", db.where("comments", c -> c.get("messageType").getAsInt() == 1 && c.get("parentID").getAsLong() == id).size());
                list.add(out);
            }
            return o("result", "success", "imageList", arr(list));
        });
        s.on("/v3/idol/getDuplicateImage.do", r -> {
            List<JsonObject> same = db.where("images", i -> Store.n(i, "fileSize") == r.l("fileSize") && Store.str(i, "hashcode").equals(r.s("hashcode")));
            return o("result", same.isEmpty() ? "none" : same.get(0).get("url").getAsString());
        });
        s.on("/v3/idol/uploadImage.do", r -> {
            if (r.file == null)
                return o("result", "fail_noFile", "savedPath", "");
            JsonObject me = r.user;
            String url = r.save();
            JsonObject i = db.add("images", "imageIndex", o("artistID", r.i("artistID"), "type", r.i("type"), "url", url, "urlThum", url,
                    "dominantColor", r.s("dominantColor"), "width", r.i("width"), "height", r.i("height"), "fileSize", r.l("fileSize"),
                    "hashcode", r.s("hashcode"), "hasFrame", r.b("hasFrame"), "countryCode", r.s("countryCode"), "regdate", System.currentTimeMillis(),
                    "commiterUserIndex", r.myID(), "commiterName", Store.name(me), "commiterPfUrl", Store.img(me), "tagPresetIDs", new JsonArray()));
            return o("result", "success", "savedPath", url, "imageIndex", i.get("imageIndex"));
        });
        s.on("/idol/upImgUpload.do", r -> userImage(r, "imgUrl"));
        s.on("/idol/upMainBgUpload.do", r -> userImage(r, "bgImageUrl"));
        s.on("/v3/idol/voiceUpload.do", r -> {
            if (r.file == null)
                return o("result", "fail_noFile", "savedPath", "", "content", "");
            String hash = hash(r.file);
            for (JsonObject up : db.where("uploads", u -> u.get("hash").getAsString().equals(hash))) {
                JsonObject voice = db.find("voices", "audioLink", up.get("url").getAsString());
                if (voice != null)
                    return o("result", "confirm", "savedPath", voice.get("audioLink"), "content", voice.get("content"),
                            "getVoiceItem", voiceItem(db, voice));
            }
            String url = r.save();
            db.add("uploads", "uploadID", o("hash", hash, "url", url));
            return o("result", "notconfirm", "savedPath", url, "content", "");
        });
        s.on("/files/", r -> {
            File f = new File(s.files, r.path.substring(7));
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        });
        s.on("/v3/album/getAlbumList.do", r -> o("result", "success", "albumList", arr(db.where("albums", a -> a.get("artistID").getAsInt() == r.i("artistID")))));
        s.on("/v3/album/getSongList.do", r -> o("result", "success", "IDolSongList", arr(db.where("songs", x -> x.get("albumID").getAsString().equals(r.s("albumID"))))));
        s.on("/v3/lockscreen/getStarComment.do", r -> {
            List<JsonObject> list = db.where("starComments", c -> c.get("artistID").getAsInt() == r.i("artistID")
                    && c.get("starCommentID").getAsLong() > r.l("lastIndex"));
            list.sort(Comparator.comparingLong(c -> c.get("starCommentID").getAsLong()));
            list = Posts.page(list, 0, 500);
            return o("result", "success", "LsStarComment", arr(list),
                    "lastIndex", list.isEmpty() ? r.l("lastIndex") : list.get(list.size() - 1).get("starCommentID").getAsLong());
        });
        s.on("/v3/voice/insert.do", r -> {
            JsonObject v = db.add("voices", "voiceCollectionID", o("artistID", r.i("artistID"), "userID", r.me().get("userIndex"),
                    "content", r.s("content"), "audioLink", r.s("audioLink"), "hashCode", r.s("hashCode"), "epending", r.i("ePending"),
                    "tagPresetIDs", new JsonArray()));
            return o("result", v.get("voiceCollectionID").getAsString());
        });
        s.on("/v3/voice/update.do", r -> {
            JsonObject v = ownVoice(db, r);
            if (v == null)
                return o("result", "fail_notOwner");
            v.addProperty("content", r.s("content"));
            return o("result", "success");
        });
        s.on("/v3/voice/delete.do", r -> {
            JsonObject v = ownVoice(db, r);
            return o("result", v != null && db.table("voices").remove(v) ? "success" : "fail_notOwner");
        });
        s.on("/v3/voice/categorize.do", r -> {
            JsonObject v = ownVoice(db, r);
            if (v == null)
                return o("result", "fail_notOwner");
            v.add("tagPresetIDs", tagList(r));
            return o("result", "success", "getVoiceItem", voiceItem(db, v));
        });
        s.on("/v3/banner/getInterstitialBanner.do", r -> o("result", "success", "items", arr(running(db, "banners", r.i("artistID")))));
        s.on("/v3/banner/log.do", r -> log(db, "bannerLogs", r));
        s.on("/v3/banner/increaseCount.do", r -> {
            JsonObject b = db.find("banners", "bannerID", r.i("bannerID"));
            if (b != null)
                b.addProperty("count", (b.has("count") ? b.get("count").getAsInt() : 0) + r.i("count"));
            return o("result", b == null ? "fail" : "success");
        });
        s.on("/v3/notice/getInterstitialNotice.do", r -> {
            List<JsonObject> list = running(db, "notices", r.i("artistID"));
            list.removeIf(n -> n.get("type").getAsInt() != r.i("type"));
            return o("result", "success", "noticeList", arr(list));
        });
        s.on("/api/getNativeAd.php", r -> {
            List<JsonObject> ads = running(db, "nativeAds", r.i("artistID"));
            ads.sort(Comparator.comparingInt(a -> a.get("num").getAsInt()));
            return o("result", "success", "items", arr(ads));
        });
        s.on("/v3/ad/nativeAdLog.do", r -> log(db, "adLogs", r));
        s.on("/api/nativeAdLog.php", r -> log(db, "adLogs", r));
        // Only the two video endpoints follow a public API, the YouTube Data API v3, and they
        // return less than it does. Search items carry just id.videoId and snippet.title and
        // snippet.publishedAt, with no kind or etag fields. A row with no usable publishedAt gets
        // 1970-01-01T00:00:00Z.
        s.on("/youtube/v3/search", r -> videoSearch(db, r));
        s.on("/youtube/v3/videos", r -> {
            List<JsonObject> items = new ArrayList<>();
            // An id with no row in "videos" still gets an item here, with the duration PT0M0S,
            // whereas the YouTube Data API leaves unknown ids out of items.
            for (String id : r.s("id").split(",")) {
                JsonObject v = db.find("videos", "videoId", id);
                long sec = v != null && v.has("duration") ? v.get("duration").getAsLong() : 0;
                items.add(o("id", id, "contentDetails", o("duration", "PT" + (sec / 3600 > 0 ? sec / 3600 + "H" : "")
                        + (sec / 60 % 60) + "M" + (sec % 60) + "S")));
            }
            return o("items", arr(items));
        });
        s.on("/log", r -> log(db, "logs", r));
        s.on("/urlshortener/v1/url", r -> {
            JsonObject link = db.add("links", "linkID", o("longUrl", JsonParser.parseString(r.body).getAsJsonObject().get("longUrl")));
            return o("id", r.base + "/s/" + link.get("linkID").getAsLong(), "longUrl", link.get("longUrl"));
        });
        s.on("/s/", r -> {
            JsonObject link = db.find("links", "linkID", r.path.substring(3));
            return link == null ? null : URI.create(link.get("longUrl").getAsString());
        });
    }

    static JsonElement value(JsonObject row, String key) {
        return row == null ? null : row.get(key);
    }

    static JsonArray tags(JsonObject row) {
        return row.has("tagPresetIDs") ? row.getAsJsonArray("tagPresetIDs") : new JsonArray();
    }

    static String hash(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Keeps the user's new picture or page background. */
    private static Object userImage(FandomServer.Req r, String field) throws Exception {
        JsonObject me = r.me();
        if (r.file == null)
            return o("result", "fail_noFile", "savedPath", "");
        String url = r.save();
        me.addProperty(field, url);
        return o("result", "success", "savedPath", url, "imageIndex", 0);
    }

    /** The voice item of the id when the user uploaded it or holds a privilege. */
    private static JsonObject ownVoice(Store db, FandomServer.Req r) {
        JsonObject v = db.find("voices", "voiceCollectionID", r.l("voiceCollectionID"));
        JsonObject me = r.me();
        return v != null && (v.get("userID").getAsLong() == r.myID() || me.getAsJsonArray("privileges").size() > 0) ? v : null;
    }

    /** A voice item as ParseHelper.getVoiceItem reads it: named after its first tagged artist. */
    static JsonObject voiceItem(Store db, JsonObject v) {
        JsonArray tags = tags(v);
        JsonObject artist = tags.size() == 0 ? null : db.find("artists", "tagPresetID", tags.get(0).getAsInt());
        return o("artistName", artist == null ? "" : artist.get("name").getAsString(),
                "imageLink", artist == null || !artist.has("imageLink") ? "" : artist.get("imageLink").getAsString(),
                "audioLink", v.get("audioLink"), "content", v.get("content"), "voiceUploader", Store.name(db.user(v.get("userID").getAsLong())),
                "peapleCount", tags.size(), "voiceCollectionID", v.get("voiceCollectionID"), "epending", v.get("epending"));
    }

    /** The ids of "tagPresetIDList" (e.g. "3,5,") as a JSON array. */
    static JsonArray tagList(FandomServer.Req r) {
        JsonArray tags = new JsonArray();
        for (String tag : r.s("tagPresetIDList").split(","))
            if (!tag.trim().isEmpty())
                tags.add(Integer.parseInt(tag.trim()));
        return tags;
    }

    /** Rows of the artist (or of every artist: artistID 0) whose start..end holds now (yyyyMMddHHmmss, GMT). */
    private static List<JsonObject> running(Store db, String table, int artistID) {
        String now = time("yyyyMMddHHmmss", System.currentTimeMillis());
        return db.where(table, x -> (!x.has("artistID") || x.get("artistID").getAsInt() == 0 || x.get("artistID").getAsInt() == artistID)
                && (!x.has("start") || x.get("start").getAsString().compareTo(now) <= 0)
                && (!x.has("end") || x.get("end").getAsString().compareTo(now) > 0));
    }

    private static Object log(Store db, String table, FandomServer.Req r) {
        JsonObject row = Posts.stamp(FandomServer.GSON.toJsonTree(r.p).getAsJsonObject());
        row.addProperty("path", r.path);
        db.add(table, "logID", row);
        return o("result", "success");
    }

    /**
     * Videos whose title holds every word of q: those the operators put in ("videos"), the songs,
     * and the videos of posts (titled with the post's text). pageToken is the offset of the page.
     */
    private static Object videoSearch(Store db, FandomServer.Req r) {
        List<JsonObject> all = new ArrayList<>(db.table("videos"));
        for (JsonObject song : db.table("songs"))
            all.add(o("videoId", song.get("youtubeLink"), "title", song.get("songName"), "publishedAt", value(song, "publishedAt")));
        for (JsonObject m : db.table("messages")) {
            JsonArray contents = JsonParser.parseString(m.get("content").getAsString()).getAsJsonArray();
            StringBuilder text = new StringBuilder();
            for (JsonElement c : contents)
                if (c.getAsJsonObject().has("text"))
                    text.append(c.getAsJsonObject().get("text").getAsString()).append(' ');
            for (JsonElement c : contents)
                if ("fytube".equals(c.getAsJsonObject().get("type").getAsString()))
                    all.add(o("videoId", c.getAsJsonObject().get("url"), "title", text.toString().trim(),
                            "publishedAt", time("yyyy-MM-dd'T'HH:mm:ss'Z'", m.get("t").getAsLong())));
        }
        List<String> words = Arrays.asList(r.s("q").toLowerCase(Locale.ROOT).trim().split("\\s+"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : all) {
            String title = v.get("title").getAsString().toLowerCase(Locale.ROOT);
            if (words.stream().allMatch(title::contains) && found.stream().noneMatch(f -> f.get("id").getAsJsonObject().get("videoId").equals(v.get("videoId"))))
                found.add(o("id", o("videoId", v.get("videoId")), "snippet", o("title", v.get("title"),
                        "publishedAt", v.has("publishedAt") && !v.get("publishedAt").isJsonNull() ? v.get("publishedAt").getAsString() : "1970-01-01T00:00:00Z")));
        }
        // pageToken is read as a plain offset and nextPageToken is that offset as a decimal
        // string, unlike the opaque page tokens of the YouTube Data API. maxResults has no upper
        // limit here, while the API accepts at most 50. For example, maxResults 0 or missing gives
        // 5 items, and the next token is then "5".
        int start = r.i("pageToken"), count = r.i("maxResults") <= 0 ? 5 : r.i("maxResults");
        JsonObject answer = o("items", arr(Posts.page(found, start, count)));
        if (start + count < found.size())
            answer.addProperty("nextPageToken", String.valueOf(start + count));
        return answer;
    }
}
