/*
 * Provides an abstract fragment base that hosts a WebView inside a pull-to-refresh layout and lets
 * page JavaScript call back into the app. initViews wires the WebView to a view client, an
 * alert-handling chrome client and a bridge exposed to scripts as "android", and builds the base
 * user-agent string. Loads made through the loadUrl methods go through loadUrl(WebView, String),
 * which adds the session cookie, the session header and a session-bearing user agent only for URLs
 * on the app's server. Date and time requests from a page go through a shared DateTimePicker,
 * whose callbacks run the page's named JavaScript function with the chosen value. Subclasses
 * supply the alert title and extra hooks for URL overriding and page completion.
 */
package io.bluemoon.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import io.bluemoon.activity.schedule.Fm_AnswerList;
import io.bluemoon.activity.schedule.Fm_ScheduleDetail;
import io.bluemoon.activity.schedule.ScheduleActivity;
import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.activity.webview.CommonWebViewBridge;
import io.bluemoon.activity.write.WriteScheduleAnswerActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.ScheduleAnswerDTO;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.JSonMessageUtil;
import io.bluemoon.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Subclasses must implement the three abstract hooks; the layout passed to the parent constructor
 * must contain the webView and swipeLayout ids used by initViews.
 */
public abstract class FragmentWebViewBase extends FragmentWithAllowBackPressed implements SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout swipeLayout;
    protected WebView webView;
    /**
     * Read only by onResume, where a changed session triggers a reload only while this is false;
     * the bridge's updateSchedule sets it to true.
     */
    protected boolean reloadOnResume = true;
    /**
     * Snapshot of the session taken when the fragment instance is created, compared in onResume to
     * detect a login change since then.
     */
    private String sessionID = MainUserCtrl.getInstance().getSessionID();
    /**
     * Null until initViews runs; setUserAgent uses it as the base and may append the session to
     * it.
     */
    protected String userAgentString;

    public FragmentWebViewBase() {
        super(R.layout.fm_webview_base);
    }

    @Override
    protected FandomBaseActivity getRealActivity() {
        return (FandomBaseActivity)getActivity();
    }


    @Override
    public void onResume() {
        super.onResume();

        // A null snapshot skips the check entirely. Example: snapshot "A" and current session "B"
        // moves the snapshot to "B", then reloads only if reloadOnResume is false.
        if( sessionID!=null && !sessionID.equals(MainUserCtrl.getInstance().getSessionID())) {
            sessionID = MainUserCtrl.getInstance().getSessionID();
            if(!reloadOnResume) reload();
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        webView = (WebView) v.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The view client needs the activity, so initViews must run while the fragment is
        // attached.
        webView.setWebViewClient(new CustomWebViewClient(getRealActivity(), this));
        webView.setWebChromeClient(new CustomWebChromeClient());
        // Page scripts reach the bridge methods as window.android.
        webView.addJavascriptInterface(new WebViewBridge(getRealActivity(), this), "android");

        swipeLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeColors(getActivity().getResources().getIntArray(R.array.swipeRefreshColors));
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setEnabled(true);

        // The marker is appended directly to the system user agent with no separator before it.
        userAgentString = webView.getSettings().getUserAgentString() + "FandomWebView;";
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until the view client's onPageFinished turns it off.
        swipeLayout.setRefreshing(true);
        reload();
    }

    protected void reload() {
        if(webView!=null) {
            // Reloading through loadUrl instead of WebView.reload re-applies the headers and user
            // agent for the current session.
            loadUrl(webView, webView.getUrl());
        }
    }

    public void loadUrl(String url) {
        loadUrl(webView, url);
    }

    protected void loadUrl(WebView view, String url) {
        // 모바일 대응 Cookie 저장
        if(view!=null) {
            HashMap<String, String> headers = new HashMap<String, String>();
            // Both the cookie and the sessionID header carry the session current at call time, not
            // the fragment's snapshot.
            if(isSessionUrl(url)) {
                headers.put("Cookie", "JSESSIONID=" + MainUserCtrl.getInstance().getSessionID());
                headers.put("sessionID", MainUserCtrl.getInstance().getSessionID());
            }
            // javascript: URLs, such as the picker callbacks, run script without changing the user
            // agent; a null URL also skips it.
            if(url != null && !url.startsWith("javascript:")) {
                setUserAgent(view, url);
            }
            view.loadUrl(url, headers);
        }
    }

    /**
     * Only the app's own server gets the session.
     */
    private boolean isSessionUrl(String url) {
        return InitUrlHelper.isSameHost(url, InitUrlHelper.getServer());
    }

    private void setUserAgent(WebView view, String url) {
        // Example: for a server URL with session "abc", the agent becomes the system string
        // followed by "FandomWebView;JSESSIONID=abc;"; other hosts get it without the session
        // part.
        view.getSettings().setUserAgentString(isSessionUrl(url) ? userAgentString + "JSESSIONID=" + MainUserCtrl.getInstance().getSessionID() + ";" : userAgentString);
    }

    /**
     * Returns true when the WebView consumed the back step, false when there is no history;
     * requires initViews to have set webView.
     */
    public boolean goBack() {
        boolean result = false;
        if(webView.canGoBack()) {
            webView.goBack();
            result = true;
        }
        return result;
    }

    /**
     * Title for the JavaScript alert dialog.
     */
    protected abstract String initTitle();
    /**
     * Called only when the base client did not handle the URL; returning true stops the WebView
     * from loading it.
     */
    protected abstract boolean extraShouldOverrideUrlLoading(WebView view, String url);
    /**
     * Runs after the refresh spinner is stopped, for every finished page.
     */
    protected abstract void extraOnPageFinished(WebView view, String url);

    private class CustomWebViewClient extends CustomWebViewClientBase {
        public CustomWebViewClient(FandomBaseActivity activity, FragmentBase fragment) {
            super(activity, fragment);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The base client decides first, then the subclass; only when neither takes the URL is
            // the user agent set, because such navigation loads in the view without passing
            // through loadUrl.
            boolean result = super.shouldOverrideUrlLoading(view,url);
            if(!result) result = extraShouldOverrideUrlLoading(view, url);
            if(!result) setUserAgent(view, url);
            return result;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            if(FragmentWebViewBase.this.swipeLayout.isRefreshing()) FragmentWebViewBase.this.swipeLayout.setRefreshing(false);
            extraOnPageFinished(view, url);
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // The dialog cannot be cancelled, so OK is the only way to confirm the JsResult and
            // let the page continue; returning true tells the WebView the app shows the alert
            // itself.
            new AlertDialog.Builder(view.getContext())
                    .setTitle(initTitle())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }
    }

    /**
     * WebView calls JavascriptInterface methods off the UI thread, so methods that touch views or
     * activities post their work with runOnUiThread.
     */
    private class WebViewBridge extends CommonWebViewBridge {
        private FandomBaseActivity activity;
        private FragmentWebViewBase fragment;

        public WebViewBridge(FandomBaseActivity activity, FragmentWebViewBase fragment) {
            // The fragment is kept here rather than passed to the parent bridge, which receives
            // null.
            super(activity, null);
            this.activity = activity;
            this.fragment = fragment;
        }

        @android.webkit.JavascriptInterface
        public void addSchedule(final String date_yyMMdd) {
            // Ignored unless the host activity is a ScheduleActivity.
            if(activity!=null && activity instanceof ScheduleActivity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ScheduleActivity.addSchedule(activity, date_yyMMdd);
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void login() {
            // Runs directly on the bridge thread rather than being posted.
            MainUserCtrl.getInstance().logonCheck(activity);
        }

        @android.webkit.JavascriptInterface
        public void viewScheduleAnswer(final String qID, final String pageID, final String title) {
            if(activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        // Both IDs arrive as strings and are parsed to long to build the answer
                        // list URL.
                        args.putString("url",  Fm_AnswerList.getUrl(Long.parseLong(qID), Long.parseLong(pageID)) );
                        args.putString("title", title);

                        activity.replaceMainFragment(Fm_AnswerList.class, args, true, true);
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void addScheduleAnswer(final String qID, final String pageID) {
            if(activity!=null && fragment!=null) {
                // A non-numeric ID or any exception from addAnswer shows a toast instead of
                // opening the editor.
                try {
                    long _qID = Long.parseLong(qID);
                    long _pageID = Long.parseLong(pageID);
                    WriteScheduleAnswerActivity.addAnswer(activity, fragment, _qID, _pageID);

                } catch (Exception e) {
                    DialogUtil.getInstance().showToast(activity, R.string.alertDuringWriteInformation);
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void updateScheduleAnswer(String json) {
            try {
                // Expects JSON such as {"aID":5,"content":"..."}; aID is required, while a missing
                // content gives an empty string through optString.
                JSONObject object = new JSONObject(json);
                ScheduleAnswerDTO dto = new ScheduleAnswerDTO();
                dto.aID = object.getLong("aID");
                dto.content = object.optString("content");

                // The content text is handed to JSonMessageUtil together with the DTO before the
                // update screen opens.
                JSonMessageUtil.parseContentsFromJson(dto, dto.content);

                WriteScheduleAnswerActivity.updateAnswer(activity, fragment, dto);
            } catch (Exception e) {
                DialogUtil.getInstance().showToast(activity, R.string.alertDuringWriteInformation);
            }
        }

        @android.webkit.JavascriptInterface
        public void selectDate(String date_yyyyMMdd, String function) {
            // The picker stores function, and its callback later runs it in this fragment's page.
            if(dateTimePicker!=null) {
                dateTimePicker.showDatePicker(activity, fragment, date_yyyyMMdd, function);
            }
        }

        @android.webkit.JavascriptInterface
        public void selectTime(String time_HHmmss, String function) {
            if(dateTimePicker!=null) {
                dateTimePicker.showTimePicker(activity, fragment, time_HHmmss, function);
            }
        }

        @android.webkit.JavascriptInterface
        public void finishAddSchedule() {
            if(activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onBackPressed();
                        // The toast follows the back navigation, in the same UI-thread task.
                        DialogUtil.getInstance().showToast(activity, R.string.dayScheduleInputGuide);
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void updateSchedule(final String pageID) {
            if(activity!=null && activity instanceof ScheduleActivity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Long pID = Long.parseLong(pageID);
                            if (pID != null) {
                                // The flag is set before the activity's update is requested; a
                                // parse failure leaves the flag unchanged and is ignored.
                                reloadOnResume = true;

                                ((ScheduleActivity)activity).updateSchedule(pID);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void finishUpdateSchedule() {
            if(activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onBackPressed();
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void onBackPressed() {
            if(activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onBackPressed();
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void closeFragment() {
            if(activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       // A ScheduleActivity gets its own back handling; any other activity uses
                       // its normal back press.
                       if(activity instanceof ScheduleActivity) {
                            ((ScheduleActivity)activity).onActivityBackPressed();
                       } else {
                            activity.onBackPressed();
                       }
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void hideCommentHelper() {
            if(activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Has an effect only when this bridge's fragment is a Fm_ScheduleDetail.
                        if(fragment instanceof Fm_ScheduleDetail) {
                            ((Fm_ScheduleDetail)fragment).hideCommentHelper();
                        }
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void viewUserPage(final String userID, final String userImg, final String userName) {
            if(activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A non-numeric user ID makes the call do nothing.
                            long _userID = Long.parseLong(userID);
                            UserPageActivity.startUserPage(activity, _userID, userImg, userName);
                        } catch (Exception e) {}
                    }
                });
            }
        }


    }

    //----------------------------------------------------------------------------------------
    //	DateTime Picker
    //----------------------------------------------------------------------------------------
    private DateTimePicker dateTimePicker = new DateTimePicker();

    /**
     * Remembers one target (activity, fragment, function) at a time; each show call that passes
     * its checks overwrites it, so the callback reaches whichever page asked last.
     */
    public static class DateTimePicker
            implements com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener,
            com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener {

        /**
         * Set only by the show methods, and read by the set callbacks.
         */
        FandomBaseActivity activity;
        FragmentWebViewBase fragment;
        String function;
        public DateTimePicker() { }

        //----------------------------------------------------------------------------------------
        //	Date Picker
        //----------------------------------------------------------------------------------------
        public void showDatePicker(FandomBaseActivity activity, FragmentWebViewBase fragment,
                                   String date_yyyyMMdd, String function) {
            // A null activity or empty date shows nothing and keeps the previous target.
            if(activity!=null && !StringUtil.isEmpty(date_yyyyMMdd)) {
                this.activity = activity;
                this.fragment = fragment;
                this.function = function;

                // Calendar.MONTH is zero-based, and the dialog's newInstance takes the month in
                // that same form.
                Calendar cal = DateUtil.strToCalendar(date_yyyyMMdd);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog =
                        com.fourmob.datetimepicker.date.DatePickerDialog.newInstance(this, year, month, day);
                datePickerDialog.setVibrate(true);
                // The year wheel offers only years 2000 to 2029.
                datePickerDialog.setYearRange(2000, 2029);
                datePickerDialog.show(activity.getSupportFragmentManager(), "datePicker");
            }
        }

        //----------------------------------------------------------------------------------------
        //	Time Picker
        //----------------------------------------------------------------------------------------
        public void showTimePicker(FandomBaseActivity activity, FragmentWebViewBase fragment,
                                   String time_HHmmss, String function) {
            if(activity!=null && !StringUtil.isEmpty(time_HHmmss)) {
                this.activity = activity;
                this.fragment = fragment;
                // The target is stored before parsing, so a malformed time still replaces it even
                // though no dialog appears.
                this.function = function;

                try {
                    // Example: "14:30:00" gives hour 14 and minute 30; text that does not parse
                    // throws ParseException, which is swallowed.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    Date date = sdf.parse(time_HHmmss);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);

                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, hour, min, false);
                    timePickerDialog.show(activity.getSupportFragmentManager(), "timePicker");
                } catch (ParseException e) {}
            }
        }

        @Override
        public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog, int year, int month, int day) {
            if(fragment!=null && !StringUtil.isEmpty(function)) {
                // Starts from the current time and replaces only year, month and day. Example:
                // month 2 and day 5 become "-03-05" in the string.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);
                String date = DateUtil.calendarToStr(cal, "yyyy-MM-dd");

                // With function "setDate" this loads javascript:setDate("<date>"), so the page's
                // function receives a quoted yyyy-MM-dd string.
                fragment.loadUrl("javascript:" + function + "(\"" + date + "\")");
            }
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            if(fragment!=null && !StringUtil.isEmpty(function)) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                // The pattern writes the seconds as a literal 00. Example: hour 9 and minute 5
                // become "09:05:00".
                String time = DateUtil.calendarToStr(cal, "HH:mm:00");

                // Like onDateSet, the call goes through the fragment's loadUrl, which skips the
                // user-agent change for javascript: URLs.
                fragment.loadUrl("javascript:" + function + "(\"" + time + "\")");
            }
        }
    }

}
