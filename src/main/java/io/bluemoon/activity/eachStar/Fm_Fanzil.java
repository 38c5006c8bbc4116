/*
 * Hosts a row of radio-button tabs above a frame that shows one child web-board fragment per
 * DATA_FILTER value. getDataLineFm builds each child lazily with its URL and caches it in
 * mpDataLine, so switching tabs swaps the cached instance into the frame rather than rebuilding
 * it. The public scrollListener slides the top bar by changing its top margin: the bar hides as
 * content scrolls down and returns after enough upward scroll. selectTab is static, so the chosen
 * tab survives recreation of the fragment, and onActivityCreated shows whichever tab it names.
 */
package io.bluemoon.activity.eachStar;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.helper.ArtistHelper;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.LanguageCode;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.ViewUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ResourceType")
public class Fm_Fanzil extends FragmentWithAllowBackPressed implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Distance in dp, converted to pixels once in onActivityCreated; at a density of 2 it becomes
	 * 220 px.
	 */
	private final int MOVE_TOP_UI_DELAY_Y_DP = 110;

	/**
	 * Static, so it is shared by every instance and keeps its value when the fragment is
	 * recreated; it starts as FANFIC.
	 */
	public static DATA_FILTER selectTab = DATA_FILTER.FANFIC;

	/**
	 * Cache filled by getDataLineFm, one fragment per filter, built the first time that filter is
	 * requested.
	 */
	public HashMap<DATA_FILTER, FragmentBase> mpDataLine = new HashMap<>();

	private RadioGroup rgPostSort;
	private RadioButton rbFanfic, rbFanart, rbFanQ, rbFanP, rbFanG;

	public static LanguageCode languageCode = LocaleUtil.getLanguageCodeFromSystem();

	/**
	 * top_ui_height_px is filled in after layout; totalDy sums scroll in the current direction
	 * only; nowScrollPosY sums all scroll but is reset to 0 while the bar is sliding up.
	 */
	private int move_top_ui_delay_y_px = 0,
			top_ui_height_px = 0,
			totalDy = 0, nowScrollPosY = 0;

	/**
	 * direction is true after an upward scroll (dy <= 0); onClick ignores all taps while isAble is
	 * false.
	 */
	private boolean direction = false, isAble = true;

	public Fm_Fanzil() {
		super(R.layout.fragment_fm__fanzil);
	}

	private RelativeLayout topUI;

	public RecyclerView.OnScrollListener scrollListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// isReset comes from the base class; the dp-to-px conversion runs only while it is true
		// and then clears it.
		if(isReset) {
			move_top_ui_delay_y_px = (int) DimUtil.getPxByDp(getActivity(), MOVE_TOP_UI_DELAY_Y_DP);
			isReset = false;
		}

		// replace keeps exactly one child in the frame, and the child is the cached instance for
		// selectTab.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.flFanzil, getDataLineFm(selectTab)).commit();
	}
	@Override
	protected void initViews(LayoutInflater inflater, View v) {

		topUI = (RelativeLayout) v.findViewById(R.id.topUI);
		// getHeight is only meaningful after layout, hence the listener; the extra 5 dp lets a
		// hidden bar move fully out of view, and the getActivity check skips callbacks that arrive
		// after detach.
		ViewUtil.addOnGlobalLayoutListener(topUI, new ViewUtil.OnCustomGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				if (getActivity() != null) {
					int ui_margin_top_px = (int)DimUtil.getPxByDp(getActivity(), 5);
					top_ui_height_px = topUI.getHeight() + ui_margin_top_px;
				}
			}
		});

		rgPostSort = (RadioGroup) v.findViewById(R.id.rgPostSort);
		rgPostSort.setOnCheckedChangeListener(this);
		rbFanfic = (RadioButton) v.findViewById(R.id.rbFanfic);
		rbFanart = (RadioButton) v.findViewById(R.id.rbFanart);
		rbFanQ = (RadioButton) v.findViewById(R.id.rbFanQ);
		rbFanP = (RadioButton) v.findViewById(R.id.rbFanP);
		rbFanG = (RadioButton) v.findViewById(R.id.rbFanG);

		settingTab();
		rbFanfic.setOnClickListener(this);
		rbFanart.setOnClickListener(this);
		rbFanQ.setOnClickListener(this);
		rbFanP.setOnClickListener(this);
		rbFanG.setOnClickListener(this);

		// The FANG tab is shown only when the app language is Korean.
		if (LocaleUtil.getLanguageCode() != LanguageCode.ko)
			rbFanG.setVisibility(View.GONE);

		setScrollListener();

		// If selectTab is FANG but the language is not Korean, no button is checked.
		if (selectTab == DATA_FILTER.FANFIC)
			rbFanfic.setChecked(true);
		else if (selectTab == DATA_FILTER.FANART)
			rbFanart.setChecked(true);
		else if (selectTab == DATA_FILTER.FANQ)
			rbFanQ.setChecked(true);
		else if (selectTab == DATA_FILTER.FANP)
			rbFanP.setChecked(true);
		else if(selectTab == DATA_FILTER.FANG && LocaleUtil.getLanguageCode() == LanguageCode.ko)
			rbFanG.setChecked(true);

		// The label follows the stored tab, for example "FANZIL_FANART_DEFAULT".
		GAHelper.sendEvent("TIME_LINE_TYPE", "FANZIL_" + selectTab.name() + "_DEFAULT", "", 1L);
	}

	/**
	 * Requests the board info only while Fm_HomeData.bo_table is null, so a response without bo_id
	 * leaves it null and the request repeats on the next initViews. On success it sets the static
	 * flags and reloads the fanfic board home page. On a JSONException the stack trace is printed
	 * and the flags stay as they were.
	 */
	void settingTab() {
		// Fetch the artist's own board info only once
		if (Fm_HomeData.bo_table == null) {
			RequestData.get()
					.request(InitUrlHelper.ownboard(getRealActivity().getArtistID()), new RequestDataListener() {
						@Override
						public void OnDownloadComplete(String result, String whole) {
							try {
								JSONObject obj = new JSONObject(whole);
								Fm_HomeData.isFanfic = obj.getInt("code") == 1;
								if (!obj.isNull("bo_id"))
									Fm_HomeData.bo_table = obj.getString("bo_id");

								((Fm_WebBoard) getDataLineFm(DATA_FILTER.FANFIC))
										.loadUrl("http://board-site.example/fanfic_home.php?userID="
												+ MainUserCtrl.getInstance().userInfo.userIndex);

								Fm_HomeData.isHomeTabInit = true;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void OnThreadEnd() {

						}
					});
		}
	}

	public void setScrollListener() {

		scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				nowScrollPosY = nowScrollPosY + dy;

				// Downward scroll: totalDy restarts when the direction flips, and the margin
				// decreases by dy but never below minus the bar height. With a height of 120 and a
				// margin of -100, dy 30 gives -130, which is clamped to -120.
				if (dy > 0) {
					if (direction)
						totalDy = 0;
					direction = false;
					totalDy = totalDy + dy;
					if(viewGetY(topUI) > -top_ui_height_px) {
						if(viewGetY(topUI) - dy < -top_ui_height_px)
							viewSetY(topUI, -top_ui_height_px);
						else
							viewSetY(topUI, viewGetY(topUI) - dy);
						// Restarting at 0 while the bar moves means nowScrollPosY counts scroll
						// from the point where hiding last happened.
						nowScrollPosY = 0;
					}
				} else {
					if (!direction) {
						totalDy = 0;
					}
					direction = true;
					totalDy = totalDy + dy;

					// Upward scroll shows the bar again when the position is still within the
					// delay distance, or when upward scroll in this direction exceeds it. With a
					// delay of 220 px, a totalDy of -250 passes this test, and a margin of -120
					// with dy -50 becomes -70, capped at 0.
					if (nowScrollPosY < move_top_ui_delay_y_px || Math.abs(totalDy) > move_top_ui_delay_y_px) {
						if(viewGetY(topUI) < 0) {
							if (viewGetY(topUI) - dy > 0)
								viewSetY(topUI, 0);
							else
								viewSetY(topUI, viewGetY(topUI) - dy);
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

	/**
	 * Passes the key to the current tab's board and returns that board's answer, so back handling
	 * depends on the web content.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		return ((Fm_WebBoard) getDataLineFm(selectTab)).onKeyDown(keyCode, e);
	}

	public void showTopUi() {
		viewSetY(topUI, 0);
	}

	/**
	 * Position is held in topMargin rather than a translation; the view's layout params must be
	 * MarginLayoutParams or the cast fails.
	 */
	public void viewSetY(View view, int amount) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		layoutParams.topMargin = amount;
		view.setLayoutParams(layoutParams);
	}

	public int viewGetY(View view) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		return layoutParams.topMargin;
	}

	/**
	 * Each URL is fixed when its fragment is first built; a later change of user, language or
	 * board name does not reach a cached fragment. A null board name is sent as "@@".
	 */
	public FragmentBase getDataLineFm(DATA_FILTER df) {
		FragmentBase fm = mpDataLine.get(df);

		if (fm == null) {
			if (df == DATA_FILTER.FANFIC)
				fm = Fm_WebBoard.newHomeInstance("http://board-site.example/fanfic_home.php?userID="
						+ MainUserCtrl.getInstance().userInfo.userIndex);
			else if (df == DATA_FILTER.FANART) {
				String boardName = ArtistHelper.getInstance().getBoardName();
				fm = Fm_WebBoard.newHomeInstance("http://board-site.example/fanart.php?bo_table="
						+ (boardName==null?"@@": boardName));
			}
			else if (df == DATA_FILTER.FANQ)
				fm = Fm_WebBoard.newHomeInstance("http://poll-site.example/embedded_fanq.php?lo=" + LocaleUtil.getLanguageCode().name());
			else if (df == DATA_FILTER.FANP)
				fm = Fm_WebBoard.newHomeInstance("http://poll-site.example/embedded_poll.php?lo=" + LocaleUtil.getLanguageCode().name());
			else if(df == DATA_FILTER.FANG)
				fm = Fm_WebBoard.newHomeInstance("http://board-site.example/game/bio/index.php?artistID=" + getRealActivity().getFandomInfoBaseDTO().artistID);
			mpDataLine.put(df, fm);
		}
		return fm;
	}

	/**
	 * Replays the current tab with an "_SELECT" analytics event and re-checks its button. Unlike
	 * initViews, this checks FANG without looking at the language.
	 */
	public void reload() {
		changePostList(selectTab, selectTab.name() + "_SELECT");

		if (selectTab == DATA_FILTER.FANFIC)
			rbFanfic.setChecked(true);
		else if (selectTab == DATA_FILTER.FANART)
			rbFanart.setChecked(true);
		else if (selectTab == DATA_FILTER.FANQ)
			rbFanQ.setChecked(true);
		else if (selectTab == DATA_FILTER.FANP)
			rbFanP.setChecked(true);
		else if(selectTab == DATA_FILTER.FANG)
			rbFanG.setChecked(true);
	}

	/**
	 * Tapping the tab that is already selected shows the bar again. If that tab's board has left
	 * its home URL prefix, it is reinitialised; a FANQ board on a page outside embedded_fanq.php
	 * is reset. Tapping a different tab switches to it.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (!isAble)
			return;

		DATA_FILTER nowCheck = null;

		if (id == R.id.rbFanfic)
			nowCheck = DATA_FILTER.FANFIC;
		else if (id == R.id.rbFanart)
			nowCheck = DATA_FILTER.FANART;
		else if (id == R.id.rbFanQ)
			nowCheck = DATA_FILTER.FANQ;
		else if (id == R.id.rbFanP)
			nowCheck = DATA_FILTER.FANP;
		else if (id == R.id.rbFanG)
			nowCheck = DATA_FILTER.FANG;

		if (nowCheck != null && selectTab == nowCheck) {
			FragmentBase fm = getDataLineFm(selectTab);
			if (fm == null)
				return;

			showTopUi();
		}

		if (id == R.id.rbFanfic && selectTab != DATA_FILTER.FANFIC)
			changePostList(DATA_FILTER.FANFIC, DATA_FILTER.FANFIC.name());
		else if (id == R.id.rbFanfic && selectTab == DATA_FILTER.FANFIC) {
			if(!((Fm_WebBoard) getDataLineFm(DATA_FILTER.FANFIC)).nowUrl.startsWith("http://board-site.example/fanfic_home.php"))
				((Fm_WebBoard) getDataLineFm(DATA_FILTER.FANFIC)).reinit();
		} else if (id == R.id.rbFanart && selectTab != DATA_FILTER.FANART)
			changePostList(DATA_FILTER.FANART, DATA_FILTER.FANART.name());
		else if (id == R.id.rbFanart && selectTab == DATA_FILTER.FANART) {
			if(!((Fm_WebBoard) getDataLineFm(DATA_FILTER.FANART)).nowUrl.startsWith("http://board-site.example/fanart.php?bo_table="))
				((Fm_WebBoard) getDataLineFm(DATA_FILTER.FANART)).reinit();
		} else if (id == R.id.rbFanQ && selectTab != DATA_FILTER.FANQ)
			changePostList(DATA_FILTER.FANQ, DATA_FILTER.FANQ.name());
		else if (id == R.id.rbFanQ && selectTab == DATA_FILTER.FANQ) {
			if(!((Fm_WebBoard) getDataLineFm(DATA_FILTER.FANQ)).nowUrl.startsWith("http://poll-site.example/embedded_fanq.php"))
				((Fm_WebBoard) getDataLineFm(DATA_FILTER.FANQ)).reinit();
		} else if (id == R.id.rbFanP && selectTab != DATA_FILTER.FANP)
			changePostList(DATA_FILTER.FANP, DATA_FILTER.FANP.name());
		else if (id == R.id.rbFanP && selectTab == DATA_FILTER.FANP) {
			if(!((Fm_WebBoard) getDataLineFm(DATA_FILTER.FANP)).nowUrl.startsWith("http://poll-site.example/embedded_poll.php"))
				((Fm_WebBoard) getDataLineFm(DATA_FILTER.FANP)).reinit();
		} else if (id == R.id.rbFanG && selectTab != DATA_FILTER.FANG)
			changePostList(DATA_FILTER.FANG, DATA_FILTER.FANG.name());
		else if (id == R.id.rbFanG && selectTab == DATA_FILTER.FANG)
			if(!((Fm_WebBoard) getDataLineFm(DATA_FILTER.FANG)).nowUrl.startsWith("http://board-site.example/game/bio/index.php?artistID="))
				((Fm_WebBoard) getDataLineFm(DATA_FILTER.FANG)).reinit();
	}

	/**
	 * Does nothing when the fragment is detached. selectTab is assigned before the transaction, so
	 * it is already changed if an IllegalStateException is caught and the method returns. It also
	 * hides the floating button on Fm_EachStarMain and enables the options menu for the new child.
	 */
	private void changePostList(DATA_FILTER filter, String eventNameForGa) {

		if (getActivity() != null) {
			try {
				selectTab = filter;
				
				GAHelper.sendEvent("TIME_LINE_TYPE", eventNameForGa, "", 1L);
				((Fm_EachStarMain) getRealActivity().getFragment(Fm_EachStarMain.class)).setFloatingButtonVisible(View.GONE);
				FragmentBase fm = getDataLineFm(filter);
				getChildFragmentManager().beginTransaction()
						.replace(R.id.flFanzil, fm).commit();
				fm.setHasOptionsMenu(true);
			} catch (IllegalStateException e){
				return;
			}
		}
	}

	public void tabReselected() {
	}
    
	@Override
	public FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity) getActivity();
	}

	/**
	 * Values run from 0 to 4 in declaration order.
	 */
	public enum DATA_FILTER {
		FANFIC(0), FANART(1), FANQ(2), FANP(3), FANG(4);

		public int value;

		DATA_FILTER(int value) {
			this.value = value;
		}
	}

	/**
	 * Left empty; tab switching is driven by onClick on each button instead.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}
}
