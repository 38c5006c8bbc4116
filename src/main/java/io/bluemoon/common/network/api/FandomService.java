/*
 * Declares Retrofit endpoint interfaces for the fandom server, grouped into point and mission
 * calls, native ad lookup and user-page queries. Each method only describes a request and returns
 * a Call that the caller must execute. Parameters become query-string values on GET requests or
 * form fields on FormUrlEncoded POSTs, and every path starts with a slash, so Retrofit resolves it
 * from the host of the base URL.
 */
package io.bluemoon.common.network.api;

import com.google.gson.JsonElement;

import io.bluemoon.common.network.ResultDataModel;
import io.bluemoon.common.network.ResultListModel;
import io.bluemoon.db.dto.AttendanceDTO;
import io.bluemoon.db.dto.FollowDTO;
import io.bluemoon.db.dto.MissionDTO;
import io.bluemoon.db.dto.PointHistoryDTO;
import io.bluemoon.db.dto.UserFanficDTO;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class FandomService {

    public interface PointInterface {

        /**
         * The same path is read by this GET and written by setDailyVisit's POST, and both return
         * the attendance result.
         */
        @GET("/api/point.dailyVisit.php")
        Call<ResultDataModel<AttendanceDTO>> getDailyVisit();

        @GET("/api/point.mission.php")
        Call<ResultDataModel<MissionDTO>> getMissionList();

        @GET("/api/point.history.php")
        Call<ResultDataModel<PointHistoryDTO>> getPointHistory();

        @GET("/api/point.user.php")
        Call<ResultDataModel<PointHistoryDTO>> getUserPoint(@Query("userID") int userID);

        /**
         * FormUrlEncoded sends missionIdx as the form field named type; the raw ResultDataModel
         * carries no typed payload.
         */
        @FormUrlEncoded
        @POST("/api/point.mission.php")
        Call<ResultDataModel> missionComplete(@Field("type") int missionIdx);

        /**
         * This POST has no FormUrlEncoded and no parameters, so it is sent without a form body.
         */
        @POST("/api/point.dailyVisit.php")
        Call<ResultDataModel<AttendanceDTO>> setDailyVisit();

        /**
         * 스트리밍 페이지 오픈 확인
         */
        @FormUrlEncoded
        @POST("/api/point.mission.streaming.php")
        Call<ResultDataModel> streamingComplete(@Field("messageID") long messageID);
    }

    public interface AdInterface {

        @GET("/api/getNativeAd.php")
        Call<JsonElement> getNativeAd(@Query("artistID")long artistID,
                                   @Query("countryCode") int countryCode);
    }

    public interface UserPageInterface {

        /**
         * Both follow lists use one endpoint: followers pass the id as targetUserID, followings as
         * userID; startLimit is sent as displayCount.
         */
        @GET("/v3/user/getFollowList.do")
        Call<ResultListModel<FollowDTO>> getFollowerList(@Query("targetUserID") long targetUserID
                , @Query("displayCount") int startLimit, @Query("myUserID") long myID);

        @GET("/v3/user/getFollowList.do")
        Call<ResultListModel<FollowDTO>> getFollowingList(@Query("userID") long userID
                , @Query("displayCount") int startLimit, @Query("myUserID") long myID);

        @GET("/api/recentStreaming.php")
        Call<JsonElement> getRecentStreaming(@Query("userID") long userID);

        /**
         * The query key here is lowercase userid, unlike the userID key used by the other calls.
         */
        @GET("/api/fanfic.user.php")
        Call<UserFanficDTO> getUserFanfic(@Query("userid") long userID);
    }
}
