package io.bluemoon.common.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import io.bluemoon.utils.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file, optionally with a progress dialog, and reports to its listener
 * on the main thread.
 */
public class DownloadTask extends AsyncTask<String, Integer, String>
{
    public interface DownloadListener
    {
        void onSuccess(File file);

        void onError(String result);
    }

    private final Context context;
    private final File dest;
    private final int progressStrRes;
    private final boolean showProgress;
    private DownloadListener listener;
    private ProgressDialog progressDlg;

    public DownloadTask(Context context, File dest, int progressStrRes, boolean showProgress)
    {
        this.context = context;
        this.dest = dest;
        this.progressStrRes = progressStrRes;
        this.showProgress = showProgress;
    }

    public void setDownloadListener(DownloadListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        if(showProgress)
        {
            progressDlg = DialogUtil.getInstance().getProgressBarDialog(context, progressStrRes);
            try
            {
                if(progressDlg != null)
                    progressDlg.show();
            }
            catch(Exception e)
            {
                // Not an activity context: download without the dialog.
                progressDlg = null;
            }
        }
    }

    /**
     * Returns null on success, else the error text.
     */
    @Override
    protected String doInBackground(String... urls)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection)new URL(urls[0]).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if(code < 200 || code >= 300)
                return "HTTP " + code;
            int total = conn.getContentLength();
            if(dest.getParentFile() != null)
                dest.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            long done = 0;
            while((n = in.read(buf)) != -1)
            {
                out.write(buf, 0, n);
                done += n;
                if(total > 0)
                    publishProgress((int)(done * 100 / total));
            }
            out.close();
            in.close();
            return null;
        }
        catch(Exception e)
        {
            dest.delete();
            return e.toString();
        }
        finally
        {
            if(conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        if(progressDlg != null)
            progressDlg.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String error)
    {
        if(progressDlg != null)
        {
            try
            {
                progressDlg.dismiss();
            }
            catch(Exception e)
            {
            }
        }
        if(listener == null)
            return;
        if(error == null)
            listener.onSuccess(dest);
        else
            listener.onError(error);
    }
}
