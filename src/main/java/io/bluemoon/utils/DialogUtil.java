/*
 * Central singleton for showing the app's dialogs, progress indicators and toasts. init must run
 * first with a context so that toast_Y_pos holds the offset used by each top-aligned toast;
 * without it that offset stays 0. Fragment-based dialogs are built by Fm_Dlg_Default or
 * Fm_Dlg_Listview and shown on the activity's support fragment manager under fixed tags, while the
 * plain Dialog and AlertDialog variants wrap a view the caller supplies. The instance holds one
 * shared progress dialog and two reusable Toast objects, so later calls reuse or replace what
 * earlier calls put on screen. The report flow chains a list dialog into a yes/no confirmation and
 * reports the outcome through ReportDialogListener.
 */
package io.bluemoon.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.MessageBaseDTO;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.db.dto.ReportDTO;
import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.dialog.AdapDlgReport;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.dialog.Fm_Dlg_Listview;
import io.bluemoon.helper.AlarmPreferencesHelper;
import io.bluemoon.helper.DateTimeInputHelper;

/**
 * Lint's InflateParams warning is suppressed for the whole class because the toast layouts are
 * inflated with a null parent; a Toast has no parent view to inflate into.
 */
@SuppressLint("InflateParams")
public class DialogUtil {



    public static int resError = -1;
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the stored
     * context and the toast offset stay unset until init runs.
     */
    private static DialogUtil _instance = new DialogUtil();
    private Context context;
    /**
     * Shared by both showToast overloads: it is created on first use and after that only gets new
     * text, so a new message replaces the one on screen instead of queuing behind it.
     */
    Toast toast;
    /**
     * Shared by all showToastForAlarm overloads; the Toast is built with the context of the first
     * call and gets a freshly inflated view on each later call.
     */
    Toast toastForAlarm;
    /**
     * The single tracked progress dialog, null when none is held; only the showProgressDialog
     * overloads set it, and dismissProgressDialog always clears it.
     */
    ProgressDialog progressDialog;
    /**
     * Vertical offset in pixels for top-aligned toasts, set by init to 60 dp: density 2.0 gives
     * 120 px and density 1.5 gives 90 px.
     */
    private int toast_Y_pos;
    /**
     * Set whenever showProgressDialog runs without throwing, even if a dialog was already held,
     * and cleared only when dismissProgressDialog dismisses a dialog that is showing.
     */
    public boolean isProgressDlgShown = false;

    private DialogUtil() {

    }

    /**
     * Call once with a context before any toast is shown, otherwise top-aligned toasts sit at
     * offset 0. The cast to int truncates, so at density 1.33 the offset is 60 × 1.33 = 79.8,
     * stored as 79 px.
     */
    public static void init(Context context) {
        getInstance().context = context;
        DisplayMetrics metrics = DimUtil.getDisplayMetrics(context);
        getInstance().toast_Y_pos = (int) (60 * metrics.density);
    }

    public static DialogUtil getInstance() {
        return _instance;
    }

    /**
     * Resolves the body string through the activity and delegates with the dialog cancelable and
     * no click listener.
     */
    public Fm_Dlg_Default showSingleDialog(FragmentActivity activity, int titleId, int body, boolean isHtmlBody) {
        return showSingleDialog(activity, titleId, activity.getString(body), isHtmlBody, true, null);
    }

    /**
     * Same as the overload above, but forwards a listener for the single button.
     */
    public Fm_Dlg_Default showSingleDialog(FragmentActivity activity, int titleId, int body, boolean isHtmlBody,
            Fm_Dlg_Default.DlgSingleListener listener) {
        return showSingleDialog(activity, titleId, activity.getString(body), isHtmlBody, true, listener);
    }

    /**
     * Shows a one-button Fm_Dlg_Default under the tag default_dlg. Returns null when creating or
     * showing it throws, for example the IllegalStateException a fragment commit raises after the
     * activity has saved its state, so callers must check for null.
     */
    public Fm_Dlg_Default showSingleDialog(FragmentActivity activity, int titleId, String body, boolean isHtmlBody,
            boolean isCancelAble, Fm_Dlg_Default.DlgSingleListener listener) {
        Fm_Dlg_Default fdd;
        try {
            fdd = Fm_Dlg_Default.newInstance(titleId, body,
                    isHtmlBody, isCancelAble, Fm_Dlg_Default.ShowButton.Single);
            fdd.setOnClickListener(listener);
            fdd.show(activity.getSupportFragmentManager(), "default_dlg");
        } catch (IllegalStateException e) {
            fdd = null;
        } catch (Exception e) {
            fdd = null;
        }
        return fdd;
    }

    /**
     * Builds a title-less Dialog with a transparent window background, so only the supplied view
     * is visible, and shows it at once; it keeps Dialog's default of being cancelable.
     */
    public Dialog showCustomDialog(Context context, View v) {
        Dialog mDialog = new Dialog(context);
        // The no-title feature must be requested before setContentView; requesting it after
        // content has been added makes Android throw.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(v);
        mDialog.show();
        return mDialog;
    }

    /**
     * Same as the overload above with an explicit cancel flag, applied before the view is set and
     * the dialog is shown.
     */
    public Dialog showCustomDialog(Context context, View v, boolean isCancleAble) {
        Dialog mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(isCancleAble);
        mDialog.setContentView(v);
        mDialog.show();

        return mDialog;
    }

    /**
     * AlertDialog variant of the custom dialog: the view goes to the builder, and
     * requestWindowFeature is called before show, while the window still holds no content.
     */
    public Dialog showCustomAlertDialog(Context context, View v, boolean isCancleAble) {
        AlertDialog mDialog = new AlertDialog.Builder(context)
                .setView(v)
                .setCancelable(isCancleAble)
                .create();
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(isCancleAble);
        mDialog.show();
        return mDialog;
    }

    /**
     * Same setup as showCustomDialog but leaves showing to the caller, so the dialog can be
     * configured further first, for example with listeners.
     */
    public Dialog createCustomDialog(Context context, View v, boolean isCancleAble) {
        Dialog mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(isCancleAble);
        mDialog.setContentView(v);
        return mDialog;
    }

    /**
     * Resolves the body string and delegates to the String overload, which always makes the dialog
     * cancelable.
     */
    public Fm_Dlg_Default showYesNoDialog(FragmentActivity activity, int titleId, int body, boolean isHtmlBody,
            Fm_Dlg_Default.DlgYesNoListener listener) {
        return showYesNoDialog(activity, titleId, activity.getString(body), isHtmlBody, listener);
    }

    /**
     * Shows a two-button Fm_Dlg_Default under the tag default_dlg. Unlike showSingleDialog it
     * never returns null: if showing throws IllegalStateException, the caller gets a freshly built
     * instance that has no listener and was never shown, and any other exception propagates.
     */
    public Fm_Dlg_Default showYesNoDialog(FragmentActivity activity, int titleId, String body, boolean isHtmlBody,
            Fm_Dlg_Default.DlgYesNoListener listener) {
        Fm_Dlg_Default fdd;
        try {
            fdd = Fm_Dlg_Default.newInstance(titleId, body,
                    isHtmlBody, true, Fm_Dlg_Default.ShowButton.Double);
            fdd.setOnClickListener(listener);
            fdd.show(activity.getSupportFragmentManager(), "default_dlg");
        } catch (IllegalStateException e) {
            fdd = Fm_Dlg_Default.newInstance(titleId, body,
                    isHtmlBody, true, Fm_Dlg_Default.ShowButton.Double);
        }
        return fdd;
    }

    /**
     * Same flow as the overload above, plus a dismiss listener set before showing; the instance
     * returned after an IllegalStateException has neither listener.
     */
    public Fm_Dlg_Default showYesNoDialog(FragmentActivity activity, int titleId, String body, boolean isHtmlBody,
            Fm_Dlg_Default.DlgYesNoListener listener, DialogInterface.OnDismissListener dismissListener) {
        Fm_Dlg_Default fdd;
        try {
            fdd = Fm_Dlg_Default.newInstance(titleId, body,
                    isHtmlBody, true, Fm_Dlg_Default.ShowButton.Double);
            fdd.setOnClickListener(listener);
            fdd.setOnDismissListener(dismissListener);
            fdd.show(activity.getSupportFragmentManager(), "default_dlg");
        } catch (IllegalStateException e) {
            fdd = Fm_Dlg_Default.newInstance(titleId, body,
                    isHtmlBody, true, Fm_Dlg_Default.ShowButton.Double);
        }
        return fdd;
    }

    /**
     * Two-button dialog whose body is a view built by the caller; there is no try block here, so
     * an IllegalStateException from show reaches the caller.
     */
    public Fm_Dlg_Default showYesNoDialog(FragmentActivity activity, int titleId, View customView,
            Fm_Dlg_Default.DlgYesNoListener listener) {
        Fm_Dlg_Default fm_Dlg_Default = Fm_Dlg_Default.newInstance(titleId, customView, Fm_Dlg_Default.ShowButton.Double);
        fm_Dlg_Default.setOnClickListener(listener);
        fm_Dlg_Default.show(activity.getSupportFragmentManager(), "default_dlg");
        return fm_Dlg_Default;
    }

    /**
     * Builds a horizontal, non-cancelable progress dialog without showing it. It is not stored in
     * progressDialog, so dismissProgressDialog never closes it; any Throwable, such as an unknown
     * string ID, yields null.
     */
    public ProgressDialog getProgressBarDialog(Context context, int StringID) {
        ProgressDialog dialog;
        try {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(context.getString(StringID));
            dialog.setCancelable(false);
        } catch (Throwable e) {
            dialog = null;
        }
        return dialog;
    }

    public void showProgressDialog(Context context, int StringID) {
        showProgressDialog(context, StringID, true);
    }

    /**
     * Dismisses any held dialog first because the String overload only creates a dialog when the
     * field is null; without this step a second call would leave the old dialog and its old
     * message on screen.
     */
    public void showProgressDialog(Context context, int StringID, boolean isCancelAble) {
        try {
            if (progressDialog != null) {
                dismissProgressDialog();
            }
            showProgressDialog(context, context.getString(StringID), isCancelAble);
        } catch (Throwable e) {
            progressDialog = null;
        }
    }

    /**
     * Creates and shows an indeterminate dialog with an empty title only when none is held; called
     * directly while one is held, it keeps that dialog and its old message. If creation throws,
     * the field is cleared and isProgressDlgShown is left as it was.
     */
    public void showProgressDialog(Context context, String msg, boolean isCancelAble) {
        try {
            if(progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "", msg, true, isCancelAble);
            }
            isProgressDlgShown = true;
        } catch (Throwable e) {
            progressDialog = null;
        }
    }

    /**
     * Dismisses the held dialog only if it is currently showing, but the finally block drops the
     * reference in every case, including when dismiss throws.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                isProgressDlgShown = false;
            }
        } catch (Exception e) {

        } finally {
            progressDialog = null;
        }

    }

    /**
     * Resolves the message resource and shows it through the String overload.
     */
    public void showErrorDialog(Context context, int messageRes) {
        showErrorDialog(context, context.getString(messageRes));
    }

    /**
     * Shows a message-only alert with the system alert icon and no buttons, so the user closes it
     * by cancelling, which AlertDialog allows by default.
     */
    public void showErrorDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();
    }

    /**
     * Shows a long, top-aligned toast for a schedule entry. A null context does nothing, and any
     * Throwable during inflating or binding is swallowed, so a failure simply shows no toast.
     */
    public void showToastForAlarm(Context context, ScheduleDTO dto, int iconResId) {
        if (context != null) {
            try {
                if (toastForAlarm == null) {
                    toastForAlarm = new Toast(context);
                }
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.toast_schedule, null);
                ImageView ivToast = (ImageView) layout.findViewById(R.id.ivToast);
                TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
                TextView tvTime = (TextView) layout.findViewById(R.id.tvTime);
                ivToast.setImageResource(iconResId);
                // Joins the category label and the entry title: a category label Birthday and a
                // title Party give Birthday : Party.
                tvTitle.setText(context.getString(dto.category.getStringId()) + " : " + dto.title);
                DateTimeInputHelper.setTimeResultView(context, dto, tvTime);
                toastForAlarm.setView(layout);
                // Top centre, toast_Y_pos pixels down, so the position depends on init having run.
                toastForAlarm.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toast_Y_pos);
                toastForAlarm.setDuration(Toast.LENGTH_LONG);
                toastForAlarm.show();
            } catch (Throwable e) {

            }

        }
    }

    /**
     * Shows a top-aligned toast for an incoming message or post. What it reveals depends on the
     * stored preview setting, while the sender's profile image is loaded either way.
     */
    public void showToastForAlarm(Context context, MessageBaseDTO messageDTO, boolean isPost) {
        if (context != null) {
            try {
                if (toastForAlarm == null) {
                    toastForAlarm = new Toast(context);
                }
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.layout_push_toast, null);
                ImageView ivUser = (ImageView) layout.findViewById(R.id.ivUser);
                TextView tvUserID = (TextView) layout.findViewById(R.id.tvUserID);
                TextView tvMessage = (TextView) layout.findViewById(R.id.tvMessage);
                GlideHelper.displayProfile_M(context, messageDTO.userImg, ivUser);
                boolean isPreview = AlarmPreferencesHelper.getPreviewSetting(context);
                // With preview on, the sender name and the first content text, passed through
                // LinkUtil.autoLink, are shown; with it off, a fixed Fandom label and a generic
                // string chosen by isPost hide who sent what.
                if (isPreview) {
                    tvUserID.setText(messageDTO.userName);
                    LinkUtil.autoLink(context, tvMessage, messageDTO.getFirstContentMentionedText(), null, null, null);
                } else {
                    tvUserID.setText("Fandom");
                    if (isPost) {
                        tvMessage.setText(R.string.postAdded);
                    } else {
                        tvMessage.setText(R.string.messageArrive);
                    }

                }

                toastForAlarm.setView(layout);
                toastForAlarm.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toast_Y_pos);
                toastForAlarm.setDuration(Toast.LENGTH_LONG);
                toastForAlarm.show();
            } catch (Throwable e) {

            }

        }
    }

    /**
     * Note counterpart of the message toast: same layout and preview rule, but with preview on the
     * body is the note text itself, and with it off the generic string is noteArrive.
     */
    public void showToastForAlarm(Context context, NoteDTO noteDTO) {
        if (context != null) {
            try {
                if (toastForAlarm == null) {
                    toastForAlarm = new Toast(context);
                }
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.layout_push_toast, null);
                ImageView ivUser = (ImageView) layout.findViewById(R.id.ivUser);
                TextView tvUserID = (TextView) layout.findViewById(R.id.tvUserID);
                TextView tvMessage = (TextView) layout.findViewById(R.id.tvMessage);
                GlideHelper.displayProfile_L(context, noteDTO.senderImgUrl, ivUser);
                boolean isPreview = AlarmPreferencesHelper.getPreviewSetting(context);
                if (isPreview) {
                    tvUserID.setText(noteDTO.senderName);
                    tvMessage.setText(noteDTO.content);
                } else {
                    tvUserID.setText("Fandom");
                    tvMessage.setText(R.string.noteArrive);
                }
                toastForAlarm.setView(layout);
                toastForAlarm.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toast_Y_pos);
                toastForAlarm.setDuration(Toast.LENGTH_LONG);
                toastForAlarm.show();
            } catch (Throwable e) {

            }

        }
    }

    /**
     * Resolves the string only when a context exists, since getString needs one.
     */
    public void showToast(Context context, int toastMsgStringID) {
        if (context != null) {
            showToast(context, context.getString(toastMsgStringID));
        }
    }

    /**
     * The first call fixes the toast's context and long duration; later calls only swap the text
     * and show it again, so rapid calls update one toast rather than queuing several.
     */
    public void showToast(Context context, String toastMsg) {
        if (context != null) {
            if (toast == null) {
                toast = Toast.makeText(context, toastMsg, Toast.LENGTH_LONG);
            } else {
                toast.setText(toastMsg);
            }
            toast.show();
        }
    }

    /**
     * Builds a new toast on each call instead of using the shared one, so these can queue behind
     * each other; it is top-aligned using toast_Y_pos.
     */
    public void showToast_CustomView(Context context, View view) {
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toast_Y_pos);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Warns only on API level 10 or lower.
     */
    public void showLowOsVersionWarning(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            showToast(context, R.string.lowOsVersionWarning);
        }
    }

   // 신고 다이얼로그
    public void showReportDialog(final FragmentActivity activity, final ReportDialogListener<ReportDTO.ReportType> reportDialogListener) {
        // Lists report reasons from AdapDlgReport; picking one opens a yes/no confirmation and
        // closes the list straight after, so the outcome reaches the caller only through
        // reportDialogListener.
        final AdapDlgReport adapDlgReport = new AdapDlgReport(activity);
        new Fm_Dlg_Listview.Builder(activity, 0)
                .setAdapter(adapDlgReport).setDlgOnItemClickListener(new Fm_Dlg_Listview.DlgOnItemClickListener() {
            @Override
            public void onDlgLvItemClick(AdapterView<?> parent, View v, final int rawPosition, long id, final DialogFragment dialogFragment) {
                // The adapter's item ID serves as a string resource ID, both as the confirmation
                // title and inside the HTML body, so AdapDlgReport must return resource IDs from
                // getItemId.
                int strID = (int) id;
                String text = activity.getString(R.string.reportConfirm_html,activity.getString(strID));
                DialogUtil.getInstance().showYesNoDialog(activity, strID, text, true, new Fm_Dlg_Default.DlgYesNoListener() {
                    @Override
                    public void OnClick_Yes(Fm_Dlg_Default dlg) {
                        // rawPosition is captured at click time, so the chosen report type is
                        // handed over even though the list dialog is already gone when Yes is
                        // pressed.
                        reportDialogListener.onYesClicked(adapDlgReport.getItem(rawPosition));
                    }

                    @Override
                    public void OnClick_No(Fm_Dlg_Default dlg) {
                        reportDialogListener.onNoClicked();
                    }
                });
                // Closing the list after the confirmation has been requested means that answering
                // No does not return the user to the list.
                dialogFragment.dismiss();
            }
        }).build().show(activity.getSupportFragmentManager(), "listView");
    }

    /**
     * Callback for showReportDialog: onYesClicked receives the confirmed report type, and
     * onNoClicked runs when the confirmation is declined.
     */
    public interface ReportDialogListener<T> {
        public void onYesClicked(T item);
        public void onNoClicked();
    }
}
