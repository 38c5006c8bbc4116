/*
 * Shows hashtag search results in a RecyclerView. Creating view holders and binding message rows
 * is handed to the activity's showHelper, while recommendation cards are bound here. Binding also
 * drives paging: binding a row near the end asks the Fm_HashTagBoard fragment to load more.
 * getPreLoadLink gives the base adapter the first image link of each message row for preloading.
 */
package io.bluemoon.activity.hashtag;

import android.support.v7.recyclerview.IViewType;
import android.support.v7.recyclerview.RecyclerArrayPreLoadAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.RecommendFeatureDTO;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 해시태그 검색 검색결과.
 */
public class AdapterHashTagSearchResult extends RecyclerArrayPreLoadAdapter<IViewType> {
    ArrayList<Timer> arrTimer = new ArrayList<Timer>();
    LayoutInflater inflater;
    Fm_HashTagBoard fm;
    private HashTagActivity activity;

    public AdapterHashTagSearchResult(HashTagActivity activity,
                                      Fm_HashTagBoard fm,
                                      RecyclerView recyclerView) {
        super(activity, recyclerView);
        this.inflater = LayoutInflater.from(fm.getActivity());
        this.activity = activity;
        this.fm = fm;
    }

    /**
     * Ids are just adapter positions, so an item's id changes when rows above it are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    	return activity.showHelper.onCreateViewHolder(parent, viewType); 
    }

    @Override
    public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Loads the next page once a row within the last ten is bound, if the fragment's request
        // state allows it. With 50 items, binding position 41 triggers it (40 < 41), but binding
        // position 40 does not.
        if (getItemCount() - 10 < position
                && fm.requestBundle.isCanGetData()) {
            fm.getData();
        }

        IViewType data = getItem(position);
        // Recommendation holders take the item as a RecommendFeatureDTO, and holders of view type
        // 7 or 8 are not bound here. Every other item is cast to MessageDTO, so a non-message item
        // on that path throws ClassCastException.
        if (vh instanceof VH_RecommendFeature)
            ((VH_RecommendFeature)vh).bind((RecommendFeatureDTO) data);

        else if (vh.getItemViewType() != 7
                && vh.getItemViewType() != 8) {
            activity.showHelper.onBindViewHolder(vh, (MessageDTO)data);
        }
    }

    @Override
   	public String getPreLoadLink(int position) {
   		// Returns null for any item that is not a MessageDTO, so that row has no preload link.
   		String preloadLink = null;
   		if (getItem(position) instanceof MessageDTO) {
   			MessageDTO messageDTO = ((MessageDTO) getItem(position));
   			if (messageDTO != null) {
   				preloadLink = messageDTO.getFirstContentImageLink();
   			}
   		}
   		return preloadLink;
   	}
    /**
     * 추천 기능 안내 뷰홀더.
     */
    class VH_RecommendFeature extends RecyclerView.ViewHolder {
        View butNo;
        TextView butYes, tvBody;

        /**
         * With a null dto the views keep whatever an earlier bind set. A Yes tap forwards to the
         * dto's listener. A No tap forwards to the listener and then removes this row from the
         * adapter at its current position.
         */
        public void bind(final RecommendFeatureDTO dto) {
            if (dto != null) {
                tvBody.setText(dto.descText);
                butYes.setText(dto.butYseOfstrID);
                butYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dto.recommendFeatureListener.onYesClick();
                    }
                });
                butNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dto.recommendFeatureListener.onNoClick();
                        AdapterHashTagSearchResult.this.remove(getPosition());
                    }
                });
            }
        }

        protected VH_RecommendFeature() {
            super(null);
        }
    }
}
