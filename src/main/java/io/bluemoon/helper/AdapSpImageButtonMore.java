/*
 * Spinner adapter for an image's "more" menu: the closed spinner always shows a grey more icon,
 * and the dropdown lists actions identified by string resource ids. With control buttons the list
 * is categorizer, re-categorization, set background, report and close; without them only set
 * background and close. The setters fill the categorizer and current-categorization rows and do
 * not notify the adapter, so they take effect the next time dropdown rows are built.
 */
package io.bluemoon.helper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.artistlist.ArtistListActivity;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.utils.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class AdapSpImageButtonMore extends BaseAdapter
{
	FragmentActivity activity;

	/**
	 * String resource ids in display order; each one serves as the item value and the item id.
	 */
	List<Integer> data;
	LayoutInflater inflater;

	ArtistImageDTO categorizer;
	String currCategorization;

	/**
	 * 
	 * @param activity
	 * @param withCtrlButtons Mode동작 시 표시 통제
	 */
	public AdapSpImageButtonMore(FragmentActivity activity, boolean withCtrlButtons)
	{
		super();
		this.activity = activity;
		data = new ArrayList<Integer>();
		if (withCtrlButtons) {
			data.add(R.string.categorizer);
			data.add(R.string.reCategorization);
		}
		data.add(R.string.setBackground);
		if (withCtrlButtons) {
			data.add(R.string.report);
		}
		data.add(R.string.close);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Integer getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The resource id itself serves as the stable row id.
		return data.get(position);
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	public void setCategorizer(ArtistImageDTO categorizer)
	{
		this.categorizer = categorizer;
	}

	public void setCurrCategorization(String currCategorization)
	{
		this.currCategorization = currCategorization;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The icon is set only when a row is first inflated; recycled views are returned as they
		// are, and position is ignored because every closed state looks the same.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_sp_default, parent, false);
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivMore);
			ivIcon.setImageResource(R.drawable.icon_more_gray_v);
		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a new row with no convertView reuse, so rows always reflect the
		// current categorizer and categorization.
		Integer strId = data.get(position);
		View view;
		if (strId == R.string.categorizer) {
			view = inflater.inflate(R.layout.listitem_sp_categorizer, parent, false);
			if (categorizer != null && categorizer.categorizerName != null) {
				ImageView ivUser = ((ImageView) view.findViewById(R.id.ivUser));
				// The user-page listener is attached only when the host is an ArtistListActivity.
				if (activity instanceof ArtistListActivity) {
					((ArtistListActivity) activity).setStartUserPageListener(ivUser, categorizer, false);
				}
				GlideHelper.displayProfile_M(activity, categorizer.categorizerPfUrl, ivUser);
				((TextView) view.findViewById(R.id.tvUserID)).setText(categorizer.categorizerName);
			} else {
				// Without a categorizer name the row is hidden but keeps its position, so the
				// positions after it do not shift.
				view.setVisibility(View.GONE);
			}
		} else if (strId == R.string.reCategorization) {
			view = inflater.inflate(R.layout.listitem_sp_text_with_subtext_dropdown, parent, false);
			((TextView) view.findViewById(R.id.tvText)).setText(strId);
			TextView tvSubText = ((TextView) view.findViewById(R.id.tvSubText));
			// Without a current categorization only the main text remains; otherwise the value is
			// formatted into an HTML string resource.
			if (currCategorization != null) {
				String currCate = activity.getString(R.string.currCategorization_html, currCategorization);
				tvSubText.setText(Html.fromHtml(currCate));
			} else {
				tvSubText.setVisibility(View.GONE);

			}
		} else {
			view = inflater.inflate(R.layout.listitem_sp_default_dropdown, parent, false);
			((TextView) view.findViewById(R.id.tvText)).setText(strId);
		}

		return view;
	}
}
