/*
 * Holds one list's paging state and its adapter, shared through plain public fields by the
 * caller's thread, RequestArrayData's worker and the main thread. The request code reads
 * isCanGetData, updates arrTemp, startPoint, lastTargetID, pivot and the end and refresh flags,
 * and calls addAll, clearAdapter and the loading-view methods. The adapter is kept as Object and
 * handled by runtime type checks, so an adapter of another type is left alone. reset() returns the
 * paging state to the first page, and the map holds extra values for callers.
 */
package io.bluemoon.common.network;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.recyclerview.RecyclerArrayPreLoadAdapter;
import android.view.View;
import android.widget.ArrayAdapter;

import io.bluemoon.base.ArrayPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import za.co.immedia.pinnedheaderlistview.SectionedBaseArrayAdapter;

public class RequestBundle<T>
{
    /**
     * Holds the latest page only; the request thread clears and refills it each round.
     */
    public ArrayList<T> arrTemp = new ArrayList<T>();
    public boolean isLoadingSucceedOneTime = false;
    public boolean isEndOfList = false;
    public boolean isRefreshing = false;
    public boolean isOnPause = false;
    public long lastTargetID = 0;
    public int startPoint = 0;
    /**
     * Page size: fewer parsed items than this ends the list, and startPoint grows by it for each
     * page.
     */
    public int displayCount = 30;
    public boolean isShowErrToast = true;
    /**
     * One-shot flag consumed by the request thread, which clears the adapter once before the next
     * add and then sets it back to false.
     */
    public boolean isClearAdapter_BeforeAddAllList_Once = false;
    public boolean isRemovedAllData = false;
    public boolean withOutHandler_OnDownLoadSuccess = false;
    public Object adapter;
    public Object pivot;
    public View listView;
    public HashMap<Object, Object> mpAdditional = new HashMap<Object, Object>();

    public RequestBundle()
    {

    }

    /**
     * The loading-view helper is set up only when withLoadingView is true; the shorter
     * constructors all pass false.
     */
    public RequestBundle(Context context, View listView, Object listViewAdapter, boolean withLoadingView, boolean withRetryView)
    {
        setListViewAndAdapter(context, listView, listViewAdapter, withLoadingView, withRetryView);
    }

    public RequestBundle(Context context, Object adapter)
    {
        this(context, null, adapter, false);
    }

    public RequestBundle(Context context, View listView, Object listViewAdapter)
    {
        this(context, listView, listViewAdapter, false);
    }

    public RequestBundle(Context context, View listView, Object listViewAdapter, boolean withRetryView)
    {
        this(context, listView, listViewAdapter, false, withRetryView);
    }

    public void setListViewAndAdapter(Context context, View listView, Object listViewAdapter, boolean withLoadingView, boolean withRetryView)
    {
        this.listView = listView;
        this.adapter = listViewAdapter;
        if(withLoadingView)
        {
            initAutoRefreshHelper(context, listView, listViewAdapter, withRetryView);
        }
    }

    private void initAutoRefreshHelper(Context context, Object listView, Object listViewAdapter, boolean withRetryView)
    {
    }

    //////[START] Loading view
    public void showSwipeLayoutLoadingView()
    {
        // Only a SwipeRefreshLayout that is the direct parent of listView is driven; posting to
        // the layout lets callers on a worker thread use this too.
        if((listView != null) && (listView.getParent() instanceof SwipeRefreshLayout))
        {
            final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)listView.getParent();
            swipeRefreshLayout.post(new Runnable()
            {
                public void run()
                {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    public void hideSwipeLayoutLoadingView()
    {
        if((listView != null) && (listView.getParent() instanceof SwipeRefreshLayout))
        {
            final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)listView.getParent();
            swipeRefreshLayout.post(new Runnable()
            {
                public void run()
                {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }
    //////[END] Loading view

    ////////////////////////[START]isCanUpOrDown
    public boolean isFirstRequest()
    {
        return !isLoadingSucceedOneTime;
    }

    public boolean isCanGetData()
    {
        // Both flags must be false; e.g. a bundle at end of list refuses new requests until
        // reset().
        return (!isEndOfList && !isRefreshing);
    }

    //////////////////////////[END]isCanUpOrDown

    ///////////////////////////////[START]RESET
    public void reset()
    {
        reset(false, false);
    }

    /**
     * displayCount, isShowErrToast, isOnPause, isRemovedAllData and
     * withOutHandler_OnDownLoadSuccess keep their values; the adapter and the map are cleared only
     * when asked.
     */
    public void reset(boolean withAdapter, boolean withMap)
    {
        arrTemp.clear();
        isLoadingSucceedOneTime = false;
        isEndOfList = false;
        isRefreshing = false;
        lastTargetID = 0;
        startPoint = 0;
        isClearAdapter_BeforeAddAllList_Once = false;
        pivot = null;
        if(withAdapter)
        {
            clearAdapter();
        }
        if(withMap)
        {
            this.mpAdditional.clear();
        }
    }

    ///////////////////////////////[END]RESET
    /**
     * Adaper 종류에 따라 해당 Adapter가 갖고 있는 addAll Method를 이용한다.
     */
    @SuppressWarnings("unchecked")
    public void addAll()
    {
        addAll(arrTemp);
    }

    @SuppressWarnings("unchecked")
    public void addAll(ArrayList<T> items)
    {
        // Notification is off while adding, so n items trigger one notifyDataSetChanged instead of
        // n; that call also turns notify-on-change back on.
        if(adapter instanceof ArrayAdapter)
        {
            ArrayAdapter<T> arrayAdapter = (ArrayAdapter<T>)adapter;
            arrayAdapter.setNotifyOnChange(false);
            for(T t : items)
            {
                arrayAdapter.add(t);
            }
            arrayAdapter.notifyDataSetChanged();
        }
        else if(adapter instanceof ArrayPagerAdapter)
        {
            ((ArrayPagerAdapter<T>)adapter).addAll(items);
        }
        else if(adapter instanceof SectionedBaseArrayAdapter)
        {
            ((SectionedBaseArrayAdapter<T>)adapter).addAll(items);
        }
        else if(adapter instanceof RecyclerArrayAdapter)
        {
            ((RecyclerArrayAdapter)adapter).addAll(items);
        }
    }

    @SuppressWarnings("unchecked")
    public void clearAdapter()
    {
        // Checks types in the same order as addAll; a null adapter or one of another type is left
        // alone.
        if(adapter instanceof ArrayAdapter)
        {
            ((ArrayAdapter<T>)adapter).clear();
        }
        else if(adapter instanceof ArrayPagerAdapter)
        {
            ((ArrayPagerAdapter<T>)adapter).clear();
        }
        else if(adapter instanceof SectionedBaseArrayAdapter)
        {
            ((SectionedBaseArrayAdapter<T>)adapter).clear();
        }
        else if(adapter instanceof RecyclerArrayAdapter)
        {
            ((RecyclerArrayAdapter)adapter).clear();
        }
    }

    // put data to hashmap
    public void put(Object key, Object value)
    {
        this.mpAdditional.put(key, value);
    }

    // get data from hashmap
    public Object get(Object key, Object defaultValue)
    {
        // A missing key and a key mapped to null both give defaultValue.
        final Object value = this.mpAdditional.get(key);
        return (value != null) ? value : defaultValue;
    }

    @Override
    public String toString()
    {
        return "RequestBundle [isLoadingSucceedOneTime=" + isLoadingSucceedOneTime + ", isEndOfList=" + isEndOfList + ", isRefreshing="
                + isRefreshing + ", isOnPause=" + isOnPause + ", lastTargetID=" + lastTargetID + ", startPoint=" + startPoint
                + ", displayCount=" + displayCount + ", isShowErrToast=" + isShowErrToast + ", isClearAdapter_BeforeAddAllList_Once="
                + isClearAdapter_BeforeAddAllList_Once + ", isRemovedAllData=" + isRemovedAllData + "]";
    }

    public void preLoad() {
        // Only preload adapters react; RequestArrayData calls this after the first successful
        // page.
        if(adapter instanceof RecyclerArrayPreLoadAdapter) {
            ((RecyclerArrayPreLoadAdapter) adapter).preLoadImage();
        }
    }
}
