package io.bluemoon.activity.news;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.recyclerview.IViewType;
import android.support.v7.recyclerview.LastItemVisibleListener;
import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FragmentWithAllowBackPressed;

import java.util.ArrayList;

/**
 * 소식 Fragment.
 * 이 추상 클래스에 읽은 소식과 읽지 않은 소식 목록의 기본 구조를 담는다.
 * @param <T> Adapter에 들어갈 T
 */
public abstract class Fm_NewsBase<T extends IViewType> extends
        FragmentWithAllowBackPressed {



    public Fm_NewsBase() {
        super(R.layout.fm_news);
    }

    RecyclerView listView;
    protected RecyclerArrayAdapter<T> adapter;
    protected SwipeRefreshLayout swipeLayout;

    protected final int GET_LIST_MODE_UNREAD_NEWS_LOAD = 0;
    protected final int GET_LIST_MODE_READ_NEWS_LOAD = 1;

    protected boolean isAutoRefreshing = false;
    protected int iStartPos = 0;
    protected boolean isEndOfList = false;
    protected int currGetListMode = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter, the scroll listener and the first load are set up only when isReset is
        // true.
        if (isReset) {
            adapter = getAdapter();
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            listView.setAdapter(adapter);
            // The last item coming into view loads the next page: read news follow the unread ones.
            listView.addOnScrollListener(new LastItemVisibleListener(listView) {
                @Override
                public void onLastItemVisible() {
                    startRefresh();
                }
            });

            swipeLayout.setOnRefreshListener(getOnRefreshListener());
            startRefresh();
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeColors(
                getActivity().getResources().getIntArray(R.array.swipeRefreshColors));
        listView = (RecyclerView) v.findViewById(R.id.lvMessage);
    }

    /** 현재 갖고 있는 Adapter,startPos등 값을 초기화하고 리스트를 새로고침한다.(reset).
     * 이 메소드 사용시 ListView의 내용이 새로고침된다.*/
    protected void reloadList() {
        clearListview();
        startRefresh();
    }

    /**
     * 리스트와 데이터를 새로고침한다.<br>
     * 읽지 않은 소식 데이터부터 먼저 가져와 읽은 소식 데이터를 이어붙인다.
     */
    protected void startRefresh() {
        // While a load is pending or the end has been reached, the call only stops the spinner.
        // The scroll listener can fire many times, and this keeps it from queuing overlapping
        // loads.
        if (!isAutoRefreshing && !isEndOfList) {
            isAutoRefreshing = true;
            FandomHandler.with(this).post(new Runnable() {
                @Override
                public void run() {
                    // filter receives the items already shown and the new page, and returns the
                    // items to append.
                    adapter.addAll(
                            filter(adapter.getArrBody(), getItemsWrapper())
                    );
                    swipeLayout.setRefreshing(false);
                    isAutoRefreshing = false;
                }
            });
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    /** 리스트 아이템을 모두 지우고 상태를 초기화한다.<br>
     * currGetListMode = 0<br>isAutoRefreshing = false
     * <br>startPos = 0
     * <br>isEndOfList = false
     * <br>adapter.clear();*/
    protected void clearListview() {
        currGetListMode = GET_LIST_MODE_UNREAD_NEWS_LOAD;
        isAutoRefreshing = false;
        if (adapter != null)
            adapter.clear();
        iStartPos = 0;
        isEndOfList = false;
    }

    /**
     * 현재 모드에 맞는 소식 목록을 한 페이지(30개)씩 가져온다.<br>
     * 추가로 iStartPos, currGetListMode 값을 변경한다.<br>
     * 읽지 않은 소식이 한 페이지보다 적으면 읽은 소식을 0부터 가져오도록 바꾸고,
     * 읽은 소식이 한 페이지보다 적으면 리스트의 끝으로 표시한다.
     */
    protected ArrayList<T> getItemsWrapper() {
        ArrayList<T> array;
        if (currGetListMode == GET_LIST_MODE_UNREAD_NEWS_LOAD)
            array = getUnReadItems(iStartPos);
        else
            array = getReadItems(iStartPos);
        // The offset moves one page of 30 before the size check. For example, after reading at 0
        // and 30, the next read starts at 60.
        iStartPos += 30;

        // A short page means this source is used up. For example, 12 unread items switch the mode
        // to read with offset 0 and return those 12, and the next call reads read items from 0.
        if (array.size() < 30) {
            if (currGetListMode == GET_LIST_MODE_UNREAD_NEWS_LOAD) {
                currGetListMode = GET_LIST_MODE_READ_NEWS_LOAD;
                iStartPos = 0;
                //읽지 않은 소식을 다함.
                //읽은 소식은 0부터.
                //가져온 소식이 없으면 바로 읽은 소식을 가져온다.
                if (array.size() == 0) {
                    // With no unread items, this recurses once to return the first read page
                    // instead of an empty list. It recurses only once, because the mode is now
                    // read.
                    array = getItemsWrapper();
                }
            } else {
                // A short read page ends the list, and startRefresh refuses more loads until
                // clearListview resets the flag.
                isEndOfList = true;
            }
        }

        return array;
    }

    @Override
    protected NewsActivity getRealActivity() {
        return (NewsActivity) getActivity();
    }

    protected abstract RecyclerArrayAdapter<T> getAdapter();

    protected abstract ArrayList<T> getUnReadItems(int startPos);

    protected abstract ArrayList<T> getReadItems(int startPos);

    protected abstract SwipeRefreshLayout.OnRefreshListener getOnRefreshListener();

    protected abstract ArrayList<T> filter(ArrayList<T> lastArray,
                                              ArrayList<T> arrayList);

}
