/*
 * Takes the star time text, its minute as a yyyyMMddHHmm number and a member id from the extras,
 * then requests that star time's result from the server. The parser fills a list of rank rows,
 * shown as rank and user name, and returns a map with the participant count and the user's own
 * result. The own-result line is hidden when that entry is absent.
 */
package io.bluemoon.activity.startime;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.StarTimeResultDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ranking of a star time that is over: who posted in its minute, in order, the user's own
 * place and how many took part.
 */
public class StarTimeResultActivity extends FandomBaseActivity {

    /**
     * Created in onCreate before the request starts, and filled from the download callback.
     */
    private ArrayAdapter<String> adapter;

    /**
     * yyyyMMddHHmm is the star time's minute on this device's clock, e.g. 201703250902.
     */
    public static void startActivity(FandomBaseActivity activity, String starTimeText, long yyyyMMddHHmm, int artistPersonalID) {
        // The keys here must match the ones onCreate reads back from the intent extras.
        Bundle args = new Bundle();
        args.putString("starTimeText", starTimeText);
        args.putLong("yyyyMMddHHmm", yyyyMMddHHmm);
        args.putInt("artistPersonalID", artistPersonalID);
        CommonUtil.startActivity(activity, StarTimeResultActivity.class, args);
    }

    public StarTimeResultActivity() {
        super(R.layout.activity_star_time_result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.starTimeResult);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tvStarTime)).setText(extras.getString("starTimeText"));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lvResult)).setAdapter(adapter);

        // The long goes back to its 12-digit text, e.g. 201703250902 becomes "201703250902". It
        // then passes through DateUtil.convertDateTimeToGMT with the same pattern on both sides,
        // so the query keeps the yyyyMMddHHmm form.
        String minute = DateUtil.convertDateTimeToGMT("yyyyMMddHHmm", "yyyyMMddHHmm", String.valueOf(extras.getLong("yyyyMMddHHmm")));
        String url = InitUrlHelper.getServer() + "/v3/startime/getResult.do?artistID=" + getArtistID()
                + "&artistPersonalID=" + extras.getInt("artistPersonalID") + "&yyyyMMddHHmm=" + minute;
        RequestData.get().request(url, new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                ArrayList<StarTimeResultDTO> list = new ArrayList<>();
                HashMap<String, Object> extra = ParseHelper.getStarTimeRseult(list, rawJson);
                // Rows are added in the order the parser returns them.
                for (StarTimeResultDTO dto : list) {
                    adapter.add(getString(R.string.starTimeRankRow, dto.rank, dto.userName));
                }
                ((TextView) findViewById(R.id.tvParticipant)).setText(getString(R.string.starTimeParticipant, (Integer) extra.get("participant")));
                StarTimeResultDTO my = (StarTimeResultDTO) extra.get("myResult");
                TextView tvMyResult = (TextView) findViewById(R.id.tvMyResult);
                // The own-rank line is visible only when the parser put a myResult entry in the
                // map.
                tvMyResult.setVisibility(my == null ? View.GONE : View.VISIBLE);
                if (my != null) tvMyResult.setText(getString(R.string.starTimeMyRank, my.rank));
            }
        });
    }
}
