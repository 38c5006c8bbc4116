package io.bluemoon.dialog;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;

/**
 * Base of the more-menus: a list of string ids, and the delete and block steps they share, each
 * asked for once more before it is done.
 */
public class DialogBase {
    /**
     * Holds the application context, never an activity, so the static field keeps no screen alive.
     * init must run before confirmDelete can show its failure toast.
     */
    protected static Context context;

    public static void init(Context appContext) {
        // getApplicationContext is taken even when an activity is passed in.
        context = appContext.getApplicationContext();
    }

    protected interface MenuListener {
        void onItemClicked(long stringID);
    }

    /**
     * A tap closes the list and hands on the string id of the item tapped.
     */
    protected static void showMenu(FragmentActivity activity, int[] items, final MenuListener listener) {
        new Fm_Dlg_Listview.Builder(activity, 0).setAdapter(items)
                .setDlgOnItemClickListener(new Fm_Dlg_Listview.DlgOnItemClickListener() {
                    @Override
                    public void onDlgLvItemClick(AdapterView<?> parent, View view, int rawPosition, long id, DialogFragment dialog) {
                        // The menu is closed before the callback runs, so the callback may open
                        // the next dialog at once.
                        dialog.dismiss();
                        listener.onItemClicked(id);
                    }
                }).build().show(activity.getSupportFragmentManager(), "listView");
    }

    /**
     * Requests url once the user agrees; onDeleted runs when the server reports success.
     */
    public static void confirmDelete(FragmentActivity activity, final String url, final Runnable onDeleted) {
        DialogUtil.getInstance().showYesNoDialog(activity, 0, R.string.deleteConfirm, false, new Fm_Dlg_Default.DlgYesNoListener() {
            @Override
            public void OnClick_Yes(Fm_Dlg_Default sender) {
                // The request is sent only after Yes.
                RequestData.get().request(url, new RequestDataListener() {
                    @Override
                    public void OnDownloadComplete(String result, String rawJson) {
                        // onDeleted runs only when the server reports success. On failure a toast
                        // shows through the static context, and the caller is not told.
                        if (RequestDataHelper.isSuccess(result))
                            onDeleted.run();
                        else
                            DialogUtil.getInstance().showToast(context, R.string.connectFail);
                    }
                });
            }

            // Declining sends nothing, and onDeleted never runs.
            @Override
            public void OnClick_No(Fm_Dlg_Default sender) {
            }
        });
    }

    /**
     * Puts the user on the local deny list once the user agrees, then runs onBlocked.
     */
    public static void confirmBlock(final FragmentActivity activity, final long userID, final String name, final Runnable onBlocked) {
        DialogUtil.getInstance().showYesNoDialog(activity, R.string.userBlock, R.string.hidePostGuide, true, new Fm_Dlg_Default.DlgYesNoListener() {
            @Override
            public void OnClick_Yes(Fm_Dlg_Default sender) {
                // The block is recorded through CommonUtil.userBlock, and onBlocked runs as soon
                // as that call returns.
                CommonUtil.userBlock(activity, userID, name);
                onBlocked.run();
            }

            // Declining blocks no one, and onBlocked never runs.
            @Override
            public void OnClick_No(Fm_Dlg_Default sender) {
            }
        });
    }
}
