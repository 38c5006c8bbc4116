/*
 * Maps a point value, measured against a maximum, to a gauge drawable resource ID.
 */
package io.bluemoon.helper;

import android.content.Context;

import com.daltator.fandomMainLibrary.R;

public class PointHelper
{
    /**	0 ~ max 사이의 데이터를 0~10단계로 나눈 그래픽 인덱스 얻기				*/
    public static int getPointLevel(Context context, int value, int max)
    {
        // 해당 단계의 그래픽
        int ID;

        int top = (int)(max * 0.9);
        int median = top / 11;
        if(value >= 0 && value < 50)
          ID = R.drawable.ic_point_gauge0;
        else if(value >= 50 && value < 100)
            ID = R.drawable.ic_point_gauge1;
        else if(value >= top)
            ID = R.drawable.ic_point_gauge10;
        else
        {
           // Example: max 1000 gives top 900 and median 81, so a value of 500 yields level 6 and
           // looks up ic_point_gauge6 by name.
           int level = (int)Math.floor(value / median);
           ID = context.getResources().getIdentifier("ic_point_gauge" + level, "drawable", context.getPackageName());
        }
        return ID;
    }
}
