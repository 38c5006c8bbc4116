/*
 * Shows the home post timeline: a row of filter buttons built at runtime, and beneath it one
 * Fm_EachStarBoard child fragment per POST_FILTER, swapped into flHomePost. Boards are created
 * lazily and cached in mpTimeLine, so switching back to a filter reuses the same instance. Clicks
 * on a button either refresh the current board or go through changePostList, which updates the
 * highlight, the parent's floating button, filter/sfilter and the child transaction. The
 * scrollListener, attached elsewhere to a board's list, slides topUI up and down by its top
 * margin. A language popup replaces the shared static languageCode and resets the boards.
 */
package io.bluemoon.activity.eachStar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.market.MarketActivity;
import io.bluemoon.activity.schedule.DeprecatedSelectLauguageAdapter;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.helper.ToolTipHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.L;
import io.bluemoon.utils.LanguageCode;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.ViewUtil;
import io.bluemoon.values.POST_FILTER;

import java.util.Collection;
import java.util.HashMap;

public class Fm_HomePostList extends FragmentBase implements View.OnClickListener
{
	/**
	 * Fixed dp value; it is converted to move_top_ui_delay_y_px in onActivityCreated.
	 */
	private final int MOVE_TOP_UI_DELAY_Y_DP = 110;// 상단 UI가 다시 내려오기 전 스크롤 거리(dp)

	/**
	 * One board per filter, filled only by getTimeLineFm; onDestroy walks these values.
	 */
	public HashMap<POST_FILTER, Fm_EachStarBoard> mpTimeLine = new HashMap<POST_FILTER, Fm_EachStarBoard>();
	/**
	 * Static copy of filter, kept equal to it only when setFilter is used.
	 */
	public static POST_FILTER sfilter = POST_FILTER.ME;
	/**
	 * Static, so a language picked here is shared by every instance; it starts from the device
	 * locale.
	 */
	public static LanguageCode languageCode = LocaleUtil.getLanguageCode();

	/**
	 * Starts at SCORE, so setFilterButtons highlights the Hot button and initViews first shows the
	 * SCORE board.
	 */
	private POST_FILTER filter = POST_FILTER.SCORE;
	public LinearLayout llAllSort;
	private LinearLayout llBumpupSort;
	private LinearLayout llHotSort;
	private LinearLayout llFriendSort;
	private LinearLayout llStarSort;
	private LinearLayout llStreamingSort;
	private LinearLayout llFanMarket;
	private LinearLayout llPostSort;

	private RelativeLayout topUI;

	/**
	 * Pixel form of MOVE_TOP_UI_DELAY_Y_DP; until onActivityCreated sets it, it is 0.
	 */
	private int move_top_ui_delay_y_px = 0;
	/**
	 * topUI height plus 5dp, refreshed on each global layout; topUI's top margin is clamped to its
	 * negative when hidden.
	 */
	private int top_ui_height_px = 0;
	/**
	 * Sum of dy since the scroll direction last changed; it is reset to 0 on each change.
	 */
	private int totalDy = 0;
	private int nowScrollPosY = 0;
	/**
	 * false while dy > 0 (content moving up), true while dy <= 0.
	 */
	private boolean direction = false;

	/**
	 * When false, filter clicks and language picks are ignored; set through setAble.
	 */
	private boolean isAble = true;

	public RecyclerView.OnScrollListener scrollListener;

	public Fm_HomePostList()
	{
		super(R.layout.fm_home_post_list);
	}

	@Override protected void setThrowArguments(Bundle args)
	{

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public POST_FILTER getFilter() {
		return filter;
	}

	public void setFilter(POST_FILTER filter) {
		this.filter = filter;
		// Assigns the static copy through the instance.
		this.sfilter = filter;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// isReset is inherited; the pixel delay is only recomputed while it is set. For example,
		// at density 2 it gives 110 * 2 = 220 px.
		if( isReset )
		{
			move_top_ui_delay_y_px = (int)DimUtil.getPxByDp(getActivity(), MOVE_TOP_UI_DELAY_Y_DP);
			isReset = false;
		}
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onDestroy()
	{
		// Lets every cached board clean up before this fragment goes; entries are null-checked.
		for(Fm_EachStarBoard fm : getAllTimeLine())
		{
			if(fm != null)
			{
				fm.clearOnHomeDestroy();
			}
		}
		
		super.onDestroy();
	}
	
	private Collection<Fm_EachStarBoard> getAllTimeLine()
	{
		return mpTimeLine.values();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.eachstar,menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		menu.findItem(R.id.mWrite).setVisible(false);
		menu.findItem(R.id.mSearch).setVisible(true);

		if (menu.findItem(R.id.mNews) != null) {
			// Visibility of mNews comes from the activity's own check for item 1.
			menu.findItem(R.id.mNews).setVisible(getRealActivity().isBarItemVisibleCheck(1));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Forwards menu picks to the current board only for these filters; BUMP_UP is not listed,
		// so its board never gets them.
		if(filter == POST_FILTER.ALL || filter == POST_FILTER.SCORE || filter == POST_FILTER.FRIENDS || filter == POST_FILTER.FRIENDS ||
			filter == POST_FILTER.STAR_SNS || filter == POST_FILTER.STREAMING )
			getTimeLineFm( filter ).onOptionsItemSelected(item);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		getRealActivity().setBarItemVisible( 5 );

	}
	
	@Override
	protected void initViews(LayoutInflater inflater, View v)
	{
		// topUI is the header that the scroll listener moves by changing its top margin.
		topUI = (RelativeLayout) v.findViewById(R.id.topUI);

		ViewUtil.addOnGlobalLayoutListener(topUI, new ViewUtil.OnCustomGlobalLayoutListener()
		{
			@Override public void onGlobalLayout()
			{
				if (getActivity() == null) return;

				// 5dp of extra space is added so a fully hidden header clears the screen by that
				// much.
				int space = (int) DimUtil.getPxByDp(getActivity(), 5);
				top_ui_height_px = topUI.getHeight() + space;
			}
		});

		// llPostSort must be found first, since setFilterButtons inflates into it and sets the ll*
		// fields that the listeners below use.
		llPostSort = (LinearLayout) v.findViewById(R.id.llPostSort);

		setFilterButtons();


		llAllSort.setOnClickListener(this);
		llBumpupSort.setOnClickListener(this);
		llHotSort.setOnClickListener(this);
		llStarSort.setOnClickListener(this);
		llStreamingSort.setOnClickListener(this);
		llFanMarket.setOnClickListener(this);
		
		final View flLang = v.findViewById(R.id.fl_lang);
		final ImageView tvLang = (ImageView)v.findViewById( R.id.tv_lang );
		tvLang.setBackgroundResource(languageCode.getFlagImgId());
		
		final DeprecatedSelectLauguageAdapter adapter = new DeprecatedSelectLauguageAdapter(getRealActivity());
		adapter.setDropDownViewResource( R.layout.vs_textview );
		flLang.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Menu items carry only the display name, so the click handler below finds the
				// language again by comparing titles.
				PopupMenu p = new PopupMenu( getRealActivity(), flLang );
				for( LanguageCode lang : LanguageCode.values() )
					p.getMenu().add(lang.getDisplyLanguage());
				p.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick( MenuItem item )
					{
						if(!isAble)
						{
							return false;
						}

						// Stops at the first LanguageCode whose display name equals the title,
						// then takes the adapter item at that same index.
						int i=0;
						for(; i<LanguageCode.values().length; i++ ) {
							if( item.getTitle().equals(LanguageCode.values()[i].getDisplyLanguage()))
								break;
						}
						tvLang.setBackgroundResource(LanguageCode.values()[i].getFlagImgId());
						languageCode = adapter.getItem(i);
						GAHelper.sendEvent("CHANGE_LANGUAGE", languageCode.name(), "", 1L );
						// After a language change, the current board is refreshed now and the
						// others are flagged for reset.
						resetAll();
						return true;
					}
				} );
				p.show();
			}
		} );
		
		
		ToolTipHelper.getInstance().show(getActivity(), llBumpupSort, R.string.tutorial_bumpupSort_title, R.string.tutorial_bumpupSort_desc);
		ToolTipHelper.getInstance().show(getActivity(), llFriendSort , R.string.tutorial_friends_title, R.string.tutorial_friends_desc);
		ToolTipHelper.getInstance().show(getActivity(), llStarSort, R.string.tutorial_starPost_title, R.string.tutorial_starPost_desc);

		setScrollListener();

		// The first child shown is the board for the current filter, SCORE by default.
		getChildFragmentManager().beginTransaction().replace(R.id.flHomePost, getTimeLineFm(filter)).commit();
	}
	
	private void setScrollListener()
	{
		scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Running scroll offset; it is cleared whenever the header moves during a downward
				// scroll.
				nowScrollPosY = nowScrollPosY + dy;

				if (dy > 0) {
					// Reaching here after an upward scroll starts a fresh downward total.
					if (direction)
						totalDy = 0;
					direction = false;
					totalDy = totalDy + dy;

					// The header moves only while its margin is above -top_ui_height_px. For
					// example, with height 100, margin 0 and dy 30, the margin becomes -30; a next
					// dy of 80 would give -110, so the buttons are hidden and the margin is pinned
					// at -100.
					if (viewGetY(topUI) > -top_ui_height_px) {

						if (viewGetY(topUI) - dy < -top_ui_height_px) {

							setTopUIsVisible(View.GONE);
							viewSetY(topUI, -top_ui_height_px);
						} else {
							viewSetY(topUI, viewGetY(topUI) - dy);
						}
						nowScrollPosY = 0;
					}


				} else {
					if (!direction)
						totalDy = 0;
					direction = true;
					totalDy = totalDy + dy;

					// Any dy <= 0, including 0, makes the header and buttons visible again before
					// the margin is checked.
					setTopUIsVisible(View.VISIBLE);

					// The header slides back down only near the top of the list (offset below the
					// delay) or after an upward drag longer than the delay. For example, with a
					// 220 px delay, an upward drag of 230 px qualifies, but one of 100 px far down
					// the list does not.
					if ((nowScrollPosY < move_top_ui_delay_y_px || Math.abs(totalDy) > move_top_ui_delay_y_px)) {
						if( viewGetY( topUI ) < 0 ) {
							// Clamped at 0 so the header never moves below its resting position.
							// For example, margin -20 and dy -50 would give 30, so 0 is used.
							if (viewGetY(topUI) - dy > 0) {

								viewSetY(topUI, 0);

							} else {
								viewSetY(topUI, viewGetY(topUI) - dy);
							}
						}

					}
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		};
	}

	private void setTopUIsVisible(int visible)
	{
		// Each view is touched only when its visibility differs, so repeated scroll events cause
		// no relayout.
		if( topUI.getVisibility() != visible ) topUI.setVisibility(visible);
		if( llAllSort.getVisibility() != visible ) llAllSort.setVisibility( visible );
		if( llHotSort.getVisibility() != visible ) llHotSort.setVisibility( visible );
		if( llBumpupSort.getVisibility() != visible ) llBumpupSort.setVisibility( visible );
		if( llStreamingSort.getVisibility() != visible ) llStreamingSort.setVisibility( visible );
		if( llFriendSort.getVisibility() != visible ) llFriendSort.setVisibility( visible );
		if( llStarSort.getVisibility() != visible ) llStarSort.setVisibility( visible );

	}
	
	private void setFilterButtons()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// The same radio-button layout is inflated once for each filter button; attachToRoot is
		// false because they are added explicitly below.
		llAllSort = (LinearLayout) inflater.inflate(R.layout.fm_home_post_list_radio_button, llPostSort, false);
		llHotSort = (LinearLayout) inflater.inflate(R.layout.fm_home_post_list_radio_button, llPostSort, false);
		llBumpupSort = (LinearLayout) inflater.inflate(R.layout.fm_home_post_list_radio_button, llPostSort, false);
		llFriendSort = (LinearLayout) inflater.inflate(R.layout.fm_home_post_list_radio_button, llPostSort, false);
		llStarSort = (LinearLayout) inflater.inflate(R.layout.fm_home_post_list_radio_button, llPostSort, false);
		llStreamingSort = (LinearLayout) inflater.inflate(R.layout.fm_home_post_list_radio_button, llPostSort, false);
		llFanMarket = (LinearLayout) inflater.inflate(R.layout.fm_home_post_list_radio_button, llPostSort, false);

		// The order added is Hot, Bump-up, New, Star, Streaming, Market; llFriendSort is inflated
		// but not added.
		llPostSort.addView(llHotSort);
		llPostSort.addView(llBumpupSort);
		llPostSort.addView(llAllSort);
		llPostSort.addView(llStarSort);
		llPostSort.addView(llStreamingSort);
		llPostSort.addView(llFanMarket);

		// These ids are what onClick compares against to tell the buttons apart.
		llAllSort.setId(R.id.llAllSort);
		llHotSort.setId(R.id.llHotSort);
		llBumpupSort.setId(R.id.llBumpupSort);
		llStarSort.setId(R.id.llStarSort);
		llStreamingSort.setId(R.id.llStreamingSort);
		llFanMarket.setId(R.id.llFanmarket);


		((TextView) llAllSort.findViewById(R.id.tvTitle)).setText(R.string.newSort);
		((TextView) llHotSort.findViewById(R.id.tvTitle)).setText(R.string.popularSort);
		((TextView) llBumpupSort.findViewById(R.id.tvTitle)).setText(R.string.bumpupSort);
		((TextView) llStarSort.findViewById(R.id.tvTitle)).setText(R.string.starPost);
		((TextView) llStreamingSort.findViewById(R.id.tvTitle)).setText(R.string.streaming);
		((TextView) llFanMarket.findViewById(R.id.tvTitle)).setText(R.string.market_title);



		// SCORE highlights Hot; any other filter highlights New.
		switch (filter) {
			case SCORE:
				setFilterSelect(llHotSort);
				break;
			default:
				setFilterSelect(llAllSort);
				break;
		}

	}

	private void setFilterSelect(LinearLayout ll) {

		// Clears the icon and selected state on every child of llPostSort, so exactly one button
		// ends up marked.
		for (int i = 0; i < llPostSort.getChildCount(); i++) {
			llPostSort.getChildAt(i).findViewById(R.id.ivIcon).setVisibility(View.GONE);
			llPostSort.getChildAt(i).findViewById(R.id.tvTitle).setSelected(false);
		}

		ll.findViewById(R.id.ivIcon).setVisibility(View.VISIBLE);
		ll.findViewById(R.id.tvTitle).setSelected(true);


	}

	public void showTopUi() {
		viewSetY(topUI, 0);
	}

	/**
	 * Position is expressed as the top margin; the cast needs layout params that extend
	 * MarginLayoutParams.
	 */
	public void viewSetY(View v, int px) {
		ViewGroup.MarginLayoutParams params
				= (ViewGroup.MarginLayoutParams) v.getLayoutParams();

		params.topMargin = px;
		v.setLayoutParams(params);
	}

	public int viewGetY(View v) {
		ViewGroup.MarginLayoutParams params
				= (ViewGroup.MarginLayoutParams) v.getLayoutParams();

		int px = params.topMargin;
		return px;
	}

	/**
	 * Creates a board for the filter on first use and caches it, so later calls return the same
	 * instance.
	 */
	public Fm_EachStarBoard getTimeLineFm( POST_FILTER pf )
	{
		Fm_EachStarBoard fm = mpTimeLine.get(pf);
		if( fm == null ) {
			fm = Fm_EachStarBoard.newInstance( pf );
			mpTimeLine.put( pf, fm );
		}
		return fm;
	}

	public void reload() {
		getTimeLineFm(filter).reloadData();
	}

	public void resetAll() {
		// Flags four boards for reset, then clears the flag on the current one and refreshes it at
		// once. A STREAMING board is refreshed only when it is current.
		getTimeLineFm(POST_FILTER.ALL).isReset = true;
		getTimeLineFm(POST_FILTER.SCORE).isReset = true;
		getTimeLineFm(POST_FILTER.BUMP_UP).isReset = true;
		getTimeLineFm(POST_FILTER.STAR_SNS).isReset = true;
		getTimeLineFm(filter).isReset = false;
		getTimeLineFm(filter).onRefresh();
	}



	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if(isAble) {

			// Stays null for the Market button, which only opens MarketActivity.
			POST_FILTER nowCheck = null;

			if (id == R.id.llAllSort) {
				nowCheck = POST_FILTER.ALL;
			} else if (id == R.id.llHotSort) {
				nowCheck = POST_FILTER.SCORE;
			} else if (id == R.id.llBumpupSort) {
				nowCheck = POST_FILTER.BUMP_UP;
			} else if (id == R.id.llStarSort) {
				nowCheck = POST_FILTER.STAR_SNS;
			} else if (id == R.id.llStreamingSort) {
				nowCheck = POST_FILTER.STREAMING;
			} else if (id == R.id.llFanmarket) {
				startActivity( new Intent( context, MarketActivity.class ) );
			}

			// Tapping the already-active filter scrolls its list to the top, brings the header
			// back and refreshes it; it does not switch boards.
			if (nowCheck != null && filter == nowCheck) {
				Fm_EachStarBoard fm = getTimeLineFm(filter);
				if (fm != null && fm.lvMessage != null) {
					fm.lvMessage.scrollToPosition(0);
					showTopUi();
					fm.onRefresh();
				}
			}

			// Only a different filter leads to a board switch.
			if (id == R.id.llAllSort && filter != POST_FILTER.ALL)
				changePostList(POST_FILTER.ALL);
			else if (id == R.id.llHotSort && filter != POST_FILTER.SCORE)
				changePostList(POST_FILTER.SCORE);
			else if (id == R.id.llBumpupSort && filter != POST_FILTER.BUMP_UP)
				changePostList(POST_FILTER.BUMP_UP);
			else if (id == R.id.llStarSort && filter != POST_FILTER.STAR_SNS)
				changePostList(POST_FILTER.STAR_SNS);
			else if (id == R.id.llStreamingSort && filter != POST_FILTER.STREAMING)
				changePostList(POST_FILTER.STREAMING);
		}
	}

	public void changePostList(POST_FILTER filter) {
		// The parent fragment is looked up through the activity; its floating button changes with
		// the filter.
		Fm_EachStarMain rootFragment = (Fm_EachStarMain) getRealActivity().getFragment( Fm_EachStarMain.class );

		switch(filter) {
			case SCORE:
				setFilterSelect(llHotSort);
				rootFragment.setFloatingButtonIcon(R.drawable.icon_float_pencil);
				rootFragment.setFloatingButtonVisible(View.VISIBLE);
				break;
			case ALL:
				setFilterSelect(llAllSort);
				rootFragment.setFloatingButtonIcon(R.drawable.icon_float_pencil);
				rootFragment.setFloatingButtonVisible(View.VISIBLE);
				break;
			case BUMP_UP:
				setFilterSelect(llBumpupSort);
				rootFragment.setFloatingButtonIcon(R.drawable.icon_float_pencil);
				rootFragment.setFloatingButtonVisible(View.VISIBLE);
				break;
			case STAR_SNS:
				setFilterSelect(llStarSort);
				// The star filter hides the floating button; Streaming uses the stamp icon; the
				// others use the pencil.
				rootFragment.setFloatingButtonVisible(View.GONE);
				break;
			case STREAMING:
				setFilterSelect(llStreamingSort);
				rootFragment.setFloatingButtonIcon(R.drawable.icon_stamp);
				rootFragment.setFloatingButtonVisible(View.VISIBLE);
				break;
		}

		// The highlight is already updated above, even if this commit fails. An
		// IllegalStateException from the transaction is only logged, and then filter has already
		// changed.
		try {
			setFilter(filter);
			getChildFragmentManager().beginTransaction().replace(R.id.flHomePost, getTimeLineFm(filter)).commit();
		}
		catch ( IllegalStateException e )
		{
			L.p( "e : " + e.toString() );
		}
	}

	@Override
	public FandomBaseActivity getRealActivity()
	{
		return (FandomBaseActivity)getActivity();
	}

	public void setAble(boolean b)
	{
		// Applies only when these buttons exist, so calls made before initViews do nothing. The
		// flag also gates the language popup.
		if (!CommonUtil.hasNull(llAllSort, llBumpupSort, llHotSort, llFriendSort, llStreamingSort)) {
			this.isAble = b;
			llAllSort.setEnabled(isAble);
			llBumpupSort.setEnabled(isAble);
			llHotSort.setEnabled(isAble);
			llStarSort.setEnabled(isAble);
			llStreamingSort.setEnabled(isAble);
		}
	}
}
