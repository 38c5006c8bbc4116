/*
 * Search tab that lists hashtags matching the keyword. initViews builds the list adapter and a
 * RequestBundle tied to the list, and publishes that bundle as requestBundle for the activity.
 * getData then requests a page of results through the bundle, and the parse callback fills them in
 * through ParseHelper.
 */
package io.bluemoon.activity.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.hashtag.HashTagActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dto.HashTagDTO;

import java.util.ArrayList;

/**
 * Hashtags that hold the keyword, with their post counts; a tap opens the tag's posts.
 */
public class Fm_HashTag extends Fm_SearchBase {
    /**
     * Null until initViews runs; getData returns without a request until then.
     */
    private RequestBundle<HashTagDTO> hashTagBundle;

    public Fm_HashTag() {
        super(R.layout.fm_search_hashtag);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        ListView lvSearch = (ListView) rootView.findViewById(R.id.lvSearch);
        final ArrayAdapter<HashTagDTO> adapter = new ArrayAdapter<HashTagDTO>(getActivity(), R.layout.listitem_search_hashtag) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; new ones are inflated from the row layout.
                View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.listitem_search_hashtag, parent, false);
                HashTagDTO dto = getItem(position);
                ((TextView) v.findViewById(R.id.tvHashTag)).setText("#" + dto.hashTag);
                ((TextView) v.findViewById(R.id.tvPostCount)).setText(String.valueOf(dto.postCount));
                return v;
            }
        };
        lvSearch.setAdapter(adapter);
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped tag's posts, passing the tag without the "#".
                HashTagActivity.startActivity(getRealActivity(), adapter.getItem(position).hashTag);
            }
        });
        hashTagBundle = new RequestBundle<>(getActivity(), lvSearch, adapter);
        // Shared through the base class field so the activity can reset this tab's paging for a
        // new keyword.
        requestBundle = hashTagBundle;
    }

    @Override
    public void getData(String keyword) {
        // A blank keyword sends no request; others are trimmed before the URL is built, so " abc "
        // and "abc" search alike.
        if (hashTagBundle == null || keyword.trim().length() == 0)
            return;
        // The bundle goes both into the URL and into the request, which ties each page of results
        // to the tab's paging state.
        RequestArrayData.get().request(InitUrlHelper.searchHashTag(keyword.trim(), hashTagBundle), hashTagBundle, new RequestArrayDataListener<HashTagDTO>() {
            @Override
            public Object OnParseData(ArrayList<HashTagDTO> arrTemp, String rawJson) {
                return ParseHelper.searchHashTag(rawJson, arrTemp);
            }
        });
    }
}
