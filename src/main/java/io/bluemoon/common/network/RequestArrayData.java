/*
 * Runs paged list downloads on a thread pool and feeds each page into a RequestBundle and its
 * adapter. request() accepts a call only while the bundle is neither refreshing nor at its end. A
 * RequestThread then optionally waits on a pause listener, downloads the URL, lets the listener
 * parse into bundle.arrTemp, updates the paging fields and records a numeric result code. Results
 * reach the listener on the main thread through a Handler, except success code 1, which is
 * delivered on the worker. A loop listener may return further URLs, so one thread can fetch
 * several pages in turn.
 */
package io.bluemoon.common.network;

import android.os.Handler;
import android.os.Looper;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.helper.ThreadPoolManager;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.NetworkUtil;

import java.util.ArrayList;

public class RequestArrayData extends RequestDataBase
{
    /**
     * Single shared instance; volatile so the double-checked lock in get() publishes a fully built
     * object to other threads.
     */
    private static volatile RequestArrayData instance = null;
    /**
     * Bound to the main looper, so posted result callbacks run on the UI thread whichever pool
     * thread posts them.
     */
    private final Handler handler = new Handler( Looper.getMainLooper() );

    private RequestArrayData()
    {
    }

    public static RequestArrayData get()
    {
        if(instance == null)
        {
            synchronized(RequestArrayData.class)
            {
                if(instance == null)
                {
                    instance = new RequestArrayData();
                }
            }
        }
        return instance;
    }

    /**
     * Same as the four-argument form with isAutoParse true, so successful pages are added to the
     * bundle's adapter.
     */
    public <T> void request(String url, RequestBundle<T> requestBundle, RequestArrayDataListener<T> listener)
    {
        request(url, requestBundle, true, listener);
    }

    public <T> void request(String url, RequestBundle<T> requestBundle, boolean isAutoParse, RequestArrayDataListener<T> listener)
    {
        // Refused calls are silent: the listener gets no callback when the bundle is at end of
        // list or already refreshing.
        if(requestBundle.isCanGetData())
        {
            // Set before submitting, so a second call made before the task starts is already
            // refused.
            requestBundle.isRefreshing = true;
            ThreadPoolManager.submit(new RequestThread<T>(url, requestBundle, isAutoParse, listener));
        }
    }

    /**
     * Holds one request's inputs and outcome; run() does the network work and the result methods
     * hand the outcome to the listener.
     */
    private class RequestThread<T> extends Thread
    {
        protected String url = null;

        RequestBundle<T> requestBundle = null;
        RequestArrayDataListener<T> listener;
        boolean isAutoParse;
        /**
         * Whatever OnParseData returned, passed on unchanged to OnDownloadSuccess.
         */
        Object additionalDataFromParsing;

        //State
        int requestResult;

        public RequestThread(String url, RequestBundle<T> requestBundle, boolean isAutoParse, RequestArrayDataListener<T> listener)
        {
            setDaemon(true);
            this.url = url;
            this.requestBundle = requestBundle;
            // A null listener is replaced by one whose parse adds nothing, so later listener calls
            // need no null checks.
            this.listener = (listener == null) ? new DummyArrayDataControllerListener<T>() : listener;
            this.isAutoParse = isAutoParse;
            // Runs on the caller's thread; the swipe indicator is shown only before the first
            // successful load, not for later pages.
            if(requestBundle.isFirstRequest())
            {
                requestBundle.showSwipeLayoutLoadingView();
            }
        }

        @Override
        public void run()
        {
            // Pause phase: the worker polls the listener about every 300 ms until it says to go on
            // or to stop.
            if(isPauseListener(listener))
            {
                boolean isRun = true;
                RequestArrayDataPauseListener<T> pauseListner = (RequestArrayDataPauseListener<T>)listener;
                requestBundle.isOnPause = true;
                while(isRun)
                {
                    synchronized(pauseListner.getLockObject())
                    {
                        try
                        {
                            // Timed wait, so the worker wakes after 300 ms even if nothing
                            // notifies the lock object.
                            pauseListner.getLockObject().wait(300);
                        }
                        catch(InterruptedException e)
                        {
                        }
                    }
                    // 0 ends the pause and continues, 1 ends the request as stopped (21), and 2 or
                    // any other value keeps waiting.
                    int pauseState = ((RequestArrayDataPauseListener<T>)listener).onPause(requestBundle);
                    if(pauseState == 0)
                    {
                        isRun = false;
                    }
                    else if(pauseState == 2)
                    {
                        continue;
                    }
                    else if(pauseState == 1)
                    {
                        requestResult = 21;
                        requestBundle.isOnPause = false;
                        // A stop from the pause phase still goes through the end-of-thread path,
                        // so isRefreshing is cleared.
                        resultController();
                        return;
                    }
                }
                requestBundle.isOnPause = false;
            }
            // Set when the task is submitted and again here, and cleared only in the posted
            // end-of-thread runnable, which is what blocks duplicate requests in isCanGetData.
            requestBundle.isRefreshing = true;
            // Already at end of list: no download, just OnEndOfList and then OnThreadEnd with code
            // 11.
            if(requestBundle.isEndOfList)
            {
                requestResult = 11;
                resultController();
            }
            else
            {
                // Returning true from OnThreadStart skips the download and ends with code 21.
                boolean isStop = listener.OnThreadStart(requestBundle, requestBundle.arrTemp);
                if(isStop)
                {
                    requestResult = 21;
                    resultController();
                }
                else
                {
                    if(NetworkUtil.isConnected(context))
                    {
                        boolean isLoop;
                        do
                        {
                            // Each round downloads the current url, which isLoop may have
                            // replaced.
                            String jsonData = DownloadHtml.get(context, url);

                            if(jsonData != null && DownloadHtml.isSuccessDownloadHtml)
                            {
                                // arrTemp holds only the latest page; clearing it first keeps
                                // items from earlier rounds out of this parse.
                                requestBundle.arrTemp.clear();
                                additionalDataFromParsing = listener.OnParseData(requestBundle.arrTemp, jsonData);
                                // A short or empty page ends the list: with displayCount 30, a
                                // page of 12 items sets isEndOfList, and later request() calls are
                                // refused until reset.
                                if(requestBundle.arrTemp.size() == 0 || requestBundle.arrTemp.size() < requestBundle.displayCount)
                                {
                                    requestBundle.isEndOfList = true;
                                }
                                if(!requestBundle.isLoadingSucceedOneTime && requestBundle.arrTemp.size() > 0)
                                {
                                    // The pivot comes only from the first successful page; later
                                    // pages keep it.
                                    requestBundle.pivot = listener.getPivot(requestBundle.arrTemp, requestBundle.arrTemp.size());
                                }
                                if(requestBundle.arrTemp.size() > 0)
                                {
                                    requestBundle.lastTargetID = listener.getLastTargetID(requestBundle.arrTemp,
                                            requestBundle.arrTemp.size());
                                }
                                // Runs after pivot and lastTargetID are read, so those come from
                                // the unfiltered page.
                                boolean isEmpty = selectWorkWithIsEmpty(requestBundle.arrTemp);

                                if(!isEmpty)
                                {
                                    // SUCCESS
                                    requestBundle.isRemovedAllData = false;
                                    // withOutHandler_OnDownLoadSuccess picks code 1, which
                                    // delivers success on this worker thread instead of the main
                                    // thread.
                                    if(requestBundle.withOutHandler_OnDownLoadSuccess)
                                    {
                                        requestResult = 1;
                                    }
                                    else
                                    {
                                        requestResult = 0;
                                    }
                                }
                                else
                                {
                                    requestBundle.isRemovedAllData = true;
                                    // Code 4 arises only for a selecting listener, since only then
                                    // can selectWorkWithIsEmpty return true, so the cast in the
                                    // posted switch holds.
                                    requestResult = 4;
                                }
                                // Advances the offset even for empty or fully filtered pages, e.g.
                                // from 0 to 30 with the default displayCount.
                                requestBundle.startPoint += requestBundle.displayCount;
                            }
                            else
                            {
                                requestResult = 2;
                            }
                            // Must run before isLoop, so a code-1 success is delivered before the
                            // loop listener is asked for the next URL.
                            resultControllorWithoutHandler();
                            isLoop = isLoop(requestBundle);
                            // The end-of-thread step runs only on the last round; earlier rounds
                            // post their result without clearing isRefreshing.
                            resultControllerWithHandler(!isLoop);
                        }
                        while(isLoop);
                    }
                    else
                    {
                        requestResult = 3;
                        resultController();
                    }
                }
            }
        }

        /**
         * Drops items the selecting listener rejects, in place in arrTemp, and returns true only
         * when a non-empty page loses every item; other listeners and empty pages give false.
         */
        private boolean selectWorkWithIsEmpty(ArrayList<T> arrTemp)
        {
            boolean ret = false;
            if(listener instanceof RequestArrayDataSelectingListener && arrTemp.size() > 0)
            {
                ArrayList<T> arrSelected = new ArrayList<T>();
                // Iterates the original while removing from a copy, so the list being iterated is
                // never changed.
                arrSelected.addAll(arrTemp);
                RequestArrayDataSelectingListener<T> selectedListener = (RequestArrayDataSelectingListener<T>)listener;
                for(T t : arrTemp)
                {
                    if(selectedListener.isRemoveCondition(t))
                    {
                        arrSelected.remove(t);
                    }
                }
                arrTemp.clear();
                if(arrSelected.size() > 0)
                {
                    arrTemp.addAll(arrSelected);
                }
                else
                {
                    ret = true;
                }
            }
            return ret;
        }

        /**
         * Success-on-worker path; code 1 has no case in the posted switch, so it is delivered only
         * here.
         */
        private void resultControllorWithoutHandler()
        {
            switch(requestResult)
            {
                case 1:
                    onDownloadSuccess(additionalDataFromParsing);
                    break;
            }
        }

        private boolean isPauseListener(RequestArrayDataListener<T> listener)
        {
            return (listener instanceof RequestArrayDataPauseListener);
        }

        private void resultController()
        {
            resultControllerWithHandler(true);
        }

        /**
         * requestResult is read when the runnable runs, not when it is posted, so when another loop
         * round follows, the worker waits for the runnable to finish first.
         */
        private void resultControllerWithHandler(final boolean withEndOfThread)
        {
            final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            handler.post(new Runnable()
            {
                public void run()
                {
                    switch(requestResult)
                    {
                        case 0:
                            onDownloadSuccess(additionalDataFromParsing);
                            break;
                        case 2:
                            onDownloadFail(R.string.connectFail);
                            break;
                        case 3:
                            onDownloadFail(R.string.NeedInternet);
                            break;
                        case 4:
                            ((RequestArrayDataSelectingListener<T>)listener).onRemovedAllData();
                            break;
                        case 11:
                            listener.OnEndOfList(requestBundle);
                            break;
                    }
                    // Order matters: the adapter is cleared if flagged, the indicator hidden and
                    // OnThreadEnd told, and only then is isRefreshing cleared so a new request can
                    // start.
                    if(withEndOfThread)
                    {
                        clearAdapter();
                        requestBundle.hideSwipeLayoutLoadingView();
                        listener.OnThreadEnd(requestBundle, requestResult);
                        requestBundle.isRefreshing = false;
                    }
                    done.countDown();
                }
            });
            if(!withEndOfThread)
            {
                try
                {
                    // Not awaited on the final round, so the worker returns while the posted
                    // callbacks may still be pending.
                    done.await();
                }
                catch(InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * Asks a loop listener for a next URL by result code; a non-null URL starts another round,
         * while code 4 or a null answer ends the loop.
         */
        private boolean isLoop(RequestBundle<T> requestBundle)
        {
            boolean isLoop = false;
            if(listener instanceof RequestArrayDataLoopListener)
            {
                final RequestArrayDataLoopListener<T> loopListener = (RequestArrayDataLoopListener<T>)listener;
                String roopUrl = null;
                switch(requestResult)
                {
                    case 0:
                    case 1:
                        roopUrl = loopListener.isLoopAgainWithDownLoadSuccess(requestBundle);
                        break;
                    case 2:
                    case 3:
                        roopUrl = loopListener.isLoopAgainWithDownLoadFail(requestBundle);
                        break;
                }
                if(roopUrl != null)
                {
                    url = roopUrl;
                    isLoop = true;
                }
                else
                {
                    isLoop = false;
                }
            }
            return isLoop;
        }

        /**
         * Called on the main thread for code 0 and on the worker for code 1.
         */
        private void onDownloadSuccess(Object additionalDataFromParsing)
        {
            clearAdapter();
            if(isAutoParse)
            {
                // Adds arrTemp to the adapter before the listener sees it; with isAutoParse false
                // nothing is added here.
                requestBundle.addAll();
                if(!requestBundle.isLoadingSucceedOneTime)
                {
                    // The preload is posted 100 ms later on the main thread, and only after the
                    // first successful page.
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run()
                        {
                            requestBundle.preLoad();
                        }
                    }, 100);
                }
            }
            listener.OnDownloadSuccess(requestBundle, requestBundle.arrTemp, additionalDataFromParsing);
            // Set after the listener call, so inside OnDownloadSuccess isFirstRequest() still
            // reports the first page.
            requestBundle.isLoadingSucceedOneTime = true;
        }

        private void clearAdapter()
        {
            // One-shot flag: the adapter is cleared at most once per setting, on success or at
            // thread end, whichever comes first.
            if(requestBundle.isClearAdapter_BeforeAddAllList_Once)
            {
                requestBundle.isClearAdapter_BeforeAddAllList_Once = false;
                requestBundle.clearAdapter();
            }
        }

        private void onDownloadFail(int failMsssage)
        {
            if(requestBundle.isShowErrToast)
            {
                DialogUtil.getInstance().showToast(context, failMsssage);
            }
            if(!(requestBundle.isLoadingSucceedOneTime) && listener instanceof RequestArrayDataRetryListener)
            {
                ;
            }
            listener.OnDownloadFail(requestBundle);
        }
    }

    /**
     * Used when request() gets a null listener; its parse adds nothing, so a successful download
     * leaves arrTemp empty and marks the list ended.
     */
    public class DummyArrayDataControllerListener<T> extends RequestArrayDataListener<T>
    {
        @Override
        public Object OnParseData(ArrayList<T> arrTemp, String rawJson)
        {
            return null;
        }

        @Override
        public Object getPivot(ArrayList<T> arrTemp, int arraySize)
        {
            return null;
        }
    }
}
