/*
 * Loads an artist's list either from the local database or from the network. The database is used
 * when Check.isUpdatedToday passes for "artistInfo" and holds rows; otherwise the network result
 * is written back to DBHandler. Both paths go through onLoaded, which moves the group or 786 entry
 * to the front before calling the listener. A shared instance also holds the current artist ID, a
 * url and a board name. The url and board name are cached in memory and in SharedPreferences under
 * FANDOM_PATH and FANDOM_BOARD_NAME. The request methods fetch them from the server and, by
 * default, save them there.
 */
package io.bluemoon.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.utils.Check;
import io.bluemoon.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistHelper {
    /**
     * Eager single instance returned by getInstance.
     */
    private static final ArtistHelper mInstance = new ArtistHelper();

    /**
     * Static copy of the current artist ID that setArtistID keeps in step with the instance field.
     */
    public static int NOW_ARTIST_ID = 366928;
    /**
     * Bound to the main looper, so cached results found in OnThreadStart reach the listener on the
     * UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Zero until setArtistID is called, and the no-argument request methods send nothing while it
     * is zero.
     */
    private int artistID;

    /**
     * In-memory copies filled lazily from SharedPreferences; a null or empty value makes the next
     * read load the stored value again.
     */
    private String url = null;
    private String boardName = null;

    public interface ArtistUrlCallback {
        void onSuccess(int artistID, String url);
    }

    public interface BoardNameCallback {
        void onSuccess(int artistID, String boardName);
    }

    public interface OnArtistListLoadedListener {
        void OnLoaded(ArrayList<ArtistDTO> arrArtistList);
    }

    private ArtistHelper() {

    }

    public static ArtistHelper getInstance() {
        return mInstance;
    }

    public static void getArtistList(Context context, int artistID, final OnArtistListLoadedListener listener) {
        getArtistList(context, artistID, new RequestBundle<ArtistDTO>(), listener);
    }

    /**
     * OnThreadStart returns true only when it found a non-empty cached list and has already posted
     * it to the listener; otherwise it returns false.
     */
    public static void getArtistList(Context context, final int artistID, RequestBundle<ArtistDTO> requestBundle, final OnArtistListLoadedListener listener) {
        RequestArrayData.get().request(InitUrlHelper.getArtistList_v2(artistID), requestBundle, false, new RequestArrayDataListener<ArtistDTO>() {
            @Override
            public Object OnParseData(ArrayList<ArtistDTO> arrTemp, String json) {
                return ParseHelper.getArtistList_v2(arrTemp, json);
            }

            @Override
            public void OnDownloadSuccess(RequestBundle<ArtistDTO> requestBundle, ArrayList<ArtistDTO> arrTemp, Object additionalDataFromParsing) {
                // Records the same "artistInfo" key that OnThreadStart checks, then clears the
                // stored list and writes the downloaded one.
                DBHandler.getInstance().insertUpdateDay("artistInfo");

                DBHandler.getInstance().clearArtistList();
                DBHandler.getInstance().setArtistList(arrTemp);
                onLoaded(arrTemp, listener);
            }

            @Override
            public boolean OnThreadStart(RequestBundle<ArtistDTO> requestBundle, final ArrayList<ArtistDTO> arrTemp) {
                boolean isUpdateToday = Check.isUpdatedToday("artistInfo");
                if (isUpdateToday){
                    // arrTemp doubles as the result list, so it is emptied before the cached rows
                    // for this artist are added.
                    arrTemp.clear();
                    arrTemp.addAll(DBHandler.getInstance().getArtistList(artistID));
                    // An empty cache still returns false even when the data was marked updated
                    // today.
                    if (arrTemp.size() != 0){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoaded(arrTemp, listener);
                            }
                        });
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Rotates the list so the first entry whose artistID equals its artistPersonalID, or whose
     * tagPresetID is 786, comes first, keeping circular order. For example, [A,B,G,C] with G
     * matching gives pos 2 and becomes [G,C,A,B]. If nothing matches, pos equals the size and the
     * rotation is a full turn, so the order does not change. Lists of zero or one entry pass
     * through as they are.
     */
    private static void onLoaded(ArrayList<ArtistDTO> arrTemp, OnArtistListLoadedListener listener){
        if (arrTemp.size() > 1){
            int pos = 0;
            //그룹이거나 기타인 첫 아티스트가 제일앞으로 오게한다.
            for (ArtistDTO artistDTO : arrTemp){
                if (artistDTO.artistID == artistDTO.artistPersonalID || artistDTO.tagPresetID == 786){
                    break;
                }
                pos++;
            }
            if (pos != 0){
                Collections.rotate(arrTemp, - pos);
            }
        }

        if (listener != null){
            listener.OnLoaded(arrTemp);
        }
    }

    public long getArtistID() {
        return artistID;
    }

    /**
     * Updates both the instance field and the static NOW_ARTIST_ID.
     */
    public void setArtistID(int artistID){
        this.artistID = artistID;

        NOW_ARTIST_ID = artistID;
    }

    /**
     * SharedPreferences is read only while the cached value is null or empty, so a stored empty
     * value is read again on every call.
     */
    public String getArtistUrl(){
        if (url == null || url.isEmpty()){
            url = SharedPreferencesUtil.get("FANDOM_PATH", "");
        }
        return url;
    }

    public void setArtistUrl(String url){
        this.url = url;
    }

    public String getBoardName(){
        if (boardName == null || boardName.isEmpty()){
            boardName = SharedPreferencesUtil.get("FANDOM_BOARD_NAME", "");
        }
        return boardName;
    }

    /**
     * Also writes the url to SharedPreferences under FANDOM_PATH.
     */
    public void setArtistUrl(String url, boolean isSave){
        setArtistUrl(url);
        SharedPreferencesUtil.set("FANDOM_PATH", url);
    }

    public void setArtistBoardName(String boardName){
        this.boardName = boardName;
        SharedPreferencesUtil.set("FANDOM_BOARD_NAME", boardName);
    }

    public boolean hasArtistBoardName(){
        return !getBoardName().isEmpty();
    }

    /**
     * True only when both the url and the board name are non-empty after their lazy loads.
     */
    public boolean isArtistInfoSaved(){
        return !getArtistUrl().isEmpty() && !getBoardName().isEmpty();
    }

    /**
     * Logs and sends nothing while artistID is 0; otherwise it fetches and saves the url for the
     * current artist.
     */
    public void requestArtistUrl() {
        if (artistID == 0){
            Log.e("ArtistUtil", "Artist ID is zero.");
        }
        else{
            requestArtistUrl(artistID);
        }
    }

    public void requestArtistUrl(int artistID) {
        requestArtistUrl(artistID, new ArtistUrlCallback() {
            @Override
            public void onSuccess(int artistID, String url) {
                setArtistUrl(url, true);
            }
        });
    }

    /**
     * A null callback is logged and nothing is sent. The callback runs only when the response JSON
     * has a non-null "url". Malformed JSON is printed and dropped, so no callback fires when the
     * request fails.
     */
    public void requestArtistUrl(final int artistID, final ArtistUrlCallback callback) {
        if (callback == null) {
            Log.e("ArtistUtil", "ArtistUrlCallback is not defined.");
            return;
        }

        RequestData.get().request(InitUrlHelper.searchArtistID(artistID), new RequestDataListener(){
            @Override
            public void OnDownloadComplete(String host, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (!jsonObject.isNull("url")) {
                        callback.onSuccess(artistID, jsonObject.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void requestArtistBoardName() {
        if (artistID == 0){
            Log.e("ArtistUtil", "Artist ID is zero.");
        }
        else{
            requestArtistBoardName(artistID);
        }
    }

    public void requestArtistBoardName(int artistID) {
        requestArtistBoardName(artistID, new BoardNameCallback() {
            @Override
            public void onSuccess(int artistID, String boardName) {
                setArtistBoardName(boardName);
            }
        });
    }

    /**
     * Same flow as the url request, but it reads "bo_id" from the ownboard response.
     */
    public void requestArtistBoardName(final int artistID, final BoardNameCallback callback) {
        if (callback == null) {
            Log.e("ArtistUtil", "BoardNameCallback is not defined.");
            return;
        }

        RequestData.get().request(InitUrlHelper.ownboard(artistID), new RequestDataListener(){
            @Override
            public void OnDownloadComplete(String host, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (!jsonObject.isNull("bo_id")) {
                        callback.onSuccess(artistID, jsonObject.getString("bo_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The caller's listener gets the unparsed response, and nothing is saved here.
     */
    public void requestArtistBoardName(int artistId, RequestDataListener listener){
        RequestData.get().request(InitUrlHelper.ownboard(artistId), listener);
    }
}
