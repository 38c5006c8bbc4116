/*
 * Fills an expandable list with FAQ entries: each question string is a group header with an arrow,
 * and its answer string is the group's one child. Answer text may embed image tags of the form
 * "[iv:name]"; these are split into a run of text views and drawable image views, in the order
 * they appear. The last answer is handled apart: it gets a clickable phrase that starts account
 * withdrawal for a logged-in user. Withdrawal asks for confirmation and shows a progress dialog
 * while the server request runs. On success it clears local data, revokes Google sign-in, logs out
 * and closes the Facebook session.
 */
package io.bluemoon.activity.setting;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltator.activity.login.LoginState;
import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.facebook.Session;

import io.bluemoon.base.FandomHandler;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.ClickSpan;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.ViewUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("InflateParams")
public class AdapterFaq extends BaseExpandableListAdapter {
	private SettingBaseActivity	activity;
	LayoutInflater	inflater;
	
	/**
	 * Parallel arrays of string resource ids: the question at index i is answered by the answer at
	 * the same index, so both must keep the same length and order.
	 */
	private int[] arrQ;
	private int[] arrA;

	/** Constructor */
	public AdapterFaq(SettingBaseActivity activity){
		this.activity	=	activity;
		this.inflater	=	LayoutInflater.from(activity);
		arrQ			=	new int[] {
								R.string.faq_q01,
								R.string.faq_q02,
								R.string.faq_q03,
								R.string.faq_q04,
								R.string.faq_q05,
								R.string.faq_q06,
								R.string.faq_q07,
								R.string.faq_q08,
								R.string.faq_q09,
								R.string.faq_q10,
								R.string.faq_q11,
								R.string.faq_q12,
								R.string.faq_q99
						};
		arrA			=	new int[] {
								R.string.faq_a01,
								R.string.faq_a02,
								R.string.faq_a03,
								R.string.faq_a04,
								R.string.faq_a05,
								R.string.faq_a06,
								R.string.faq_a07,
								R.string.faq_a08,
								R.string.faq_a09,
								R.string.faq_a10,
								R.string.faq_a11,
								R.string.faq_a12,
								R.string.faq_a99
						};
	}
	
	/**
	 * Each question has a single answer, so the child position is ignored and the answer id is
	 * taken by group index.
	 */
	@Override
	public Integer getChild(int groupPosition, int childPosition) {
		return arrA[groupPosition];
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent){
		// A recycled row is reused; setAnswerViews removes its old children first, so answers
		// never pile up.
		if(v == null)	{	v	= inflater.inflate(R.layout.listitem_faq_a, null);	}
		if(v instanceof LinearLayout){
			LinearLayout	ll	=	(LinearLayout)v;
			setAnswerViews(ll, getChild(groupPosition, childPosition));
		}
		
		return v;
	}

	// For Group
	@Override
	public Integer getGroup(int groupPosition) {
		return arrQ[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return arrQ.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(v == null){	/** New View */
			viewHolder	=	new ViewHolder();
			v			=	inflater.inflate(R.layout.listitem_faq_q, parent, false);
			viewHolder.tvTitle	=	(TextView)v.findViewById(R.id.tvTitle);
			viewHolder.ivArrow	=	(ImageView)v.findViewById(R.id.ivArrow);
			v.setTag(viewHolder);
		}else{
			viewHolder			=	(ViewHolder)v.getTag();
		}
		
		// Both branches set the arrow, because a recycled header may come from a group in the
		// other state.
		if(isExpanded)	{	viewHolder.ivArrow.setBackgroundResource(R.drawable.icon_up_arrow);		}
		else			{	viewHolder.ivArrow.setBackgroundResource(R.drawable.icon_down_arrow);	}
		
		viewHolder.tvTitle.setText(getGroup(groupPosition).intValue());
		return v;
	}
	
	private class ViewHolder{
		public TextView		tvTitle;
		public ImageView	ivArrow;
	}

	/*-------------------------*/
	/*-	Settings Answer		-*/
	/*-------------------------*/
	private void setAnswerViews(LinearLayout ll, int id){
		ll.removeAllViews();
		String	strId		=	activity.getString(id);
		String[]	arrIDs	=	getImageViewIDs(strId);
		
		// The clickable phrase starts withdrawal only for a logged-in user; anyone else gets a
		// not-logged-in toast.
		if (id == R.string.faq_a99) {	/** 99. Withdrawal answer with a clickable link */
			TextView		tv		=	getAnswerTextView(strId);
			ViewUtil.clickText(tv, activity.getString(R.string.pressHere), new ClickSpan.OnClickListener() {
				@Override
				public void onClick() {
					if (MainUserCtrl.getInstance().getLoginState() == LoginState.LOGINED) {
						withDraw();
					} else {
						DialogUtil.getInstance().showToast(activity, R.string.notLogin);
					}
				}
			});
			
			ll.addView(tv);
		}	else	{
			if(arrIDs.length > 0){
				int			lastIndex	=	0;
				// Example: for "Tap [iv:btn_a] then done", the tag is found at index 4, so "Tap "
				// becomes a text view. lastIndex moves to 14, past the 10-character tag, and an
				// image view for btn_a follows. Since 14 is less than the length of 24, " then
				// done" becomes a final text view.
				for (String currID : arrIDs) {
					int		currIndex	=	strId.indexOf(currID);
					
					if(lastIndex != currIndex){
						ll.addView(getAnswerTextView(strId.substring(lastIndex, currIndex)));
					}
					
					lastIndex				=	currIndex + currID.length();
					// Cuts the "[iv:" prefix and the "]" suffix, leaving the drawable name, e.g.
					// "[iv:btn_a]" becomes "btn_a".
					currID					=	currID.substring(IMAGE_TAG_START.length(), currID.length() - IMAGE_TAG_END.length());
					ll.addView(getAnswerImageView(currID));
				}
				if(lastIndex < strId.length()){
					ll.addView(getAnswerTextView(strId.substring(lastIndex, strId.length())));
				}
			}	else	{
				ll.addView(getAnswerTextView(strId));
			}
		}
	}
	
	private TextView getAnswerTextView(String text){
		TextView	tv	=	(TextView) inflater.inflate(R.layout.vs_faq_a_textview, null);
		tv.setText(text);
		return tv;
	}
	
	private ImageView getAnswerImageView(String resId){
		ImageView	iv	=	(ImageView) inflater.inflate(R.layout.vs_faq_a_imageview, null);
		// Looks up a drawable by name in this app's package; getIdentifier yields 0 when no
		// drawable has that name.
		int		strResID		=	activity.getResources().getIdentifier(resId, "drawable", activity.getPackageName());
		iv.setImageResource(strResID);
		return	iv;
	}
	
	/*-----------------------*/
	/*-	Analysis Strings	-*/
	/*-----------------------*/
	private final static String IMAGE_TAG_START	= "[iv:";
	private final static String IMAGE_TAG_END	= "]";
	/**
	 * Returns each full tag, brackets included, in the order it appears; null input gives an empty
	 * array, and text without tags gives no entries.
	 */
	private String[] getImageViewIDs(String str){
		String[] arr;
		if(str == null){
			arr	=	new String[0];
		}	else	{
			ArrayList<String>	arrayList 	= new ArrayList<String>();
			// Matches "[iv:", then any run of characters other than "]", then a closing "]".
			Pattern 			p 			= Pattern.compile("\\[iv:([^\\]]*)\\]");
			Matcher 			m 			= p.matcher(str);
			
			while (m.find()) {
				arrayList.add(m.group());
			}
			
			arr				=	arrayList.toArray(new String[arrayList.size()]);
		}

		return arr;
	}
	
	/*--------------------------*/
	/*-	Request	Withdraw	-*/
	/*--------------------------*/
	private void withDraw(){
		// Asks for confirmation first; the dialog is shown with false for the flag that follows
		// the message, and pressing No does nothing.
		DialogUtil.getInstance().showYesNoDialog(activity, R.string.withdraw, R.string.withdrawMessage, false, new Fm_Dlg_Default.DlgYesNoListener() {
			@Override
			public void OnClick_Yes(Fm_Dlg_Default dlg) {
				DialogUtil.getInstance().showProgressDialog(activity, R.string.loading);
				RequestData.get().request(InitUrlHelper.withdrawUser(), new RequestDataListener() {

					@Override public void OnThreadStart() {}
					@Override public void OnThreadEnd() 	{
						// Closes the progress dialog whether the request succeeded or failed.
						DialogUtil.getInstance().dismissProgressDialog();
					}
					@Override public void OnFail() 			{}
					
					@Override
					public void OnDownloadComplete(String result, String rawJson) {
						if(RequestDataHelper.isSuccess(result)){
							// Local alarms and notes are removed first; the note deletion reads
							// the user index before the logout and user deletion calls below.
							DBHandler.getInstance().deleteAllPushedAlarm();
							DBHandler.getInstance().deleteNoteList(MainUserCtrl.getInstance().userInfo.userIndex);
							/** Google Logout */
							if(activity != null){
								activity.googleLogin.revoke(null);
							}
							// Once logout completes, the settings fragment redraws its user info
							// and a toast confirms the withdrawal.
							MainUserCtrl.getInstance().logout(activity, new Runnable() {
								@Override
								public void run() {
									((Fm_Setting_Default)activity.getFragment(Fm_Setting_Default.class)).setUserInfoView();
									DialogUtil.getInstance().showToast(activity, R.string.withDrawCommited);
								}
							});
							MainUserCtrl.getInstance().deleteUserFromDb();
							// Clears any cached Facebook token and then drops the active session.
							if(Session.getActiveSession() != null){
								Session.getActiveSession().closeAndClearTokenInformation();
							}
							Session.setActiveSession(null);
						}	else	{
							// The failure toast is posted through FandomHandler rather than shown
							// straight from this download callback.
							FandomHandler.with(activity).post(new Runnable() {
								@Override
								public void run() {
									DialogUtil.getInstance().showToast(activity, R.string.NeedInternet);
								}
							});
						}
					}
				});
			}
			
			@Override
			public void OnClick_No(Fm_Dlg_Default dlg) {}
		});
	}
}
