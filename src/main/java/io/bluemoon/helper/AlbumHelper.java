/*
 * Loads an artist's albums through RequestArrayData's callbacks. OnThreadStart reports whether
 * today's update is already recorded. OnParseData turns the response into AlbumDTOs.
 * OnDownloadSuccess stores them and records the day. OnThreadEnd reads the table back for the
 * listener. The update key is "album_" plus the artist id, such as "album_12", so each artist is
 * tracked on its own.
 */
package io.bluemoon.helper;

import android.content.Context;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.AlbumDTO;
import io.bluemoon.utils.Check;

import java.util.ArrayList;

/**
 * An artist's albums, downloaded at most once a day into the Album table. The listener always gets
 * the table's rows, so their order matches DBHandler.getSectionPositionList.
 */
public class AlbumHelper {

    public interface OnAlbumLoadListener {
        void onLoaded(ArrayList<AlbumDTO> arrAlbum);

        void onFail();
    }

    public static void getAlbumList(Context context, final int artistID, final OnAlbumLoadListener listener) {
        final String updateKey = "album_" + artistID;
        RequestArrayData.get().request(InitUrlHelper.getAlbumList(artistID), new RequestBundle<AlbumDTO>(), false,
                new RequestArrayDataListener<AlbumDTO>() {
                    @Override
                    public boolean OnThreadStart(RequestBundle<AlbumDTO> requestBundle, ArrayList<AlbumDTO> arrTemp) {
                        // True once this artist's key has been recorded for today.
                        return Check.isUpdatedToday(updateKey);
                    }

                    @Override
                    public Object OnParseData(ArrayList<AlbumDTO> arrTemp, String rawJson) {
                        return ParseHelper.getAlbumList(arrTemp, rawJson);
                    }

                    @Override
                    public void OnDownloadSuccess(RequestBundle<AlbumDTO> requestBundle, ArrayList<AlbumDTO> arrTemp, Object additionalDataFromParsing) {
                        DBHandler.getInstance().setAlbumList(arrTemp);
                        // Only a successful download records the day for this key.
                        DBHandler.getInstance().insertUpdateDay(updateKey);
                    }

                    @Override
                    public void OnThreadEnd(RequestBundle<AlbumDTO> requestBundle, int requestResult) {
                        // Read from the table whatever the outcome, so a skipped request also
                        // returns the stored rows.
                        ArrayList<AlbumDTO> arrAlbum = DBHandler.getInstance().getAlbumList(artistID);
                        // A failed download still shows what an earlier day stored.
                        if (arrAlbum.isEmpty() && (requestResult == 2 || requestResult == 3))
                            listener.onFail();
                        else
                            listener.onLoaded(arrAlbum);
                    }
                });
    }
}
