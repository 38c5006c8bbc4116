package io.bluemoon.activity.news;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.recyclerview.IViewType;
import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * What both news tabs share: one row per item, a swipe that reloads from the unread news, a tap
 * that opens the item and shows it as read, and read news left out when already listed as unread.
 */
abstract class Fm_NewsList<T extends IViewType> extends Fm_NewsBase<T> implements View.OnClickListener {

    /**
     * Built on first request and then reused.
     */
    private RecyclerArrayAdapter<T> newsAdapter;

    /** Fills the row with NewsActivity.bindRow. */
    protected abstract void bindRow(RecyclerView.ViewHolder vh, T dto);

    /** Marks the item read and opens what it tells of. */
    protected abstract void open(T dto);

    /** Whether the two items tell of the same thing. */
    protected abstract boolean isSame(T last, T dto);

    @Override
    protected RecyclerArrayAdapter<T> getAdapter() {
        if (newsAdapter == null) {
            newsAdapter = new RecyclerArrayAdapter<T>() {
                @Override
                public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                    // Every row uses this fragment as its click listener. onClick then finds the
                    // row by its adapter position.
                    return NewsActivity.newRow(parent, Fm_NewsList.this);
                }

                @Override
                public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position) {
                    bindRow(vh, getItem(position));
                }
            };
        }
        return newsAdapter;
    }

    @Override
    public void onClick(View v) {
        // A view no longer bound to an item gives a negative position (NO_POSITION), and such a
        // tap is dropped.
        int pos = listView.getChildAdapterPosition(v);
        if (pos < 0) {
            return;
        }
        // open marks the item read; rebinding the row then drops its bold.
        open(adapter.getItem(pos));
        adapter.notifyItemChanged(pos);
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        };
    }

    @Override
    protected ArrayList<T> filter(ArrayList<T> lastArray, ArrayList<T> arrayList) {
        // Returns the items of arrayList that match no item of lastArray, in their order. With an
        // empty lastArray all are kept. Every pair is compared, so 20 by 20 items makes 400 isSame
        // calls.
        ArrayList<T> ret = new ArrayList<>();
        for (T dto : arrayList) {
            boolean isListed = false;
            for (T last : lastArray) {
                // |= does not stop at a match, so isSame runs for every listed item.
                isListed |= isSame(last, dto);
            }
            if (!isListed) {
                ret.add(dto);
            }
        }
        return ret;
    }
}
