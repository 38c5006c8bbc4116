/*
 * Binds a board timeline that mixes star-time headers, a recommendation card, three kinds of
 * native ad and ordinary messages, choosing the holder from the view type code. Each star-time
 * header runs its own one-second Timer. The timers are registered in arrTimer so clearStarTimer
 * can cancel them all at once. Each tick computes the seconds since the start on the timer thread
 * and posts the view update to the fragment's handler. Binding a row within ten of the end asks
 * the fragment for more data, and getPreLoadLink offers message images for preloading.
 */
package io.bluemoon.activity.eachStar;

import android.support.v4.util.Pair;
import android.support.v7.recyclerview.IViewType;
import android.support.v7.recyclerview.RecyclerArrayPreLoadAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.startime.Fm_Dlg_StarTime;
import io.bluemoon.activity.startime.StarTimeResultActivity;
import io.bluemoon.activity.write.AddMessageActivity;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.RecommendFeatureDTO;
import io.bluemoon.db.dto.StarTimeDTO;
import io.bluemoon.helper.CaulyHelper;
import io.bluemoon.helper.FBNativeAdHelper;
import io.bluemoon.helper.IMNativeAdHelper;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.ImageUtil;
import io.bluemoon.utils.L;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class AdapterCurrStarEachBoard extends RecyclerArrayPreLoadAdapter<IViewType>{
	LayoutInflater inflater;
    private EachStarActivity activity;
	Fm_EachStarBoard fm;

	public AdapterCurrStarEachBoard(EachStarActivity activity, final Fm_EachStarBoard fm, RecyclerView recyclerView) {
		super(activity, recyclerView);
		this.inflater = LayoutInflater.from(fm.getActivity());
        this.activity  = activity;
		this.fm = fm;
	}

	@Override
	public long getItemId(int position)
	{
		// The position itself is the ID, so an item's ID changes when rows are inserted or removed
		// ahead of it.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder;
		// Codes 21 and 22 are built here and 4, 5 and 7 go to the ad helpers. Every other code is
		// handed to the activity's showHelper, which also binds it in onBindBodyViewHolder.
		if(viewType == 21){ // star time
			View vStarTimeRoot = activity.getLayoutInflater().inflate(R.layout.layout_star_time, fm.lvMessage, false);
			holder = new VH_StarTime(vStarTimeRoot);

		} else if(viewType == 22){ // recommended feature
			View vRecommendFeatureRoot = activity.getLayoutInflater().inflate(R.layout.listitem_recommend_in_timeline, fm.lvMessage, false);
			holder = new VH_RecommendFeature(vRecommendFeatureRoot);

		} else {
			if(viewType == 4){ // Facebook native ad
				holder = FBNativeAdHelper.VH_FBAd.create(activity, R.layout.listitem_native_ad_in_timeline, fm.lvMessage);
			} else if(viewType == 5){ // InMobi native ad
				holder = IMNativeAdHelper.getAdViewHolder(activity, R.layout.listitem_native_ad_in_timeline, fm.lvMessage);
			} else if(viewType == 7){ // Cauly native ad
				holder = CaulyHelper.getAdViewHolder(activity, R.layout.listitem_native_ad_in_timeline_cauly, fm.lvMessage);
			} else {
				holder = activity.showHelper.onCreateViewHolder(parent, viewType);
			}
		}
		return holder;
	}

	/**
	 * Holds every Timer started by this adapter's VH_StarTime holders. stopClock removes its own
	 * timer, and clearStarTimer cancels and forgets them all.
	 */
	ArrayList<Timer> arrTimer = new ArrayList<Timer>();
	public void clearStarTimer()
	{
		// Any exception while cancelling is only logged, and in that case the list is not cleared.
		try{
			Iterator<Timer> iterator = arrTimer.iterator();
			while (iterator.hasNext()){
				Timer timer = iterator.next();
                if (timer != null){
                    timer.cancel();
                    timer.purge();
                }
			}
			arrTimer.clear();
		}catch (Exception e){
			L.p("clearStarTime : " + e);
		}
	}

	/**
	 * 실시간 별타이머
	 */
	class VH_StarTime extends RecyclerView.ViewHolder{
		
		/**
		 * Modes follow gap, the rounded seconds since the start: below 0 waits, 0 to 59 is in
		 * time, 60 to 119 is over time, and 120 or more removes the header.
		 */
		final int MODE_REMOVED = -1;
		final int MODE_WAIT = 0;
		final int MODE_IN_TIME = 1;
		final int MODE_OVER_TIME = 2;
		int SHOW_TIME = 60;
		/**
		 * Computed once from SHOW_TIME when the holder is built, so changing SHOW_TIME later does
		 * not move it.
		 */
		int hideTime = SHOW_TIME + 60;
		
		Timer timer;
		int lastArtistPesonalID = 0;
		boolean isRun = false;
		/**
		 * Starts at MODE_REMOVED so the first tick always applies its mode's layout.
		 */
		int lastMode = MODE_REMOVED; 
		String starTimeText;

		View butStarTimePrepareRoot;
		ImageView ivStar;
		TextView tvStarTimeText;
		TextView tvTime;
		View butShowResult;
		
		View butInStarTime;
		ImageView ivInStarTimeStar;
		TextView tvInStarTimeTimeHourMin;
		TextView tvInStarTimeTimeHourSec;

		public VH_StarTime(View v) {
			super(v);
			butStarTimePrepareRoot = v.findViewById(R.id.butStarTimePrepareRoot);
			ivStar = (ImageView) v.findViewById(R.id.ivStar);
			tvStarTimeText = (TextView) v.findViewById(R.id.tvStarTimeText);
			tvTime = (TextView) v.findViewById(R.id.tvTime);
			butShowResult = v.findViewById(R.id.butShowResult);
			
			butInStarTime = v.findViewById(R.id.butInStarTime);
			ivInStarTimeStar = (ImageView) v.findViewById(R.id.ivInStarTimeStar);
			tvInStarTimeTimeHourMin = (TextView) v.findViewById(R.id.tvInStarTimeTimeHourMin);
			tvInStarTimeTimeHourSec= (TextView) v.findViewById(R.id.tvInStarTimeTimeHourSec);
			
			butInStarTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddMessageActivity.startActivityForResult(activity);
				}
			});
		}
		
		public void bind(final StarTimeDTO starTimeDTO) {

			
			GlideHelper.displayStar(activity, starTimeDTO.tagPresetID, ImageUtil.IMAGE_SIZE._200x200, ivStar);
			starTimeText = starTimeDTO.starTimeText;

			startClock(starTimeDTO);
		}
		
		/**
		 * A rebind with the same artistPersonalID as the recorded one keeps the running timer, so
		 * the clock is not restarted each time the header is rebound. Any other ID stops the old
		 * timer before a new one starts.
		 */
		void startClock(final StarTimeDTO starTimeDTO)
		{
			if(isRun){
				boolean isSameView = lastArtistPesonalID == starTimeDTO.artistPersonalID;
				if(isSameView){
					return;
				}else{
					stopClock();
					lastArtistPesonalID = starTimeDTO.artistPersonalID;
				}
			}
			
			isRun = true;
			try{
				// A daemon timer, so its thread does not keep the process alive. It is added to
				// arrTimer before scheduling so clearStarTimer can reach it.
				timer = new Timer(true);
				arrTimer.add(timer);
				timer.schedule(new TimerTask() {
					@Override
					public void run()
					{
						// serverTimeOffset shifts the device clock toward server time before the
						// comparison with the start.
						long nowTime = System.currentTimeMillis() + starTimeDTO.serverTimeOffset;
						long startTime = starTimeDTO.getTimeInMillis();
						
						float ti = (nowTime - startTime) / 1000f;
						
						// Examples: 30.4 s before the start gives -30 and MODE_WAIT, 45 s after
						// gives 45 and MODE_IN_TIME, and 120 s after gives MODE_REMOVED.
						final int gap = Math.round(ti);
						// Views are touched only inside the posted Runnable, never on the timer
						// thread.
						fm.getHandler().post(new Runnable() {
							
							@Override
							public void run()
							{
								int currMode = getModeAndBaseSet(gap, starTimeDTO);
								
								if(currMode == MODE_WAIT)
								{
									// The wait text gets the absolute gap, so a gap of -30 is
									// passed as 30.
									String strTime = DateUtil.convertSecToMinSecAgo(activity, Math.abs(gap));
									String starTime = activity.getString(R.string.afterWhileStarTime_Html, starTimeText, strTime);
									
									tvStarTimeText.setText(Html.fromHtml(starTime));
								}
								else if(currMode == MODE_IN_TIME)
								{
									String minStr = StringUtil.markToZeroForTime (starTimeDTO.getMin());
									// While in time the gap is below 60, so it serves directly as
									// the seconds field.
									String secStr = StringUtil.markToZeroForTime (gap);
									tvInStarTimeTimeHourMin.setText(starTimeDTO.getHourToPrint() + ":" + minStr);
									tvInStarTimeTimeHourSec.setText(secStr);
								}
								else if(currMode == MODE_OVER_TIME){
									// nothing to update while the result is shown
								}else{
									// Reached only for MODE_REMOVED: the clock stops and the
									// header is dropped.
									stopAndRemoveStarTime(starTimeDTO);
								}
							}
						});
					}
				
				}, 0, 1000);
			}catch (IllegalArgumentException iae)
			{
				// Timer.schedule throws IllegalArgumentException for a negative delay or a
				// non-positive period, and IllegalStateException when the timer is already
				// cancelled; either one is only logged.
				L.p("offset이 - 일경우 : " + iae);
			}catch (IllegalStateException ise)
			{
				L.p("타이머가 이미 캔슬된 경우 : " + ise);
			}
		}
		
		/**
		 * Returns the mode for gap. Only when the mode differs from lastMode does it switch
		 * visibility and click targets, so per-second ticks update just the text views.
		 */
		int getModeAndBaseSet(int gap, final StarTimeDTO starTimeDTO)
		{
			int currMode;
			if (gap < 0){
				currMode = MODE_WAIT;
			}else if (gap >= 0 && gap < SHOW_TIME){
				currMode = MODE_IN_TIME;
			}else if (gap < hideTime){
				currMode = MODE_OVER_TIME;
			}else{
				currMode = MODE_REMOVED;
			}
			
			if (currMode != lastMode){
				lastMode = currMode;
				
				if (currMode == MODE_WAIT){
					butStarTimePrepareRoot.setVisibility(View.VISIBLE);
					butInStarTime.setVisibility(View.GONE);
					tvTime.setVisibility(View.GONE);
					butShowResult.setVisibility(View.GONE);
					
					// While waiting, a tap opens the star-time dialog; in over time the same view
					// opens the results screen instead.
					butStarTimePrepareRoot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Fm_Dlg_StarTime dlg = Fm_Dlg_StarTime.newInstance(activity, starTimeDTO);
							dlg.show(activity.getSupportFragmentManager(), "starTime");
						}
					});
					
				}else if (currMode == MODE_IN_TIME){
					butStarTimePrepareRoot.setVisibility(View.GONE);
					butInStarTime.setVisibility(View.VISIBLE);
					tvTime.setVisibility(View.GONE);
					
					GlideHelper.displayStar(activity, starTimeDTO.tagPresetID, ImageUtil.IMAGE_SIZE._800x500, ivInStarTimeStar);
					
				}else if (currMode == MODE_OVER_TIME){
					butStarTimePrepareRoot.setVisibility(View.VISIBLE);
					butInStarTime.setVisibility(View.GONE);
					tvTime.setVisibility(View.VISIBLE);
					butShowResult.setVisibility(View.VISIBLE);
					
					tvStarTimeText.setText(starTimeText);
					tvTime.setText(Html.fromHtml(activity.getString(R.string.starTimeEnd_Html)));
					
					butStarTimePrepareRoot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StarTimeResultActivity.startActivity(activity, starTimeDTO.starTimeText, starTimeDTO.getYyyyMMddHHmm(), starTimeDTO.artistPersonalID);
						}
					});
					
				}
			}
			
			return currMode;
		}
		
		/**
		 * Resets all clock state, including lastMode, so a later startClock starts a fresh timer
		 * and re-applies its layout.
		 */
		void stopClock(){
			if(timer != null){
				arrTimer.remove(timer);
				timer.cancel();
				timer.purge();
				timer = null;
			}
			isRun = false;
			lastArtistPesonalID = 0;
			lastMode = MODE_REMOVED; 
		}
		
		public void stopAndRemoveStarTime(final StarTimeDTO starTimeDTO)
		{
			stopClock();
			// Asks the adapter to drop the header that holds this DTO through removeHeaderByItem.
			removeHeaderByItem(starTimeDTO);
		}
	}
	
	class VH_RecommendFeature extends RecyclerView.ViewHolder{
		
		TextView tvBody;
		TextView butYes;
		View butNo;

		public VH_RecommendFeature(View v) {
			super(v);
			tvBody = (TextView) v.findViewById(R.id.tvBody);
			butYes = (TextView) v.findViewById(R.id.butYes);
			butNo = v.findViewById(R.id.butNo);
		}
		
		public void bind(final RecommendFeatureDTO dto) {
			
			// A null dto leaves the views and listeners from the holder's previous binding
			// untouched.
			if(dto != null){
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
						// getPosition is read at click time, so the card is removed from wherever
						// it sits at that moment.
						AdapterCurrStarEachBoard.this.remove(getPosition());
					}
				});
			}
			
		}
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder h, int position)
	{
		// Only star-time headers are bound; other header holders or payloads are left as they are.
		Pair<Integer, Object> item = arrHeader.get(position);
		if (h instanceof VH_StarTime) {
			if(item.second instanceof StarTimeDTO) {
				((VH_StarTime)h).bind((StarTimeDTO) item.second);
			}
		}
	}
	
	@Override
    public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position)
    {
		// Paging trigger, which fires only when requestBundle allows it. With 50 items, binding
		// position 41 fetches more (40 < 41), but position 40 does not.
		if(getItemCount() - 10 < position && fm.requestBundle.isCanGetData()){
			fm.getData(false);
		}
		IViewType iViewType = getItem(position);

		// Each cast assumes the item at this position is the DTO that matches the holder's type.
		if(vh instanceof VH_RecommendFeature){ 
			((VH_RecommendFeature) vh).bind((RecommendFeatureDTO) iViewType);
		}else if(vh.getItemViewType() == 4){
			((FBNativeAdHelper.VH_FBAd) vh).show(activity, (FBNativeAdHelper.FBNativeAdDTO)iViewType, this);
		}else if(vh.getItemViewType() == 5){
			((IMNativeAdHelper.VH_IMAd) vh).show(activity, (IMNativeAdHelper.IMNativeAdDTO)iViewType, this);
		}else if(vh.getItemViewType() == 7){
			((CaulyHelper.CaulyViewHolder) vh).show(activity, (CaulyHelper.CaulyNativeAdDTO)iViewType, this);
		}else{
			activity.showHelper.onBindViewHolder(vh, (MessageDTO)iViewType);
		}
	}

	@Override
	public String getPreLoadLink(int position)
	{
		// Only message rows provide an image link for preloading; every other row returns null.
		if(getItem(position) instanceof MessageDTO){
			MessageDTO dto = (MessageDTO)getItem(position);
			return dto != null ? dto.getFirstContentImageLink() : null;
		}else{
			return null;
		}
	}

}
