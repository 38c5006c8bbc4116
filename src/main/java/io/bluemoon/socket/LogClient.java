/*
 * Singleton logger whose public event methods all go through send. Under the instance lock, send
 * checks the executor that init created, builds the request body on the caller's thread and queues
 * a post task. The pages map pairs each pageEnter with its later pageExit, so the exit event
 * carries the same name. After terminate, a later init creates a fresh executor.
 */
package io.bluemoon.socket;

import android.content.Context;
import android.support.v4.app.Fragment;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.utils.DeviceID;
import io.bluemoon.utils.L;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage log: each event goes to the server's /log as one form-encoded line (event, name,
 * deviceID, package, time), in order, on one background thread. Events before init or after
 * terminate are dropped; a failed send is only logged.
 */
public class LogClient {
    /**
     * Created eagerly, so getInstance never returns null and all callers share context, sender and
     * pages.
     */
    private static final LogClient instance = new LogClient();

    private Context context;
    /**
     * Null until init and again after terminate; send reads it under the same lock, and a null
     * here is what drops events.
     */
    private ExecutorService sender;
    /** The page name each fragment entered with. */
    private final Map<Fragment, String> pages = new WeakHashMap<Fragment, String>();

    public static LogClient getInstance() {
        return instance;
    }

    /**
     * A repeated init only replaces the context; an existing executor is kept, so events already
     * queued still go out.
     */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        if (sender == null) {
            sender = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void terminate() {
        if (sender != null) {
            // shutdown lets queued posts finish but accepts no new ones; nulling the field makes
            // later sends return early instead of failing in execute.
            sender.shutdown();
            sender = null;
        }
    }

    public void login(String type) {
        send("login", type);
    }

    public void pageEnter(Fragment fragment, String name) {
        synchronized (pages) {
            // A second enter for the same fragment overwrites the first name; weak keys let an
            // entry disappear with its fragment even without pageExit.
            pages.put(fragment, name);
        }
        send("pageEnter", name);
    }

    /**
     * Logs leaving the page and gives the name it was entered with (null if it never was).
     */
    public String pageExit(Fragment fragment) {
        String name;
        synchronized (pages) {
            // For a fragment never entered, remove gives null; the exit event is still sent, with
            // an empty name.
            name = pages.remove(fragment);
        }
        send("pageExit", name);
        return name;
    }

    public void retention() {
        send("retention", null);
    }

    public void trace(String name) {
        send("trace", name);
    }

    /**
     * Shares the lock with init and terminate, so sender cannot turn null between the check and
     * execute.
     */
    private synchronized void send(String event, String name) {
        if (sender == null) {
            return;
        }
        // Values are URL-encoded so a '&' or '=' in a name cannot split fields; null becomes
        // empty, so retention sends "name=" with nothing after it. The time is taken here, when
        // the event happens, not when it is posted.
        final String body = "event=" + encode(event) + "&name=" + encode(name) + "&deviceID=" + encode(DeviceID.get())
                + "&package=" + encode(context.getPackageName()) + "&time=" + System.currentTimeMillis();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                post(body);
            }
        });
    }

    private static void post(String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(InitUrlHelper.getServer() + "/log").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Reading the status completes the exchange; the response itself is ignored.
            conn.getResponseCode();
        } catch (Exception e) {
            L.p("LogClient : " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a standard charset, so the catch only satisfies the checked exception.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
