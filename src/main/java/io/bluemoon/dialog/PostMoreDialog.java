/*
 * Builds a post's more-menu from string ids and routes the tapped id to an action. showMyPost and
 * showPost only choose the items. The private show maps each id to edit, delete after
 * confirmation, an alarm toggle stored through DBHandler, report after confirmation, or block.
 * Results go back through PostMoreDialogListener and, when given, a RedrawManager. The alarm
 * item's label is read from the stored status each time the menu opens, so it offers the opposite
 * of the current state.
 */
package io.bluemoon.dialog;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.RedrawManager;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.ReportDTO;
import io.bluemoon.helper.InsertReport;
import io.bluemoon.helper.OnCommonCompleteListener;
import io.bluemoon.utils.DialogUtil;

/**
 * A post's more-menu: edit, delete and the alarm switch for one's own post; the alarm switch,
 * report and block for another's.
 */
public class PostMoreDialog extends DialogBase {

    public static void showMyPost(FandomBaseActivity activity, MessageDTO dto, RedrawManager redrawManager, PostMoreDialogListener listener) {
        show(activity, dto, redrawManager, listener, new int[]{R.string.edit, R.string.delete, getAlarmTextID(dto)});
    }

    public static void showPost(FandomBaseActivity activity, MessageDTO dto, RedrawManager redrawManager, PostMoreDialogListener listener) {
        show(activity, dto, redrawManager, listener, new int[]{getAlarmTextID(dto), R.string.report, R.string.userBlock});
    }

    /**
     * A stored -1 means the post's alarms are off, so the item offers alarmOn. Any other value,
     * such as 0, offers alarmOff.
     */
    private static int getAlarmTextID(MessageDTO dto) {
        return DBHandler.getInstance().getBoardMessageAlarmDenyStatus(dto.messageID) == -1 ? R.string.alarmOn : R.string.alarmOff;
    }

    private static void show(final FandomBaseActivity activity, final MessageDTO dto, final RedrawManager redrawManager,
                             PostMoreDialogListener postMoreDialogListener, int[] items) {
        // A null listener becomes an empty one, so the branches below call it without null checks.
        final PostMoreDialogListener listener = postMoreDialogListener != null ? postMoreDialogListener : new PostMoreDialogListener() {
        };
        showMenu(activity, items, new MenuListener() {
            @Override
            public void onItemClicked(long id) {
                // The id is the string resource id of the tapped item, as ListviewDlgAdapter
                // reports it.
                if (id == R.string.edit) {
                    listener.onEditButtonClicked();
                } else if (id == R.string.delete) {
                    confirmDelete(activity, InitUrlHelper.deleteMessage(dto.messageID), new Runnable() {
                        @Override
                        public void run() {
                            listener.onDelete();
                        }
                    });
                } else if (id == R.string.alarmOff || id == R.string.alarmOn) {
                    // alarmOff stores -1 and alarmOn stores 0, the values getAlarmTextID reads.
                    // Tapping alarmOff writes -1, so the next menu offers alarmOn.
                    int status = id == R.string.alarmOff ? -1 : 0;
                    // The database, the DTO and the listener are all updated, so the next menu,
                    // the drawn row and the caller agree.
                    DBHandler.getInstance().insertBoardMessageAlarmDenyStatus(dto.messageID, status);
                    dto.alarmStaus = status;
                    listener.onAlarmStatusChanged(status);
                    // With no RedrawManager, only the listener learns of the change.
                    if (redrawManager != null)
                        redrawManager.redrawSingleRow(dto);
                } else if (id == R.string.report) {
                    confirmReport(activity, dto);
                } else if (id == R.string.userBlock) {
                    confirmBlock(activity, dto.userID, dto.userName, new Runnable() {
                        @Override
                        public void run() {
                            listener.onBlockuserButtonClicked();
                            // After a block the whole list is notified, not just this post's row.
                            if (redrawManager != null)
                                redrawManager.notifyAllDataSetChanged(dto);
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks with a guide naming the writer and, on yes, sends a report on the post. The completion
     * callback ignores the result.
     */
    private static void confirmReport(final FandomBaseActivity activity, final MessageDTO dto) {
        String guide = activity.getString(R.string.reportGuide, dto.userName);
        DialogUtil.getInstance().showYesNoDialog(activity, R.string.report, guide, true, new Fm_Dlg_Default.DlgYesNoListener() {
            @Override
            public void OnClick_Yes(Fm_Dlg_Default sender) {
                // Sends target POST and type COMMON_REPORT; messageID names the post and userID
                // names its writer.
                InsertReport.insertReport(activity, new OnCommonCompleteListener<Object, Object>() {
                    @Override
                    public void OnComplete(Object result1, Object result2) {
                    }
                }, activity.getArtistID(), ReportDTO.ReportTarget.POST.value, ReportDTO.ReportType.COMMON_REPORT.value, dto.messageID, dto.userID);
            }

            @Override
            public void OnClick_No(Fm_Dlg_Default sender) {
            }
        });
    }
}
