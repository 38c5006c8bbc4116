/*
 * Lets the user add and remove lock-screen balloon messages kept in the database through
 * DBHandler. onCreate wires the list, the three input fields and the add button, then calls
 * load(). load() rebuilds both the messages list and the adapter's display strings from the
 * database, so a row's position in the list is also its index in messages. Adding and removing
 * each write to the database first and then call load() again, so the screen always shows what the
 * database holds.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.LockMessageDTO;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;

import java.util.ArrayList;

/**
 * The user's own balloon messages, each shown every day between a start and an end time
 * ("HH:mm"); "%s" in a message stands for the user's name. A tap on one offers to remove it.
 */
public class LockThemeMessageActivity extends FandomBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Mirrors the adapter row for row; onItemClick looks up the tapped row by the same index here,
     * so the two must be filled together in load().
     */
    private final ArrayList<LockMessageDTO> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText etMessage, etStartTime, etEndTime;
    private View tvEmpty;

    public static void startActivity(FandomBaseActivity activity) {
        CommonUtil.startActivity(activity, LockThemeMessageActivity.class, null);
    }

    public LockThemeMessageActivity() {
        super(R.layout.activity_lock_theme_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lockThemeMessage);
        ListView lvMessage = (ListView) findViewById(R.id.lvMessage);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvMessage.setAdapter(adapter);
        lvMessage.setOnItemClickListener(this);
        tvEmpty = findViewById(R.id.tvEmpty);
        etMessage = (EditText) findViewById(R.id.etMessage);
        etStartTime = (EditText) findViewById(R.id.etStartTime);
        etEndTime = (EditText) findViewById(R.id.etEndTime);
        findViewById(R.id.butAdd).setOnClickListener(this);
        load();
    }

    private void load() {
        messages.clear();
        adapter.clear();
        // A null result is treated as an empty list instead of failing; the list then shows the
        // empty view.
        ArrayList<LockMessageDTO> list = DBHandler.getInstance().getLockMessages(1, Integer.MAX_VALUE);
        if (list != null) messages.addAll(list);
        for (LockMessageDTO dto : messages) {
            // Each row reads start, end and text, for example "09:00 ~ 18:00  Good morning %s";
            // the "%s" is shown as typed, not filled in with a name.
            adapter.add(dto.startTime + " ~ " + dto.endTime + "  " + dto.message);
        }
        // The empty view is shown only while no message is stored.
        tvEmpty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        LockMessageDTO dto = new LockMessageDTO();
        dto.message = etMessage.getText().toString().trim();
        dto.startTime = etStartTime.getText().toString().trim();
        dto.endTime = etEndTime.getText().toString().trim();
        // Each new message gets the single day entry 0.
        dto.day.add(0);
        // insertLockMessage refuses times not in HH:mm form.
        if (!dto.message.isEmpty() && DBHandler.getInstance().insertLockMessage(dto)) {
            // Only the text is cleared; the start and end times stay filled in for the next
            // message.
            etMessage.setText("");
            load();
        } else {
            DialogUtil.getInstance().showToast(this, R.string.lockThemeMessageInvalid);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        DialogUtil.getInstance().showYesNoDialog(this, 0, R.string.lockThemeMessageRemoveAsk, false, new Fm_Dlg_Default.DlgYesNoListener() {
            @Override
            public void OnClick_Yes(Fm_Dlg_Default dlg) {
                // position is the row tapped when the dialog opened, looked up in messages, which
                // load() keeps in the same order as the adapter.
                DBHandler.getInstance().deletelockMessage(messages.get(position).messageID);
                load();
                dlg.dismiss();
            }

            @Override
            public void OnClick_No(Fm_Dlg_Default dlg) {
                dlg.dismiss();
            }
        });
    }
}
