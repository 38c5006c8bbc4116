/*
 * Turns each server call into one URL string. Every public method passes a path and name/value
 * pairs to url. It prefixes the server, which is read from the system property on each call, and
 * URL-encodes each value. List calls then pass the result through paged, which appends the
 * bundle's paging fields and its extra entries. The static context, set by init, is read only by
 * getStoreLink. countryCode sends the device locale's language code value, and content turns a
 * message's contents into JSON.
 */
package io.bluemoon.common.network;

import android.content.Context;
import android.net.Uri;

import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.CommunicateDTO;
import io.bluemoon.db.dto.LikeUserPageDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.db.dto.ReactionDTO;
import io.bluemoon.db.dto.ScrapItemDTO;
import io.bluemoon.db.dto.TalkDTO;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.db.dto.VoiceCollectionDTO;
import io.bluemoon.db.dto.YoutubeVideoDTO;
import io.bluemoon.helper.EachFandomHelper;
import io.bluemoon.utils.JSonMessageUtil;
import io.bluemoon.utils.LanguageCode;
import io.bluemoon.utils.LocaleUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the API server's request URLs. The server is one setting, the system property
 * "fandom.server" (scheme://host[:port]), so a run or a test can point the app at its own
 * machine. Arguments go as query parameters named after the fields they come from; the user is
 * known from the session that DownloadHtml sends.
 */
public class InitUrlHelper
{
    public static final String SERVER_PROPERTY = "fandom.server";
    /**
     * Used whenever the property is unset, including in a normal app run where nothing sets it.
     */
    public static final String DEFAULT_SERVER = "https://v4.api.example";

    /**
     * Stays null until init is called; getStoreLink then sends an empty packageName instead of
     * failing.
     */
    private static Context context;

    public static void init(Context context)
    {
        // Keeps the reference it is given for as long as the class stays loaded.
        InitUrlHelper.context = context;
    }

    public static String getServer()
    {
        // Read again on every call, so setting the property changes the URLs built afterwards but
        // not ones already built.
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /**
     * Whether both addresses name the same host; the web views send the session only to the
     * hosts of the app's own pages.
     */
    public static boolean isSameHost(String url, String other)
    {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && other != null && host.equalsIgnoreCase(Uri.parse(other).getHost());
    }

    /**
     * path plus name/value pairs as the query; a null value goes as an empty one.
     */
    private static String url(String path, Object... nameValues)
    {
        // Each value goes through String.valueOf, so booleans become "true"/"false" and numbers
        // their decimal form. Names are appended without encoding.
        StringBuilder sb = new StringBuilder(getServer()).append(path);
        // Reads the varargs two at a time. A trailing name with no value is dropped, and no pairs
        // means no '?' at all, as with logout. For example, ("/x", "name", "a b", "isUse", true)
        // gives server + "/x?name=a+b&isUse=true".
        for(int i = 0; i + 1 < nameValues.length; i += 2)
        {
            sb.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=').append(encode(nameValues[i + 1]));
        }
        return sb.toString();
    }

    private static String encode(Object value)
    {
        try
        {
            // URLEncoder turns spaces into '+' and characters such as '&' or '=' into %XX escapes,
            // so a value cannot break the query. UTF-8 must be supported by every Java platform,
            // so the catch below does not fire in practice.
            return value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            return "";
        }
    }

    /**
     * The paging values of a list request, then every value the screen put in the bundle.
     */
    private static String paged(String url, RequestBundle<?> rb)
    {
        // Chooses '&' when url already has a query; each caller passes at least one pair, so that
        // is the usual case. For artistID 7, startPoint 0, displayCount 20 and a null pivot, the
        // result ends "?artistID=7&startPoint=0&displayCount=20&lastTargetID=...&pivot=". Only
        // pivot is encoded among the paging fields.
        StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&')
                .append("startPoint=").append(rb.startPoint)
                .append("&displayCount=").append(rb.displayCount)
                .append("&lastTargetID=").append(rb.lastTargetID)
                .append("&pivot=").append(encode(rb.pivot));
        // Extra entries come after the paging fields, in the map's iteration order, with both key
        // and value encoded. A key equal to a name already in the URL is sent a second time, not
        // replaced.
        for(Map.Entry<Object, Object> e : rb.mpAdditional.entrySet())
        {
            sb.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static int countryCode()
    {
        // Sent under the name countryCode, although the value comes from the language code.
        return LocaleUtil.getLanguageCode().value;
    }

    private static String content(MessageDTO messageDTO)
    {
        // Posts, talks and answers send their contents as one JSON value; the caller's MessageDTO
        // is only read.
        return JSonMessageUtil.toJson(messageDTO.getContents());
    }

    // ---------------------------------------------------------------- account

    public static String autoLogin()
    {
        return url("/v3/user/autoLogin.do", "countryCode", countryCode());
    }

    public static String logout()
    {
        return url("/v3/user/logout.do");
    }

    /**
     * Sign-up when a name is given, else log-in (email and password, or a Facebook/Google token).
     */
    public static String insertUserWith(UserInfoDTO dto)
    {
        // All seven fields are always sent. Any that are null, loginType included, go as empty
        // values. The parameter name fbUsreID is sent as spelled.
        return url("/v3/user/insertUser.do",
                "loginType", dto.loginType == null ? null : dto.loginType.name(),
                "email", dto.email,
                "password", dto.password,
                "name", dto.name,
                "imgUrl", dto.imgUrl,
                "fbUsreID", dto.fbUsreID,
                "fbAccessToken", dto.fbAccessToken,
                "countryCode", countryCode());
    }

    public static String withdrawUser()
    {
        return url("/v3/user/withdraw.do");
    }

    public static String updateUserNickName(String name, boolean isUse)
    {
        return url("/v3/user/updateNickName.do", "name", name, "isUse", isUse);
    }

    public static String getSettingInfo(String lastCheckDate)
    {
        return url("/v3/user/getSettingInfo.do", "lastCheckDate", lastCheckDate, "countryCode", countryCode());
    }

    public static String registerUserGCM(boolean isRegister, String regID)
    {
        return url("/v3/user/registerGCM.do", "isRegister", isRegister, "regID", regID);
    }

    public static String getUserPageInfo(long userID)
    {
        return url("/v3/user/getUserPageInfo.do", "userID", userID);
    }

    public static String updateBio(String bio)
    {
        return url("/v3/user/updateBio.do", "bio", bio);
    }

    // ---------------------------------------------------------------- app

    public static String getDependServerValues()
    {
        return url("/v3/app/getDependServerValues.do");
    }

    public static String getStoreLink()
    {
        // Identifies the installed app by its package name so the server can pick its store link.
        return url("/v3/app/getStoreLink.do", "packageName", context == null ? null : context.getPackageName());
    }

    // ---------------------------------------------------------------- artist

    public static String getArtistList_v2(int artistID)
    {
        return url("/v3/artist/getArtistList.do", "artistID", artistID, "countryCode", countryCode());
    }

    public static String searchArtistID(int artistID)
    {
        return url("/v3/artist/searchArtistID.do", "artistID", artistID);
    }

    public static String ownboard(int artistID)
    {
        return url("/v3/artist/ownboard.do", "artistID", artistID);
    }

    public static String getArtistImgaes(int artistID, int tagPresetID, long lastTargetID)
    {
        return url("/v3/artist/getArtistImages.do", "artistID", artistID, "tagPresetID", tagPresetID,
                "lastTargetID", lastTargetID);
    }

    // ---------------------------------------------------------------- posts and comments

    public static String getMessageList(int artistID, RequestBundle<?> rb, LanguageCode languageCode)
    {
        // Uses the language code the caller passes, not the device's, unlike the methods that call
        // countryCode.
        return paged(url("/v3/message/getMessageList.do", "artistID", artistID, "countryCode", languageCode.value), rb);
    }

    public static String getMessage(long messageID)
    {
        return url("/v3/message/getMessage.do", "messageID", messageID);
    }

    public static String insertMessage(MessageDTO dto, LanguageCode languageCode, int isStreaming)
    {
        return url("/v3/message/insertMessage.do", "artistID", dto.artistID, "countryCode", languageCode.value,
                "messageType", dto.messageType, "isStreaming", isStreaming, "content", content(dto));
    }

    public static String updateMessage(MessageDTO dto)
    {
        return url("/v3/message/updateMessage.do", "messageID", dto.messageID, "content", content(dto));
    }

    public static String getCommentList(int artistID, CommentDTO.MessageType messageType, int parentIndex, RequestBundle<?> rb)
    {
        // messageType must not be null, since its value field is read.
        return paged(url("/v3/comment/getCommentList.do", "artistID", artistID, "messageType", messageType.value,
                "parentIndex", parentIndex), rb);
    }

    public static String getLikeUserList(LikeUserPageDTO dto)
    {
        // category must not be null, since its name() is called. Paging goes here as plain
        // parameters from the DTO, not through paged.
        return url("/v3/message/getLikeUserList.do", "category", dto.category.name(), "index", dto.index,
                "startPoint", dto.startPoint, "displayCount", dto.displayCount);
    }

    // ---------------------------------------------------------------- talk

    public static String insertTalk(MessageDTO dto, String title, boolean anonymous, TalkDTO.TalkCategory talkCategory)
    {
        // A null talkCategory is sent as an empty value. The talk text goes as JSON, while title
        // is sent separately.
        return url("/v3/talk/insertTalk.do", "artistID", dto.artistID, "title", title, "anonymous", anonymous,
                "talkCategory", talkCategory == null ? null : talkCategory.name(), "content", content(dto));
    }

    public static String updateTalk(MessageDTO dto, String title)
    {
        // The DTO's messageID field carries the talk's id here.
        return url("/v3/talk/updateTalk.do", "talkID", dto.messageID, "title", title, "content", content(dto));
    }

    // ---------------------------------------------------------------- schedule answers

    public static String addScheduleAnswer(MessageDTO dto, int artistID, long qID, long pageID)
    {
        return url("/v3/schedule/addAnswer.do", "artistID", artistID, "qID", qID, "pageID", pageID,
                "content", content(dto));
    }

    public static String updateScheduleAnswer(MessageDTO dto, int artistID, long aID)
    {
        return url("/v3/schedule/updateAnswer.do", "artistID", artistID, "aID", aID, "content", content(dto));
    }

    // ---------------------------------------------------------------- notes

    public static String getNotes(int startPoint, long partnerID)
    {
        return url("/v3/note/getNotes.do", "startPoint", startPoint, "partnerID", partnerID);
    }

    public static String sendNote(NoteDTO dto)
    {
        // The note's content is sent as plain text, not through content().
        return url("/v3/note/sendNote.do", "artistID", dto.artistID, "receiverDBID", dto.receiverDBID,
                "content", dto.content);
    }

    // ---------------------------------------------------------------- live chat

    public static String getCommunicateList(int artistID, String countryCode, String firstTime)
    {
        return url("/v3/communicate/getList.do", "artistID", artistID, "countryCode", countryCode,
                "firstTime", firstTime);
    }

    public static String communicate(int artistID, String countryCode, CommunicateDTO dto)
    {
        // The DTO's communicateID goes out as tempCommunicateID.
        return url("/v3/communicate/send.do", "artistID", artistID, "countryCode", countryCode,
                "content", dto.content, "tempCommunicateID", dto.communicateID);
    }

    public static String registerToCommunicate(int artistID, String countryCode, boolean isRegister, String regID)
    {
        return url("/v3/communicate/register.do", "artistID", artistID, "countryCode", countryCode,
                "isRegister", isRegister, "regID", regID);
    }

    // ---------------------------------------------------------------- content

    public static String getSongList(String albumID)
    {
        return url("/v3/album/getSongList.do", "albumID", albumID);
    }

    /**
     * Lock screen comments after the newest one already stored.
     */
    public static String getLsStarComment(Context context)
    {
        // Uses the context parameter, not the static field. The last index already stored in the
        // local database is sent so the server returns only newer comments.
        return url("/v3/lockscreen/getStarComment.do",
                "artistID", EachFandomHelper.getFandomInfoBaseDTO(context).artistID,
                "lastIndex", DBHandler.getInstance().getLastStarCommentIndex());
    }

    /**
     * Video search, in the shape of the video site's data API (search, then the videos' details).
     */
    public static String getYoutubeListByKeywordSearch(int maxResults, String q, String pageToken)
    {
        // Lives under the same configured server. A null pageToken is sent as an empty value,
        // which is what a first page passes.
        return url("/youtube/v3/search", "part", "snippet", "type", "video", "maxResults", maxResults, "q", q,
                "pageToken", pageToken);
    }

    public static String getYoutubeVideos(ArrayList<YoutubeVideoDTO> videos)
    {
        StringBuilder ids = new StringBuilder();
        for(YoutubeVideoDTO dto : videos)
        {
            // Joins the links with commas, which encode() later turns into %2C. For example, links
            // "abc" and "def" give "id=abc%2Cdef", and an empty list gives "id=".
            ids.append(ids.length() == 0 ? "" : ",").append(dto.youtubeLink);
        }
        return url("/youtube/v3/videos", "part", "contentDetails", "id", ids);
    }

    // ---------------------------------------------------------------- interstitial banner

    public static String getInterstitialBanner(int artistID)
    {
        return url("/v3/banner/getInterstitialBanner.do", "artistID", artistID, "countryCode", countryCode());
    }

    /**
     * type 0 = shown, 1 = clicked.
     */
    public static String interstitalADLog(int bannerID, int type, int userID, int artistID)
    {
        return url("/v3/banner/log.do", "bannerID", bannerID, "type", type, "userID", userID, "artistID", artistID);
    }

    public static String increaseCount(int count, int bannerID)
    {
        return url("/v3/banner/increaseCount.do", "count", count, "bannerID", bannerID);
    }

    // ---------------------------------------------------------------- voice collection

    public static String insertVoiceCollectionItem(VoiceCollectionDTO dto)
    {
        // All six fields are sent even when null, as empty values.
        return url("/v3/voice/insert.do", "artistID", dto.artistID, "userID", dto.userID, "content", dto.content,
                "audioLink", dto.audioLink, "hashCode", dto.hashCode, "ePending", dto.ePending);
    }

    public static String updateVoiceCollectionItem(VoiceCollectionDTO dto)
    {
        return url("/v3/voice/update.do", "voiceCollectionID", dto.voiceCollectionID, "content", dto.content);
    }

    public static String deleteVoiceCollectionItem(VoiceCollectionDTO dto)
    {
        return url("/v3/voice/delete.do", "voiceCollectionID", dto.voiceCollectionID);
    }

    public static String categorizeArtistAndVoiceGetItem(int voiceCollectionID, String tagPresetIDList, int artistID, boolean fromMessage)
    {
        // tagPresetIDList goes as one string and is encoded like any other value.
        return url("/v3/voice/categorize.do", "voiceCollectionID", voiceCollectionID,
                "tagPresetIDList", tagPresetIDList, "artistID", artistID, "fromMessage", fromMessage);
    }

    // ---------------------------------------------------------------- upload

    /**
     * "result" is "none", or the URL of the same image uploaded before.
     */
    public static String getDuplicateUploadImgaeUrl(long fileSize, String hashcode)
    {
        return url("/v3/idol/getDuplicateImage.do", "fileSize", fileSize, "hashcode", hashcode);
    }

    // ---------------------------------------------------------------- comments, reactions, reports, follows

    /**
     * content is the JSON array of the comment's contents.
     */
    public static String insertComment(int artistID, CommentDTO.MessageType messageType, long parentID, String content)
    {
        // content arrives already as a JSON string and is only URL-encoded here.
        return url("/v3/comment/insertComment.do", "artistID", artistID, "messageType", messageType.value,
                "parentID", parentID, "content", content);
    }

    /**
     * "result" is "success", or "RectDelete" when a like that was given is taken back.
     */
    public static String insertReaction(ReactionDTO dto)
    {
        // Every field of the reaction, including the target's user, goes as a separate parameter.
        return url("/v3/reaction/insertReaction.do", "artistID", dto.artistID, "reactionTarget", dto.reactionTarget,
                "reactionType", dto.reactionType, "targetID", dto.targetID, "targetUserID", dto.targetUserID);
    }

    public static String insertReport(int artistID, int reportTarget, int reportType, long targetID, long targetUserID)
    {
        return url("/v3/report/insertReport.do", "artistID", artistID, "reportTarget", reportTarget,
                "reportType", reportType, "targetID", targetID, "targetUserID", targetUserID);
    }

    /**
     * "result" is the new status by name, "FOLLOW" or "UNFOLLOW".
     */
    public static String follow(long targetUserID, int followStatus)
    {
        return url("/v3/user/follow.do", "targetUserID", targetUserID, "followStatus", followStatus);
    }

    public static String getAlbumList(int artistID)
    {
        return url("/v3/album/getAlbumList.do", "artistID", artistID);
    }

    /**
     * {"schedule": {...}}; "result" says "deleted" for a page that is gone.
     */
    public static String getSchedule(int pageIndex)
    {
        return url("/v3/schedule/getSchedule.do", "pageIndex", pageIndex, "countryCode", countryCode());
    }

    /**
     * {"result", "scheduleList": [{day, category}], "numScheduleImageList": [{day, n}]} of one
     * month (1-12).
     */
    public static String getMonthlySchedule(int artistID, int year, int month)
    {
        return url("/v3/schedule/getMonthlySchedule.do", "artistID", artistID, "year", year, "month", month,
                "countryCode", countryCode());
    }

    /**
     * type 1 = shown, 2 = clicked; a "normal" timeline ad.
     */
    public static String nativeAdLog(String itemKey, int type, int artistID, long userID)
    {
        return url("/v3/ad/nativeAdLog.do", "itemKey", itemKey, "type", type, "artistID", artistID, "userID", userID);
    }

    /**
     * type 1 = shown, 2 = clicked; an ad of /api/getNativeAd.php.
     */
    public static String houseNativeAdLog(String deviceID, long userID, int adID, int artistID, int type)
    {
        return url("/api/nativeAdLog.php", "deviceID", deviceID, "userID", userID, "adID", adID, "artistID", artistID,
                "type", type);
    }

    // ---------------------------------------------------------------- talk, search, collections, image categorization

    public static String getTalkList(int artistID, RequestBundle<?> rb)
    {
        // Yields ".../getTalkList.do?artistID=..." followed by the paging fields that paged adds.
        return paged(url("/v3/talk/getTalkList.do", "artistID", artistID), rb);
    }

    public static String getTalk(long talkID)
    {
        return url("/v3/talk/getTalk.do", "talkID", talkID);
    }

    public static String searchUser(String name, RequestBundle<?> rb)
    {
        return paged(url("/v3/user/searchUser.do", "name", name), rb);
    }

    public static String searchHashTag(String hashTag, RequestBundle<?> rb)
    {
        return paged(url("/v3/hashtag/search.do", "hashTag", hashTag), rb);
    }

    public static String getHashTagPostList(String hashTag, RequestBundle<?> rb)
    {
        return paged(url("/v3/hashtag/getPostList.do", "hashTag", hashTag), rb);
    }

    public static String getCollectionList(long userID)
    {
        return url("/v3/scrap/getCollectionList.do", "userID", userID);
    }

    /**
     * Images no member is named for yet, older than lastTargetID.
     */
    public static String getUnCategorizedArtistImgaes(int artistID, RequestBundle<?> rb)
    {
        return paged(url("/v3/artist/getUnCategorizedImages.do", "artistID", artistID), rb);
    }

    /**
     * tagPresetIDList like "3,7,"; the reply holds the image's "tagPresetIDList" as stored.
     */
    public static String categorizeArtistImage(int artistID, int imageID, String tagPresetIDList)
    {
        return url("/v3/artist/categorizeImage.do", "artistID", artistID, "imageID", imageID, "tagPresetIDList", tagPresetIDList);
    }

    public static String deleteMessage(long messageID)
    {
        return url("/v3/message/deleteMessage.do", "messageID", messageID);
    }

    public static String deleteComment(CommentDTO dto)
    {
        return url("/v3/comment/deleteComment.do", "commentID", dto.commentID, "messageType", dto.messageType,
                "parentID", dto.parentID);
    }

    public static String deleteTalk(long talkID)
    {
        return url("/v3/talk/deleteTalk.do", "talkID", talkID);
    }

    /**
     * {"noticeList": [NoticeDTO...]}: the notices of the given type (1 = full-screen at start) for
     * the artist and language.
     */
    public static String getInterstitialNotice(int artistID, int type)
    {
        return url("/v3/notice/getInterstitialNotice.do", "artistID", artistID, "type", type,
                "countryCode", countryCode());
    }

    // ---------------------------------------------------------------- fandom list, notices, voice list, scrap, password

    /**
     * {"fandomList": [...]}: every fandom app.
     */
    public static String getFandomList()
    {
        return url("/v3/app/getFandomList.do", "countryCode", countryCode());
    }

    /**
     * {"noticeList": [NoticeDTO...]}, newest first.
     */
    public static String getNoticeList(int artistID, RequestBundle<?> rb)
    {
        return paged(url("/v3/notice/getNoticeList.do", "artistID", artistID, "countryCode", countryCode()), rb);
    }

    /**
     * {"VoiceCollectionList": [...]}, newest first; tagPresetID 0 = every member.
     */
    public static String getVoiceCollectionList(int artistID, int tagPresetID, RequestBundle<?> rb)
    {
        // The member filter goes before the paging fields.
        return paged(url("/v3/voice/getList.do", "artistID", artistID, "tagPresetID", tagPresetID), rb);
    }

    /**
     * "collectionID" of the new collection of the user.
     */
    public static String insertScrapCollection(String name)
    {
        return url("/v3/scrap/insertCollection.do", "name", name);
    }

    /**
     * {"ItemList": [...]}, the collection's posts and images, newest first.
     */
    public static String getScrapItemList(long collectionID)
    {
        return url("/v3/scrap/getItemList.do", "collectionID", collectionID);
    }

    /**
     * "result" success, or duplicate when the collection holds the item already.
     */
    public static String insertScrapItem(long collectionID, ScrapItemDTO dto)
    {
        // The item's image URL and text are sent along with its type and target id.
        return url("/v3/scrap/insertItem.do", "collectionID", collectionID, "itemType", dto.itemType, "targetID", dto.targetID,
                "imgUrl", dto.imgUrl, "text", dto.text);
    }

    /**
     * "result" success, or fail_password when the current password is wrong.
     */
    public static String updatePassword(String password, String newPassword)
    {
        // Both passwords are URL-encoded like any other value, so symbols in them reach the server
        // intact.
        return url("/v3/user/updatePassword.do", "password", password, "newPassword", newPassword);
    }
}
