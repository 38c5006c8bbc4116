/*
 * Turns JSON text from the app's server and from YouTube Data API responses into DTOs, lists and
 * small result values for the rest of the app. Most methods take a caller-owned list and parse one
 * named top-level array, appending one entry per element in order. They return an Object whose
 * meaning differs by method: null, a last ID, a page token, a result string or a map of extra
 * values. Failures are caught and logged, so entries appended before the failing element stay in
 * the caller's list and the rest are dropped. The only shared state is the Context stored by init,
 * which getVoiceCollection passes on and which must therefore be set before that call.
 */
package io.bluemoon.common.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import io.bluemoon.activity.schedule.Fm_MonthlySchedule;
import io.bluemoon.db.dto.AlbumDTO;
import io.bluemoon.db.dto.AlbumSongDTO;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.CommunicateDTO;
import io.bluemoon.db.dto.EventUserDTO;
import io.bluemoon.db.dto.FandomInfoDTO;
import io.bluemoon.db.dto.FollowDTO;
import io.bluemoon.db.dto.HashTagDTO;
import io.bluemoon.db.dto.InterstitialBannerDTO;
import io.bluemoon.db.dto.LikeUserDTO;
import io.bluemoon.db.dto.LsStarCommentDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.db.dto.NoticeDTO;
import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.db.dto.ScheduleHistoryDTO;
import io.bluemoon.db.dto.ScrapCollectionDTO;
import io.bluemoon.db.dto.ScrapItemDTO;
import io.bluemoon.db.dto.StarTimeResultDTO;
import io.bluemoon.db.dto.StoreLink;
import io.bluemoon.db.dto.TalkDTO;
import io.bluemoon.db.dto.VoiceCollectionDTO;
import io.bluemoon.db.dto.YoutubeVideoDTO;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.L;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.Constants;
import io.bluemoon.values.Values;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the default-locale toUpperCase calls in the name comparator inside
 * getArtistList_v2.
 */
@SuppressLint("DefaultLocale")
public class ParseHelper {

    /**
     * Set by init and read only by getVoiceCollection; it stays null until init runs, and because
     * it is static it is shared by every caller for as long as the class is loaded.
     */
    private static Context context;
    /**
     * Must be called before getVoiceCollection; a later call replaces the stored Context for every
     * caller.
     */
    public static void init(Context context) {
        ParseHelper.context = context;
    }

    //이메일 받기
    public static Object findEmail(ArrayList<String> arrTemp, String rawJson) {
        // Appends each string of emailList to the caller's list in array order and always returns
        // null; on a parse error the stack trace is printed and any emails already appended
        // remain.
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("emailList");
            for (int i = 0; i < jArray.length(); i++) {
                String email = jArray.getString(i);
                arrTemp.add(email);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always returns a DTO, never null: a missing required key makes getInt throw, and the caught
     * exception leaves whatever fields were set before it.
     */
    public static VoiceCollectionDTO getVoiceItem(String rawJson) {
        VoiceCollectionDTO dto = new VoiceCollectionDTO();
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONObject jsonObj;
            // The test is on the raw text, so the nested object is used whenever the key name
            // appears anywhere in the string; otherwise the top-level object is read directly.
            if (rawJson.contains("getVoiceItem")) {
                jsonObj = obj.getJSONObject("getVoiceItem");
            } else {
                jsonObj = obj;
            }
            String artistName = jsonObj.optString("artistName");
            dto.imageLink = jsonObj.optString("imageLink");
            dto.audioLink = jsonObj.optString("audioLink");
            dto.content = jsonObj.optString("content");
            dto.userName = jsonObj.optString("voiceUploader");
            // peapleCount and voiceCollectionID are read with getInt, so either key missing ends
            // parsing here with only the optString fields filled.
            dto.peopleCount = jsonObj.getInt("peapleCount");
            dto.voiceCollectionID = jsonObj.getInt("voiceCollectionID");

            // The count includes the named artist, so one is taken off before display; for example
            // 3 becomes 2 and the name reads as the artist plus " 외 2명", while 1 becomes 0 and
            // only the name is shown.
            dto.peopleCount--;
            dto.ePending = jsonObj.getInt("epending");
            if (dto.peopleCount > 0) {
                dto.artistName = StringUtil.removeParenthesisAfter(artistName) + " 외 " + dto.peopleCount + "명";
            } else {
                dto.artistName = StringUtil.removeParenthesisAfter(artistName);
            }
            // An ePending of 1 replaces the server image with the fixed background constant,
            // overriding the imageLink read above.
            if (dto.ePending == 1) {
                dto.imageLink = Constants.VOICE_ETC_BACKGROUND;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * Delegates each element to VoiceCollectionDTO.parse with the stored Context, keeping only
     * non-null results; returns null in every case.
     */
    public static Object getVoiceCollection(ArrayList<VoiceCollectionDTO> arrTemp, String rawJson) {

        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("VoiceCollectionList");
            for (int i = 0; i < jArray.length(); i++) {
                VoiceCollectionDTO dto = VoiceCollectionDTO.parse(context, jArray.getJSONObject(i));
                if (dto != null) {
                    arrTemp.add(dto);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds one FandomInfoDTO per fandomList element; the locale language code is read once and
     * stamped on every entry. A missing required key (those read with getString or getInt) throws
     * into the outer catch, which stops the loop, so later fandoms are lost while earlier ones
     * stay appended.
     */
    public static Object getFandomList(ArrayList<FandomInfoDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("fandomList");

            String languageCode = LocaleUtil.getLanguageCode().name();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObj = null;
                // A non-object element is logged and skipped rather than ending the loop.
                try {
                    jsonObj = jArray.getJSONObject(i);
                } catch (Exception e) {
                    L.p("parsingJson_MessageList : jArray : " + e.toString());
                }
                if (jsonObj == null) continue;

                // artistID, teamName, imageLink and storeLink use opt getters, so their absence
                // gives 0 or an empty string instead of ending the loop.
                int artistID = jsonObj.optInt("artistID");
                String name = jsonObj.optString("teamName");
                String imageLink = jsonObj.optString("imageLink");
                String storeLink = jsonObj.optString("storeLink");
                String debutInfo = jsonObj.getString("debutInfo");
                String teamInfo = jsonObj.getString("teamInfo");
                int isMan = jsonObj.getInt("isMan");
                int isGroup = jsonObj.getInt("isGroup");
                int tagPresetID = jsonObj.getInt("tagPresetID");
                String registrationDate = jsonObj.getString("registrationDate");

                int popularityRating = jsonObj.getInt("popularityRating");
                String introduceApp = jsonObj.getString("introduceApp");
                String searchKeyword = jsonObj.getString("searchKeyword");

                FandomInfoDTO fandomInfo = new FandomInfoDTO();

                // Empty strings, including those optString yields for absent keys, leave the DTO's
                // own defaults in place instead of overwriting them.
                if (!StringUtil.isEmpty(searchKeyword))
                    fandomInfo.searchKeyword = searchKeyword;
                if (!StringUtil.isEmpty(name))
                    fandomInfo.name = name;
                if (!StringUtil.isEmpty(imageLink))
                    fandomInfo.imageLink = imageLink;
                // The store link arrives as a string value that StoreLink.FromJsonString turns
                // into an object; it is skipped when empty.
                if (!StringUtil.isEmpty(storeLink))
                    fandomInfo.storeLink = StoreLink.FromJsonString(storeLink);
                if (!StringUtil.isEmpty(debutInfo))
                    fandomInfo.debutInfo = debutInfo;
                if (!StringUtil.isEmpty(teamInfo))
                    fandomInfo.teamInfo = teamInfo;

                fandomInfo.languageCode = languageCode;
                // The server sends integer flags; any positive value counts as true, so 0 and
                // negatives give false.
                fandomInfo.isMan = isMan > 0;
                fandomInfo.isGroup = isGroup > 0;
                if (!StringUtil.isEmpty(registrationDate))
                    fandomInfo.registrationDate = registrationDate;

                fandomInfo.popularityRating = popularityRating;
                if (!StringUtil.isEmpty(introduceApp))
                    fandomInfo.introduceApp = introduceApp;
                fandomInfo.artistID = artistID;
                fandomInfo.tagPresetID = tagPresetID;

                // order: visit, message, share, like
                fandomInfo.daily[FandomInfoDTO.VISIT] = jsonObj.optInt("dailyVisit");
                fandomInfo.daily[FandomInfoDTO.MESSAGE] = jsonObj.optInt("dailyMessage");
                fandomInfo.daily[FandomInfoDTO.SHARE] = jsonObj.optInt("dailyShare");
                fandomInfo.daily[FandomInfoDTO.LIKE] = jsonObj.optInt("dailyLike");

                fandomInfo.weekly[FandomInfoDTO.VISIT] = jsonObj.optInt("weeklyVisit");
                fandomInfo.weekly[FandomInfoDTO.MESSAGE] = jsonObj.optInt("weeklyMessage");
                fandomInfo.weekly[FandomInfoDTO.SHARE] = jsonObj.optInt("weeklyShare");
                fandomInfo.weekly[FandomInfoDTO.LIKE] = jsonObj.optInt("weeklyLike");

                // url is stored even when empty, unlike the guarded string fields above.
                fandomInfo.url = jsonObj.optString("url");

                arrTemp.add(fandomInfo);
            }

        } catch (Exception e) {
            L.p("CurrStarDataController parseJson 에러 : " + e);
        }
        return null;
    }

    /**
     * Appends parsed messages, skipping non-object elements, then returns a map of page extras:
     * serverTime (-1 when absent), hashTagPopularArrText only when at least one tag is non-empty,
     * and nativeAd (empty when absent). Any exception returns null instead of a map, although
     * messages already appended remain in the list.
     */
    public static Object getMessageList(ArrayList<MessageDTO> arrTemp, String rawJson) {
        HashMap<String, Object> additionalDataFromParsing = null;
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("MessageList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObj = jArray.optJSONObject(i);
                if (jsonObj == null)
                    continue;
                MessageDTO dto = MessageDTO.parse(jsonObj);
                arrTemp.add(dto);
            }
            // The map is created only after the whole list is parsed, so a failure inside the loop
            // never yields a partial map.
            additionalDataFromParsing = new HashMap<>();
            additionalDataFromParsing.put("serverTime", obj.optLong("serverTime", -1));
            ArrayList<String> arrHashTagListToText = hashTagListToText(obj.optJSONArray("hashTagPopularList"));
            if (arrHashTagListToText.size() > 0) {
                additionalDataFromParsing.put("hashTagPopularArrText", arrHashTagListToText);
            }
            additionalDataFromParsing.put("nativeAd", obj.optString("nativeAd"));

        } catch (Exception e) {
            L.p("getMessageList 에러 : " + e);
            additionalDataFromParsing = null;
        }
        return additionalDataFromParsing;
    }

    /**
     * Turns a JSON array of tag names into display strings with a leading '#', dropping empty
     * entries; for example ["abc", ""] gives ["#abc"]. A null array gives an empty list, which
     * getMessageList relies on to decide whether to store the key.
     */
    private static ArrayList<String> hashTagListToText(JSONArray jsonArray) {
        ArrayList<String> arrHashTagListToText = new ArrayList<>();
        String hashTag;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                hashTag = jsonArray.optString(i);
                if (!StringUtil.isEmpty(hashTag)) {
                    arrHashTagListToText.add("#" + hashTag);
                }
            }
        }
        return arrHashTagListToText;
    }

    /**
     * Returns the ID of the last parsed comment whose commentID is positive, as a boxed long, for
     * use as a paging marker; it stays 0 when no such comment exists or parsing fails before one
     * is seen.
     */
    public static Object getCommentList(ArrayList<CommentDTO> arrTemp, String rawJson) {
        long lastTargetID = 0;
        try {
            JSONObject object = new JSONObject(rawJson);
            // getString throws when CommentList is missing, so that case is handled by the catch
            // and returns 0 rather than by this check.
            if (object.getString("CommentList") != null) {
                JSONArray jArray = object.getJSONArray("CommentList");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObj = jArray.optJSONObject(i);
                    if (jsonObj == null)
                        continue;

                    CommentDTO commentDTO = CommentDTO.parse(jsonObj);
                    arrTemp.add(commentDTO);
                    // Comments with zero or negative IDs are still appended but do not move the
                    // marker; for IDs 7, 0, 9 in order the result is 9, and for 7, 0 it is 7.
                    if (commentDTO.commentID > 0) {
                        lastTargetID = commentDTO.commentID;
                    }
                }
            }
        } catch (Exception e) {
            L.p("getCommentList 에러 : " + e);
        }
        return lastTargetID;
    }

    /**
     * Every field except tagPresetID is required; one missing key stops the loop in the catch and
     * also skips the sort below.
     */
    public static Object getArtistList_v2(ArrayList<ArtistDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("artistList");
            String languageCode = LocaleUtil.getLanguageCode().name();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                String imageLink = json_data.getString("imageLink");
                String artistName = json_data.getString("name");
                String keyword_ko = json_data.getString("keyword_ko");
                int tagPresetID = json_data.optInt("tagPresetID");
                int artistID = json_data.getInt("artistID");
                int artistPersonalID = json_data.getInt("artistPersonalID");

                String activityInfo = json_data.getString("activityInfo");
                String groupName = json_data.getString("groupName");
                String birthDay = json_data.getString("birthDay");
                String starTimeText = json_data.getString("starTimeText");
                String bodyInfo = json_data.getString("bodyInfo");
                String debutInfo = json_data.getString("debutInfo");

                ArtistDTO artist = new ArtistDTO();
                artist.name = artistName;
                artist.keyword_ko = keyword_ko;
                artist.tagPresetID = tagPresetID;
                artist.artistID = artistID;
                artist.artistPersonalID = artistPersonalID;

                artist.activityInfo = activityInfo;
                artist.groupName = groupName;
                artist.birthDay = birthDay;
                artist.starTimeText = starTimeText;
                artist.bodyInfo = bodyInfo;
                artist.debutInfo = debutInfo;

                artist.imageLink = imageLink;
                artist.languageCode = languageCode;

                arrTemp.add(artist);
            }

            // Orders by name ignoring case through default-locale upper-casing, so "beta" sorts
            // after "Alpha".
            class ArtistDTOComparator implements Comparator<ArtistDTO> {
                @Override
                public int compare(ArtistDTO a, ArtistDTO b) {
                    return a.name.toUpperCase().compareTo(b.name.toUpperCase());
                }
            }

            // Sorts the caller's whole list, including entries it held before this call, not only
            // the newly parsed artists.
            Collections.sort(arrTemp, new ArtistDTOComparator());

        } catch (Exception e) {
            L.p("getArtistList_v2 에러 : " + e);
        }
        return null;
    }

    /**
     * Returns the imageIndex of the last element in the caller's list after appending, as a paging
     * marker, or 0 when the list is empty. Because the whole list is read, a call that adds
     * nothing still returns the index of an entry the caller already held.
     */
    public static Object getArtistImgaes(ArrayList<ArtistImageDTO> arrTemp, String rawJson) {
        Integer lastImageIndex = 0;
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("imageList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                ArtistImageDTO dto = ArtistImageDTO.parse(json_data);
                if (dto != null) {
                    arrTemp.add(dto);
                }
            }

            if (arrTemp.size() > 0) {
                lastImageIndex = arrTemp.get(arrTemp.size() - 1).imageIndex;
            }

        } catch (Exception e) {
            L.p("ArrayDataController parseJson 에러 : " + e);
        }
        return lastImageIndex;
    }

    /**
     * optInt turns a non-numeric element into 0, which is appended like any other value; returns
     * null.
     */
    public static Object getTagPresetIDList(ArrayList<Integer> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("tagPresetIDList");
            for (int i = 0; i < jArray.length(); i++) {
                int tagPresetID = jArray.optInt(i);
                arrTemp.add(tagPresetID);
            }
        } catch (Exception e) {
            L.p("ArrayDataController parseJson 에러 : " + e);
        }
        return null;
    }

    /**
     * Same element handling as getArtistImgaes but with no paging marker; returns null.
     */
    public static Object getUnCategorizedArtistImgaes(ArrayList<ArtistImageDTO> arrTemp, String rawJson) {

        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("imageList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                ArtistImageDTO dto = ArtistImageDTO.parse(json_data);
                if (dto != null) {
                    arrTemp.add(dto);
                }
            }

        } catch (Exception e) {
            L.p("ArrayDataController parseJson 에러 : " + e);
        }
        return null;
    }

    /**
     * Returns showRank from the top-level object; optInt gives 0 when the key is absent, and the
     * initial 1 survives only when rawJson is not a JSON object at all.
     */
    public static Object getScheduleHistory(ArrayList<ScheduleHistoryDTO> arrTemp, String rawJson) {
        int showRank = 1;
        try {
            JSONObject obj = new JSONObject(rawJson);
            showRank = obj.optInt("showRank");
            // All per-entry keys are read with get methods, so a missing key ends the loop in the
            // outer catch with earlier entries kept.
            JSONArray jArray = obj.getJSONArray("scheduleHistory");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                String artistName = json_data.getString("artistName");
                int artistID = json_data.getInt("artistID");
                int textIndex = json_data.getInt("textIndex");
                int pageIndex = json_data.getInt("pageIndex");
                int revisionIndex = json_data.getInt("revisionIndex");

                String title = json_data.getString("title");
                String category = json_data.getString("category");
                String status = json_data.getString("status");
                String languageCode = json_data.getString("languageCode");
                String insertTime = json_data.getString("insertTime");
                String imgUrl = json_data.getString("imgUrl");

                String reportUserName = json_data.getString("reportUserName");
                String managerUserName = json_data.getString("managerUserName");
                int reportUserIndex = json_data.getInt("reportUserIndex");
                int managerUserIndex = json_data.getInt("managerUserIndex");
                boolean editable = json_data.getBoolean("editable");

                ScheduleHistoryDTO scheduleDTO = new ScheduleHistoryDTO();
                scheduleDTO.artistName = artistName;
                scheduleDTO.pageIndex = pageIndex;
                scheduleDTO.textIndex = textIndex;
                scheduleDTO.managerUserIndex = managerUserIndex;
                scheduleDTO.reportUserIndex = reportUserIndex;
                scheduleDTO.revisionIndex = revisionIndex;
                scheduleDTO.isEditable = editable;
                scheduleDTO.artistID = artistID;

                if (!StringUtil.isEmpty(languageCode)) scheduleDTO.languageCode = languageCode;
                if (!StringUtil.isEmpty(imgUrl)) scheduleDTO.imgUrl = imgUrl;

                if (!StringUtil.isEmpty(reportUserName)) scheduleDTO.reportUserName = reportUserName;
                if (!StringUtil.isEmpty(managerUserName)) scheduleDTO.managerUserName = managerUserName;
                if (!StringUtil.isEmpty(insertTime)) scheduleDTO.insertTime = insertTime;

                if (!StringUtil.isEmpty(title)) scheduleDTO.title = title;
                // valueOf throws for an unknown category name, which reaches the outer catch and
                // ends the loop, unlike the status below, which has its own guard.
                if (!StringUtil.isEmpty(category))
                    scheduleDTO.category = ScheduleDTO.ScheduleCategory.valueOf(category);

                // An unrecognized status name leaves historyStatus null while the entry is still
                // appended.
                try {
                    scheduleDTO.historyStatus = ScheduleHistoryDTO.HistoryStatus.valueOf(status);
                } catch (Exception e) {
                    scheduleDTO.historyStatus = null;
                }

                arrTemp.add(scheduleDTO);
            }

        } catch (Exception e) {
            L.p("parsing getScheduleHistory 에러 : " + e);
        }
        return showRank;
    }

    /**
     * Same per-entry mapping as getScheduleHistory, read from scheduleHistoryList, with no
     * showRank; returns null.
     */
    public static Object getScheduleHistoryList(ArrayList<ScheduleHistoryDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("scheduleHistoryList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                String artistName = json_data.getString("artistName");
                int artistID = json_data.getInt("artistID");
                int textIndex = json_data.getInt("textIndex");
                int pageIndex = json_data.getInt("pageIndex");
                int revisionIndex = json_data.getInt("revisionIndex");

                String title = json_data.getString("title");
                String category = json_data.getString("category");
                String status = json_data.getString("status");
                String languageCode = json_data.getString("languageCode");
                String insertTime = json_data.getString("insertTime");
                String imgUrl = json_data.getString("imgUrl");

                String reportUserName = json_data.getString("reportUserName");
                String managerUserName = json_data.getString("managerUserName");
                int reportUserIndex = json_data.getInt("reportUserIndex");
                int managerUserIndex = json_data.getInt("managerUserIndex");
                boolean editable = json_data.getBoolean("editable");

                ScheduleHistoryDTO scheduleDTO = new ScheduleHistoryDTO();
                scheduleDTO.artistName = artistName;
                scheduleDTO.pageIndex = pageIndex;
                scheduleDTO.textIndex = textIndex;
                scheduleDTO.managerUserIndex = managerUserIndex;
                scheduleDTO.reportUserIndex = reportUserIndex;
                scheduleDTO.revisionIndex = revisionIndex;
                scheduleDTO.isEditable = editable;
                scheduleDTO.artistID = artistID;

                if (!StringUtil.isEmpty(languageCode)) scheduleDTO.languageCode = languageCode;
                if (!StringUtil.isEmpty(imgUrl)) scheduleDTO.imgUrl = imgUrl;

                if (!StringUtil.isEmpty(reportUserName)) scheduleDTO.reportUserName = reportUserName;
                if (!StringUtil.isEmpty(managerUserName)) scheduleDTO.managerUserName = managerUserName;
                if (!StringUtil.isEmpty(insertTime)) scheduleDTO.insertTime = insertTime;

                if (!StringUtil.isEmpty(title)) scheduleDTO.title = title;
                if (!StringUtil.isEmpty(category))
                    scheduleDTO.category = ScheduleDTO.ScheduleCategory.valueOf(category);

                try {
                    scheduleDTO.historyStatus = ScheduleHistoryDTO.HistoryStatus.valueOf(status);
                } catch (Exception e) {
                    scheduleDTO.historyStatus = null;
                }

                arrTemp.add(scheduleDTO);
            }

        } catch (Exception e) {
            L.p("parsing getScheduleHistoryList 에러 : " + e);
        }
        return null;
    }

    /**
     * Never returns null: if schedule is missing or ScheduleDTO.parse throws, a
     * default-constructed ScheduleDTO is returned instead.
     */
    public static ScheduleDTO deprecatedGetSchedule(String rawJson) {
        ScheduleDTO dto;
        try {
            JSONObject json_data = new JSONObject(rawJson).getJSONObject("schedule");
            dto = ScheduleDTO.parse(json_data);

        } catch (Exception e) {
            L.p("parsingJson_deprecatedGetSchedule 에러 : " + e);
            dto = new ScheduleDTO();
        }
        return dto;
    }

    /**
     * Reads the server keys pageID, revisionID and userID into the DTO's pageIndex, revisionIndex
     * and userIndex. Returns null only if rawJson or its ScheduleDTO object cannot be read; once
     * the DTO exists, a later failure returns it with only the fields set so far.
     */
    public static ScheduleDTO getSchedule(String rawJson) {
        ScheduleDTO result = null;
        try {
            JSONObject obj = new JSONObject(rawJson).getJSONObject("ScheduleDTO");
            result = new ScheduleDTO();
            result.pageIndex = obj.optInt("pageID");
            result.revisionIndex = obj.optInt("revisionID");
            result.userIndex = obj.optInt("userID");
            result.artistID = obj.optInt("artistID");
            result.replyCount = obj.optInt("replyCount");
            result.likeCount = obj.optInt("likeCount");
            result.shareCount = obj.optInt("shareCount");
            result.title = obj.optString("title");
            String category = obj.optString("category");
            if (!StringUtil.isEmpty(category))
                result.category = ScheduleDTO.ScheduleCategory.valueOf(category);

            // timeType is an ordinal: 0 selects the first TimeType constant, and an absent key
            // also gives 0; a number outside the enum's range throws, which the catch turns into
            // the partly filled result.
            result.timeType = ScheduleDTO.TimeType.values()[obj.optInt("timeType")];
            String startTime = obj.optString("startTime");
            // Each time stays null when its string is empty; conversion is left to
            // DateUtil.strToCalendar.
            if (!StringUtil.isEmpty(startTime))
                result.startTime = DateUtil.strToCalendar(startTime);
            String endTime = obj.optString("endTime");
            if (!StringUtil.isEmpty(endTime))
                result.endTime = DateUtil.strToCalendar(endTime);

        } catch (Exception e) {
            L.p("parsingJson_getSchedule 에러 : " + e);
        }
        return result;
    }

    /**
     * Fills the caller's day-keyed maps: mapCategory gets the list of categories per day, and
     * mapNumScheduleImage gets the image count per day. Returns the server's result string, or
     * "fail" when it cannot be read; since result is read first, a missing result key leaves both
     * maps untouched.
     */
    public static String getMonthlySchedule(String rawJson, SparseArray<ArrayList<ScheduleDTO.ScheduleCategory>> mapCategory, SparseArray<Integer> mapNumScheduleImage) {
        String result = "fail";
        try {
            JSONObject obj = new JSONObject(rawJson);
            result = obj.getString("result");

            final String SCHEDULE_LIST = "scheduleList";
            final String NUM_SCHEDULE_IMAGE_LIST = "numScheduleImageList";

            if (obj.has(SCHEDULE_LIST)) {
                JSONArray jArray = obj.getJSONArray(SCHEDULE_LIST);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    int day = jObject.getInt("day");
                    String category = jObject.getString("category");

                    // A day's list is created on first sight, so a day whose entries all have
                    // empty categories still ends up with an empty list rather than none.
                    ArrayList<ScheduleDTO.ScheduleCategory> arr = mapCategory.get(day);
                    if (arr == null) {
                        ArrayList<ScheduleDTO.ScheduleCategory> arr1 = new ArrayList<>();
                        mapCategory.put(day, arr1);
                        arr = mapCategory.get(day);
                    }

                    if (!StringUtil.isEmpty(category)) {
                        try {
                            // Unrecognized category names are kept as ETC instead of dropped, so
                            // each non-empty category adds exactly one element to its day's list.
                            arr.add(ScheduleDTO.ScheduleCategory.valueOf(category));
                        } catch (Exception e) {
                            arr.add(ScheduleDTO.ScheduleCategory.ETC);
                        }
                    }
                }
            }

            if (obj.has(NUM_SCHEDULE_IMAGE_LIST)) {
                JSONArray jArray = obj.getJSONArray(NUM_SCHEDULE_IMAGE_LIST);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    int day = jObject.getInt("day");
                    int numPreview = jObject.getInt("n");
                    // Days with a zero or negative count are not stored, so lookups for them fall
                    // back to whatever default the caller passes.
                    if (numPreview > 0) {
                        mapNumScheduleImage.put(day, numPreview);
                    }
                }
            }

        } catch (Exception e) {
            L.p("parse getMonthlySchedule 에러 : " + e);
        }
        return result;
    }

    /**
     * Same parsing as the SparseArray overload but into local maps, which are copied onto the
     * calendar cells only after both lists are read; a failure anywhere therefore leaves every
     * element unchanged.
     */
    public static String getMonthlySchedule(String rawJson, ArrayList<Fm_MonthlySchedule.Element> elementList) {
        String result = "fail";

        try {
            JSONObject obj = new JSONObject(rawJson);
            result = obj.getString("result");

            final String SCHEDULE_LIST = "scheduleList";
            final String NUM_SCHEDULE_IMAGE_LIST = "numScheduleImageList";

            SparseArray<ArrayList<ScheduleDTO.ScheduleCategory>> mapScheduleCategoryList = new SparseArray<>();
            SparseArray<Integer> mapNumScheduleImage = new SparseArray<>();

            if (obj.has(SCHEDULE_LIST)) {
                JSONArray jArray = obj.getJSONArray(SCHEDULE_LIST);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    int day = jObject.getInt("day");
                    String category = jObject.getString("category");

                    ArrayList<ScheduleDTO.ScheduleCategory> arr = mapScheduleCategoryList.get(day);
                    if (arr == null) {
                        ArrayList<ScheduleDTO.ScheduleCategory> arr1 = new ArrayList<>();
                        mapScheduleCategoryList.put(day, arr1);
                        arr = mapScheduleCategoryList.get(day);
                    }

                    if (!StringUtil.isEmpty(category)) {
                        try {
                            arr.add(ScheduleDTO.ScheduleCategory.valueOf(category));
                        } catch (Exception e) {
                            arr.add(ScheduleDTO.ScheduleCategory.ETC);
                        }
                    }
                }
            }

            if (obj.has(NUM_SCHEDULE_IMAGE_LIST)) {
                JSONArray jArray = obj.getJSONArray(NUM_SCHEDULE_IMAGE_LIST);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    int day = jObject.getInt("day");
                    int numPreview = jObject.getInt("n");
                    if (numPreview > 0) {
                        mapNumScheduleImage.put(day, numPreview);
                    }
                }
            }

            // Only cells flagged CURR are filled, keyed by elem.date; a current-month day with no
            // entries gets a null scheduleList and 0 images, overwriting earlier values. Cells
            // with other flags keep what they had.
            for (Fm_MonthlySchedule.Element elem : elementList) {
                if (elem.flag == Fm_MonthlySchedule.Element.Flag.CURR) {
                    elem.scheduleList = mapScheduleCategoryList.get(elem.date);
                    elem.numScheduleImage = mapNumScheduleImage.get(elem.date, 0);
                }
            }

        } catch (Exception e) {
            L.p("parse getMonthlySchedule 에러 : " + e);
        }
        return result;
    }

    /**
     * Returns the result string, which is set before the list is read, so a missing
     * dayScheduleList still returns the server's result with nothing appended.
     */
    public static Object getDayScheduleList(ArrayList<ScheduleDTO> arrTemp, String rawJson) {
        String result = "fail";
        try {
            JSONObject obj = new JSONObject(rawJson);
            result = obj.getString("result");
            JSONArray jArray = obj.getJSONArray("dayScheduleList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                arrTemp.add(ScheduleDTO.parse(json_data));
            }

        } catch (Exception e) {
            L.p("parse getDayScheduleList 에러 : " + e);
        }
        return result;
    }

    /**
     * Every entry field uses opt getters, so absent keys give 0 or empty strings rather than
     * failing. Returns userCount as a Long: 0 when the key is absent and 0 when any parse error
     * occurs.
     */
    public static Object getCommunicateList(ArrayList<CommunicateDTO> arrTemp, String rawJson) {
        Long l = null;
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("communicateList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                long ID = json_data.optLong("communicateID");
                int artistID = json_data.optInt("artistID");
                int senderDBID = json_data.optInt("senderDBID");
                String senderName = json_data.optString("senderName");
                String senderImgUrl = json_data.optString("senderImgUrl");
                String content = json_data.optString("content");
                String sendTime = json_data.optString("sendTime");
                int status = json_data.optInt("status");
                String countryCode = json_data.optString("countryCode");

                CommunicateDTO dto = new CommunicateDTO();
                dto.communicateID = ID;
                dto.artistID = artistID;
                dto.senderDBID = senderDBID;
                dto.senderName = senderName;
                dto.senderImgUrl = senderImgUrl;
                dto.content = content;
                dto.sendTime = sendTime;
                dto.status = status;
                dto.countryCode = countryCode;
                arrTemp.add(dto);
            }

            l = obj.optLong("userCount");

        } catch (Exception e) {
            L.p("ArrayDataController parseJson 에러 : " + e);
            l = 0L;
        }
        return l;
    }

    /**
     * Returns lastIndex for paging: 0 when the key is absent, -1 when rawJson is not a JSON
     * object. With debug on, the raw response is logged first.
     */
    public static Object getLsStarComment(ArrayList<LsStarCommentDTO> arrTemp, String rawJson) {
        int lastIndex = -1;
        try {
            if (Values.IS_DEBUG) {
                L.p(rawJson);
            }

            JSONObject obj = new JSONObject(rawJson);
            lastIndex = obj.optInt("lastIndex");
            JSONArray jArray = obj.getJSONArray("LsStarComment");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // starCommentID is read as an int and widened to long.
                long starCommentID = json_data.getInt("starCommentID");
                int start = json_data.getInt("start");
                int end = json_data.getInt("end");
                int dayOfWeek = json_data.getInt("dayOfWeek");
                int target = json_data.getInt("target");
                String comment = json_data.getString("comment");
                String languageCode = json_data.getString("languageCode");

                LsStarCommentDTO dto = new LsStarCommentDTO();
                dto.starCommentID = starCommentID;
                dto.start = start;
                dto.end = end;
                dto.dayOfWeek = dayOfWeek;
                dto.target = target;

                if (!StringUtil.isEmpty(comment))
                    dto.comment = comment;
                if (!StringUtil.isEmpty(languageCode))
                    dto.languageCode = languageCode;
                arrTemp.add(dto);
            }
        } catch (Exception e) {
            L.p("parsingJson_getLsStarCommentList 에러 : " + e);
        }

        return lastIndex;
    }

    public static Object getAlbumList(ArrayList<AlbumDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("albumList");

            if (Values.IS_DEBUG) {
                L.p(rawJson);
            }

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                String albumName = json_data.getString("albumName");
                String imageLink = json_data.getString("imageLink");
                int artistID = json_data.getInt("artistID");
                String albumID = json_data.getString("albumID");
                String albumType = json_data.getString("albumType");
                String artist = json_data.getString("albumArtist");
                String releaseDate = json_data.getString("albumReleaseDate");
                String titleSong = json_data.getString("albumTitleSong");

                // Albums whose title song reads as the text null are skipped, so they never reach
                // the list.
                if (titleSong == null || titleSong.equals("null")) continue;
                AlbumDTO album = new AlbumDTO();
                album.artistID = artistID;
                album.albumID = albumID;
                album.albumType = albumType;
                album.albumName = albumName;
                album.albumArtist = artist;
                album.albumReleaseDate = releaseDate;
                album.albumTitleSong = titleSong;
                album.imageLink = imageLink;

                if (Values.IS_DEBUG) {
                    L.p(album);
                }
                arrTemp.add(album);
            }
        } catch (Exception e) {
            L.p("parsingJson_Album 에러 : " + e);
        }
        return null;
    }

    /**
     * Reads IDolSongList; each song needs all its string keys, and a missing one ends the loop
     * with earlier songs kept.
     */
    public static Object getSongList(ArrayList<AlbumSongDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("IDolSongList");

            if (Values.IS_DEBUG) {
                L.p(rawJson);
            }

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                String songName = json_data.getString("songName");

                // Song names containing "(Inst" are skipped before any other key is read, so such
                // entries are dropped even if their other fields are missing.
                if (songName.contains("(Inst")) continue;
                String albumID = json_data.getString("albumID");
                String songID = json_data.getString("songID");
                String singerName = json_data.getString("singerName");
                String gasa = json_data.getString("gasa");
                String youtubeLink = json_data.getString("youtubeLink");

                AlbumSongDTO dto = new AlbumSongDTO();
                dto.albumID = albumID;
                dto.songID = songID;
                dto.songName = songName;
                dto.singerName = singerName;
                dto.youtubeLink = youtubeLink;
                dto.gasa = gasa;

                AlbumSongDTO.YoutubeType youtubeType;
                // A missing or unknown youtubeType falls back to DEFAULT rather than dropping the
                // song.
                try {
                    youtubeType = AlbumSongDTO.YoutubeType.valueOf(json_data.getString("youtubeType"));
                } catch (Exception e) {
                    youtubeType = AlbumSongDTO.YoutubeType.DEFAULT;
                }
                dto.youtubeType = youtubeType;

                if (Values.IS_DEBUG) {
                    L.p(dto);
                }
                arrTemp.add(dto);
            }
        } catch (Exception e) {
            L.p("parsingJson_AlbumSong 예외 : " + e);
        }
        return null;
    }

    /**
     * Parses pages whose items each carry a snippet holding resourceId.videoId, title and
     * publishedAt. Returns nextPageToken: empty when the response has none, null when parsing
     * fails, so callers can tell a last page from an error.
     */
    public static Object youtubePlayListItems(String json, ArrayList<YoutubeVideoDTO> arrVideoList) {
        String nextPageToken = "";
        try {
            JSONObject obj = new JSONObject(json);
            nextPageToken = obj.optString("nextPageToken");

            JSONArray jArray = obj.getJSONArray("items");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i).getJSONObject("snippet");
                String strYoutubeLink = json_data.getJSONObject("resourceId").getString("videoId");
                String strTitle = json_data.getString("title");
                String strPublished = json_data.getString("publishedAt");
                // publishedAt is cut to its date part by timeFormatChange.
                strPublished = timeFormatChange(strPublished);

                YoutubeVideoDTO video = new YoutubeVideoDTO();
                video.published = strPublished;
                video.titleName = strTitle;
                video.youtubeLink = strYoutubeLink;

                arrVideoList.add(video);
            }
        } catch (Exception e) {
            L.p("parsingJson_youtubePlayListItems 에러 : " + e);
            nextPageToken = null;
        }
        return nextPageToken;
    }

    /**
     * Same output as youtubePlayListItems, for items whose video ID sits in id.videoId and whose
     * title and date sit in snippet; the token return follows the same empty-versus-null rule.
     */
    public static Object youtubeVideos(String json, ArrayList<YoutubeVideoDTO> arrVideoList) {
        String nextPageToken = "";
        try {
            JSONObject obj = new JSONObject(json);
            nextPageToken = obj.optString("nextPageToken");

            JSONArray jArray = obj.getJSONArray("items");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                String strYoutubeLink = json_data.getJSONObject("id").getString("videoId");
                String strTitle = json_data.getJSONObject("snippet").getString("title");
                String strPublished = json_data.getJSONObject("snippet").getString("publishedAt");
                strPublished = timeFormatChange(strPublished);

                YoutubeVideoDTO video = new YoutubeVideoDTO();
                video.published = strPublished;
                video.titleName = strTitle;
                video.youtubeLink = strYoutubeLink;

                arrVideoList.add(video);
            }
        } catch (Exception e) {
            L.p("parsingJson_YoutubeVideo 에러 : " + e);
            nextPageToken = null;
        }
        return nextPageToken;
    }

    /**
     * Writes a play time onto videos already in arrVideoList, matching by position: detail item i
     * updates list element i, so the list must hold the videos in the order they were requested.
     * If there are more items than list elements, get throws and the catch keeps the times already
     * written.
     */
    public static Object youtubeDetailList(String json, ArrayList<YoutubeVideoDTO> arrVideoList) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray jArray = obj.getJSONArray("items");
            for (int i = 0; i < jArray.length(); i++) {
                String duration = jArray.getJSONObject(i).getJSONObject("contentDetails").getString("duration");
                // Drops the first two characters, the "PT" prefix of an ISO 8601 duration such as
                // PT1H2M3S, leaving 1H2M3S.
                duration = duration.substring(2);

                int sec = 0;

                // 시를 파싱
                int Hi = duration.indexOf("H");
                // Each unit is optional; its number is the text before the marker, and the
                // remainder after it feeds the next unit. For PT1H2M3S this gives 3600 + 120 + 3 =
                // 3723 seconds; for PT45S only the seconds branch runs, giving 45.
                if (Hi != -1) {
                    sec += Integer.parseInt(duration.substring(0, Hi)) * 3600;
                    duration = duration.substring(Hi + 1);
                }

                // 분을 파싱
                int Mi = duration.indexOf("M");
                if (Mi != -1) {
                    sec += Integer.parseInt(duration.substring(0, Mi)) * 60;
                    duration = duration.substring(Mi + 1);
                }

                // 초를 파싱
                int Si = duration.indexOf("S");
                if (Si != -1) {
                    sec += Integer.parseInt(duration.substring(0, Si));
                    duration = duration.substring(Si + 1);
                }
                String hhmmss = secondToHHMMSS(sec);
                arrVideoList.get(i).playTime = hhmmss;
            }
        } catch (Exception e) {
            L.p("parsingJson_YoutubeVideo 에러 : " + e);
        }
        return null;
    }

    /**
     * Keeps the first ten characters and swaps hyphens for dots, turning a yyyy-MM-ddTHH:mm:ssZ
     * timestamp into yyyy.MM.dd; shorter input throws, which the calling loop's catch handles.
     */
    private static String timeFormatChange(String time) {
        return time.substring(0, 10).replace("-", ".");
    }

    /**
     * Splits seconds into hours, minutes and seconds, each passed through
     * StringUtil.markToZeroForTime, and joins them with colons. The hour part is omitted when
     * zero: 3723 gives hh 1, mm 2, ss 3 with all three parts, while 125 gives hh 0, mm 2, ss 5 and
     * only minutes and seconds.
     */
    public static String secondToHHMMSS(int second) {
        StringBuilder result = new StringBuilder();

        int hh = second / 3600;
        int mm = (second - (hh * 3600)) / 60;
        int ss = (second - (hh * 3600)) % 60;

        if (hh != 0) {
            result.append(StringUtil.markToZeroForTime(hh));
            result.append(":");
        }
        result.append(StringUtil.markToZeroForTime(mm));
        result.append(":");
        result.append(StringUtil.markToZeroForTime(ss));

        return result.toString();
    }

    /**
     * Each element's EventUserDTO.parse result is appended without a null check; returns null.
     */
    public static Object getEventJoinedUserList(ArrayList<EventUserDTO> arrTemp, String rawJson) {

        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("eventJoinedUserList");
            for (int i = 0; i < jArray.length(); i++) {
                EventUserDTO dto = EventUserDTO.parse(jArray.getJSONObject(i));
                arrTemp.add(dto);
            }

        } catch (Exception e) {
            L.p("getEventJoinedUserList parseJson 에러 : " + e);
        }
        return null;
    }

    /**
     * All four keys are required per user; empty strings keep the DTO's defaults. Returns null.
     */
    public static Object getLikeUserList(ArrayList<LikeUserDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("likeUserList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                int userIndex = json_data.getInt("userIndex");
                String imgUrl = json_data.getString("imgUrl");
                String name = json_data.getString("name");
                String regDate = json_data.getString("regDate");

                LikeUserDTO likeUserDTO = new LikeUserDTO();
                likeUserDTO.userIndex = userIndex;
                if (!StringUtil.isEmpty(imgUrl)) likeUserDTO.imgUrl = imgUrl;
                if (!StringUtil.isEmpty(name)) likeUserDTO.name = name;
                if (!StringUtil.isEmpty(regDate)) likeUserDTO.regDate = regDate;

                arrTemp.add(likeUserDTO);
            }

        } catch (Exception e) {
            L.p("CurrStarDataController parseJson 에러 : " + e);
        }
        return null;
    }

    /**
     * Each agencyNoticeList element goes through NoticeDTO.parse and is appended as returned;
     * returns null.
     */
    public static Object getAgencyNoticeList(ArrayList<NoticeDTO> arrTemp, String rawJson) {

        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("agencyNoticeList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                NoticeDTO dto = NoticeDTO.parse(json_data);
                arrTemp.add(dto);
            }

        } catch (Exception e) {
            L.p("getAgencyNoticeList parseJson 에러 : " + e);
        }
        return null;
    }

    /**
     * Same handling as getAgencyNoticeList, read from noticeList.
     */
    public static Object getNoticeList(ArrayList<NoticeDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("noticeList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                NoticeDTO dto = NoticeDTO.parse(json_data);
                arrTemp.add(dto);
            }

        } catch (Exception e) {
            L.p("getNoticeList parseJson 에러 : " + e);
        }
        return null;
    }

    /**
     * Always returns a non-null map. Without a result array only participant = 0 is stored;
     * otherwise parsed results are appended, and participant (0 when absent) plus myResult and
     * lastResult, each only when non-null, are added. A failure partway leaves whatever keys were
     * put before it.
     */
    public static HashMap<String, Object> getStarTimeRseult(ArrayList<StarTimeResultDTO> arrTemp, String rawJson) {
        HashMap<String, Object> extra = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(rawJson);
            // optJSONArray yields null both when result is absent and when it is not an array, and
            // both cases take the zero-participant branch.
            JSONArray jArray = obj.optJSONArray("result");
            if (jArray == null) {
                extra.put("participant", 0);
            } else {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    StarTimeResultDTO dto = StarTimeResultDTO.fromJson(json_data);
                    if (dto != null) {
                        arrTemp.add(dto);
                    }
                }
                // optJSONObject yields null for an absent key, and that null goes straight to
                // fromJson; the null checks below decide whether each key is stored.
                StarTimeResultDTO myResult = StarTimeResultDTO.fromJson(obj.optJSONObject("myResult"));
                StarTimeResultDTO lastResult = StarTimeResultDTO.fromJson(obj.optJSONObject("lastResult"));
                extra.put("participant", obj.optInt("participant", 0));
                if (myResult != null) {
                    extra.put("myResult", myResult);
                }
                if (lastResult != null) {
                    extra.put("lastResult", lastResult);
                }
            }
        } catch (Exception e) {
            L.p("getStarTimeRseult parseJson 에러 : " + e);
        }
        return extra;
    }

    /**
     * Uses its return value as a success flag: an empty string when the list was read and null on
     * any exception, even though elements appended before the failure remain.
     */
    public static Object getTalkList(ArrayList<TalkDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("TalkList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObj = jArray.optJSONObject(i);
                if (jsonObj != null) {
                    arrTemp.add(TalkDTO.getInstance(jsonObj));
                }
            }
        } catch (Exception e) {
            L.p("ParseHelper.getTalkList 에러 : " + e);
            return null;
        }
        return "";
    }

    /**
     * Returns null when the text or its Talk object cannot be read as JSON; only JSONException is
     * caught, so other exceptions from TalkDTO.getInstance propagate to the caller.
     */
    public static TalkDTO getTalk(String rawJson) {
        TalkDTO instance;
        try {
            JSONObject obj = new JSONObject(rawJson);
            instance = TalkDTO.getInstance(obj.getJSONObject("Talk"));
        } catch (JSONException e) {
            L.p("getTalk 에러 " + e);
            instance = null;
        }
        return instance;
    }

    /**
     * Keeps only users with a positive userID, so entries that parse without an ID are filtered
     * out; returns null.
     */
    public static Object userSearch(String rawJson, ArrayList<FollowDTO> arrTemp) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("userList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObj = jArray.optJSONObject(i);

                FollowDTO dto = FollowDTO.parse(jsonObj);
                if (dto.userID > 0) {
                    arrTemp.add(dto);
                }
            }
        } catch (Exception e) {
            L.p("userSearch 에러 : " + e);
        }
        return null;
    }

    /**
     * HashTagDTO.parse fills the DTO passed to it; only tags with a positive hashTagID are
     * appended. Returns null.
     */
    public static Object searchHashTag(String rawJson, ArrayList<HashTagDTO> arrTemp) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("hashTagList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObj = jArray.optJSONObject(i);

                HashTagDTO dto = new HashTagDTO();
                HashTagDTO.parse(jsonObj, dto);
                if (dto.hashTagID > 0) {
                    arrTemp.add(dto);
                }
            }
        } catch (Exception e) {
            L.p("searchHashTag 에러 : " + e);
        }
        return null;
    }

    /**
     * Parses postList into MessageDTOs, skipping non-object elements; returns null.
     */
    public static Object getHashTagPostList(ArrayList<MessageDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("postList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObj = jArray.optJSONObject(i);
                if (jsonObj != null) {
                    arrTemp.add(MessageDTO.parse(jsonObj));
                }
            }
        } catch (Exception e) {
            L.p("getHashTagPostList 에러 : " + e);
        }
        return null;
    }

    /**
     * For each channel item, reads the ID of its uploads playlist from
     * contentDetails.relatedPlaylists and appends it; a missing nested key ends the loop. Always
     * returns null.
     */
    public static String getYoutubeListByChannelID(String rawJson, ArrayList<String> arrTemp) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("items");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObj = jArray.optJSONObject(i);
                if (jsonObj != null) {
                    String playListId = jsonObj.getJSONObject("contentDetails").getJSONObject("relatedPlaylists").getString("uploads");
                    arrTemp.add(playListId);
                }
            }
        } catch (Exception e) {
            L.p("geYoutubeListByChannelIDD 에러 : " + e);
        }


        return null;
    }

    /**
     * Banner elements come from the items array; non-object elements are skipped. Returns null.
     */
    public static Object getInterstitialBannerList(ArrayList<InterstitialBannerDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("items");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObj = jArray.optJSONObject(i);
                if (jsonObj != null) {
                    InterstitialBannerDTO dto = InterstitialBannerDTO.parse(jsonObj);
                    arrTemp.add(dto);
                }
            }
        } catch (Exception e) {
            L.p("getInterstitialBannerList 에러 : " + e);
        }
        return null;
    }

    /**
     * Null results from ScrapCollectionDTO.parse are dropped; returns null.
     */
    public static Object getCollectionList(ArrayList<ScrapCollectionDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("CollectionList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                ScrapCollectionDTO dto = ScrapCollectionDTO.parse(json_data);
                if (dto != null)
                    arrTemp.add(dto);
            }
        } catch (Exception e) {
            L.p("ParseHelper.getCollectionList 에러 : " + e);
        }
        return null;
    }

    /**
     * Null results from ScrapItemDTO.parse are dropped; returns null.
     */
    public static Object getItemList(ArrayList<ScrapItemDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            JSONArray jArray = obj.getJSONArray("ItemList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                ScrapItemDTO dto = ScrapItemDTO.parse(json_data);
                if (dto != null)
                    arrTemp.add(dto);
            }
        } catch (Exception e) {
            L.p("ParseHelper.getItemList 에러 : " + e);
        }
        return null;
    }

    /**
     * isNull is true both when noteList is absent and when it is JSON null, so either case appends
     * nothing; otherwise notes are appended in server order. Returns null.
     */
    public static Object getUnpushedNote(ArrayList<NoteDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            if (!obj.isNull("noteList")) {
                JSONArray jArray = obj.getJSONArray("noteList");

                if (Values.IS_DEBUG) {
                    L.p(rawJson);
                }
                for (int i = 0; i < jArray.length(); i++) {
                    arrTemp.add(NoteDTO.parse(jArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            L.p("parsingJson_getNoteList 에러 : " + e);
        }
        return null;

    }

    /**
     * Same parsing as getUnpushedNote, followed by a reversal of the list.
     */
    public static Object getNotes(ArrayList<NoteDTO> arrTemp, String rawJson) {
        try {
            JSONObject obj = new JSONObject(rawJson);
            if (!obj.isNull("noteList")) {
                JSONArray jArray = obj.getJSONArray("noteList");

                if (Values.IS_DEBUG) {
                    L.p(rawJson);
                }
                for (int i = 0; i < jArray.length(); i++) {
                    arrTemp.add(NoteDTO.parse(jArray.getJSONObject(i)));
                }

                // Reverses the caller's entire list, not only the new notes: a list holding [a]
                // plus server notes [b, c] ends as [c, b, a]. A failure during parsing skips the
                // reversal.
                Collections.reverse(arrTemp);
            }
        } catch (Exception e) {
            L.p("parsingJson_getNoteList 에러 : " + e);
        }
        return null;

    }
}
