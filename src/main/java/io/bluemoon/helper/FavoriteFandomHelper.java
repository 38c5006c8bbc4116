/*
 * Reorders the locally stored, sorted fandom list so that favorites come first and the user's home
 * fandom leads, then hands the result and a favorite count to a callback. Favorites keep the order
 * of DBHandler's favorite list, and the remaining fandoms keep their sorted order.
 */
package io.bluemoon.helper;

import com.daltator.activity.login.MainUserCtrl;

import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.FandomInfoDTO;
import io.bluemoon.db.dto.FavoriteFandomDTO;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteFandomHelper
{
    public static long LAST_FAVORITE_MODIFIED_TIME =0L;
    public static HashMap<Integer, Boolean> mpIsFavorite = new HashMap<Integer, Boolean>();

    /**
     * The callback runs synchronously and only when the sorted list has more than 60 entries; for
     * a null or shorter list it is never called.
     */
    public static void getsortedByoFavoriteFandomList(final OnCommonCompleteListener<ArrayList<FandomInfoDTO>, Integer> onCommonCompleteListener){

        ArrayList<FandomInfoDTO> arrTemp = DBHandler.getInstance().getFandomList_Sorted();
        if(arrTemp != null && arrTemp.size() > 60)
        {
            ArrayList<FandomInfoDTO> newArrTemp = new ArrayList<FandomInfoDTO>();

            ArrayList<FavoriteFandomDTO> ffList = DBHandler.getInstance().getFavoriteFandomList();

            // Marks indexes already moved to the front, so the second loop appends each remaining
            // element once, in its original order.
            boolean[] isFavorite = new boolean[arrTemp.size()];

            // 즐겨찾기 팬덤을 앞에 두고, 나머지를 뒤에 붙임
            for(FavoriteFandomDTO ff : ffList){
                for(int i = 0 ; i < arrTemp.size() ; i++){
                    FandomInfoDTO elem = arrTemp.get(i);
                    // Only the first element with a matching artistID is taken, and favorites with
                    // no match in the list are skipped.
                    if(elem != null && elem.artistID == ff.artistID){
                        newArrTemp.add(elem);
                        isFavorite[i] = true;
                        break;
                    }
                }
            }
            for(int i = 0 ; i < arrTemp.size() ; i++){
                if(isFavorite[i] == false)
                    newArrTemp.add(arrTemp.get(i));
            }

            // 홈 팬덤은 맨 앞으로
            if(MainUserCtrl.getInstance().hasHomeFandom())
            {
                for(FandomInfoDTO fandomInfoDTO : newArrTemp)
                {
                    FandomInfoBaseDTO homeFandom = MainUserCtrl.getInstance().getHomeFandomInfo();
                    if(homeFandom.artistID == fandomInfoDTO.artistID)
                    {
                        // Breaking right after the remove and insert stops the for-each before its
                        // iterator sees the changed list.
                        newArrTemp.remove(fandomInfoDTO);
                        newArrTemp.add(0, fandomInfoDTO);
                        break;
                    }
                }
            }

            // The count passed is the size of the favorite list from the DB, which can be larger
            // than the number of favorites actually found.
            onCommonCompleteListener.OnComplete(newArrTemp, ffList.size());
        }

    }

}
