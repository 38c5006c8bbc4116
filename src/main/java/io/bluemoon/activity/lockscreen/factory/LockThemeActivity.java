/*
 * Lists the lock themes stored in the DB as single-choice rows, with the current theme checked.
 * load rebuilds themes and the adapter together, so a row's position is its index in themes. A tap
 * makes that theme current and returns RESULT_OK. A long tap asks for confirmation, removes the
 * theme, makes LockThemeHelper reread its current theme and reloads. The create button opens
 * LockThemeCreateActivity with request 128, and a RESULT_OK from it reloads the list.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.LockThemeDTO;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;

import java.util.ArrayList;

/**
 * The themes on this device: a tap puts one in use, a long tap removes it, and a new one can be
 * made.
 */
public class LockThemeActivity extends FandomBaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Kept in the same order as the adapter rows, because click positions index into it.
     */
    private final ArrayList<LockThemeDTO> themes = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View tvEmpty;

    public static void startActivity(FandomBaseActivity activity) {
        CommonUtil.startActivity(activity, LockThemeActivity.class, null);
    }

    public LockThemeActivity() {
        super(R.layout.activity_lock_theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lockTheme);
        ListView lvTheme = (ListView) findViewById(R.id.lvTheme);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        lvTheme.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvTheme.setAdapter(adapter);
        lvTheme.setOnItemClickListener(this);
        lvTheme.setOnItemLongClickListener(this);
        tvEmpty = findViewById(R.id.tvEmpty);
        findViewById(R.id.butCreate).setOnClickListener(this);
        load();
    }

    private void load() {
        themes.clear();
        ArrayList<LockThemeDTO> all = DBHandler.getInstance().getAllLockThemes();
        // A null result from the DB is treated as no themes.
        if (all != null) themes.addAll(all);
        adapter.clear();
        // Asking for the current id can make the first theme current when the stored id names no
        // theme.
        int currLockID = LockThemeHelper.getInstance().getCurrLockId(this);
        ListView lvTheme = (ListView) findViewById(R.id.lvTheme);
        for (int i = 0; i < themes.size(); i++) {
            adapter.add(themes.get(i).title);
            // In single-choice mode checking one row unchecks the others. For example, with
            // currLockID 5 and themes with lockIDs 3 and 5, row 1 ends up checked.
            lvTheme.setItemChecked(i, themes.get(i).lockID == currLockID);
        }
        tvEmpty.setVisibility(themes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setCurrLockTheme also stores the lockID in preferences, so the choice persists.
        LockThemeHelper.getInstance().setCurrLockTheme(themes.get(position));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        DialogUtil.getInstance().showYesNoDialog(this, 0, R.string.lockThemeRemoveAsk, false, new Fm_Dlg_Default.DlgYesNoListener() {
            @Override
            public void OnClick_Yes(Fm_Dlg_Default dlg) {
                DBHandler.getInstance().removeLockTheme(themes.get(position));
                // Passing true makes the helper reread the current theme; if the removed theme was
                // current, the helper falls back to the first theme left.
                LockThemeHelper.getInstance().getCurrLockTheme(LockThemeActivity.this, true);
                load();
                dlg.dismiss();
            }

            @Override
            public void OnClick_No(Fm_Dlg_Default dlg) {
                dlg.dismiss();
            }
        });
        // Returning true consumes the long tap, so no item click follows it.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The empty Bundle carries no LockThemeCreateMode, so the editor starts a new theme.
        LockThemeCreateActivity.startActivityForResult(this, 128, new Bundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the editor saved; backing out of it changes nothing here.
        if (requestCode == 128 && resultCode == RESULT_OK) load();
    }
}
