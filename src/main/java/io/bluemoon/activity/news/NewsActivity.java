/*
 * Builds the news screen as a two-tab pager whose start tab comes from a shared preference written
 * through setNewsStartTab. The static newRow and bindRow are used by both tabs' adapters, so every
 * row is built and filled the same way.
 */
package io.bluemoon.activity.news;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomViewPagerAdapter;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.GlideHelper;

/**
 * The news inbox: tab 0 the comment and schedule alarms, tab 1 the notes; it opens on the tab of the
 * last push that arrived.
 */
public class NewsActivity extends FandomBaseActivity {

    /**
     * Shared-preference key that holds the index of the tab to open on.
     */
    private static final String PREF_START_TAB = "newsStartTab";

    /**
     * tab is a pager index: 0 for alarms, 1 for notes, by the order the fragments are added in
     * onCreate.
     */
    public static void setNewsStartTab(Context context, int tab) {
        CommonUtil.setSharedPreferences(context, PREF_START_TAB, tab);
    }

    public NewsActivity() {
        super(R.layout.activity_news);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.news);
        ViewPager vpNews = (ViewPager) findViewById(R.id.vpNews);
        FandomViewPagerAdapter adapter = new FandomViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fm_News_Alarm(), getString(R.string.newsAlarm));
        adapter.addFragment(new Fm_News_Note(), getString(R.string.newsNote));
        vpNews.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(vpNews);
        // Must run after the adapter is set; with no stored value, the pager opens on tab 0.
        vpNews.setCurrentItem(CommonUtil.getSharedPreferences(this, PREF_START_TAB, 0));
    }

    /**
     * A row of either tab: who, what, when; an unread one in bold.
     */
    static RecyclerView.ViewHolder newRow(ViewGroup parent, View.OnClickListener listener) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_news, parent, false);
        // The whole row carries the click; Fm_NewsList.onClick finds the row's position from the
        // view.
        v.setOnClickListener(listener);
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    static void bindRow(RecyclerView.ViewHolder vh, String imgUrl, String name, String message, String time, boolean isUnread) {
        View v = vh.itemView;
        GlideHelper.displayProfile_M(v.getContext(), imgUrl, (ImageView) v.findViewById(R.id.ivUser));
        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        tvName.setText(name);
        // A null typeface with a style picks the default family in bold or normal; it is set on
        // every bind because rows are recycled.
        tvName.setTypeface(null, isUnread ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) v.findViewById(R.id.tvMessage)).setText(message);
        ((TextView) v.findViewById(R.id.tvTime)).setText(time);
    }
}
