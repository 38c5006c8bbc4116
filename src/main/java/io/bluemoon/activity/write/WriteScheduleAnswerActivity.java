/*
 * Screen for adding or editing an answer tied to a schedule question, with the choice made by the
 * isAddMode argument. addAnswer passes question and page ids, updateAnswer passes the existing
 * answer, and setThrowArgument reads whichever one the mode needs. getApi builds the matching URL,
 * or returns an empty string when the ids are not positive. onCreate uses that empty result to
 * warn and close before any setup.
 */
package io.bluemoon.activity.write;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.ScheduleAnswerDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

public class WriteScheduleAnswerActivity extends WriteBaseActivity {
    /**
     * Argument key for the mode; a missing key means add mode.
     */
    private static String IS_ADD_MODE = "isAddMode";
    /**
     * Default for absent ids; it fails getApi's positive check.
     */
    private static long INVALID = -1;
    private boolean isAddMode = true;
    private long qID;
    private long pageID;
    private ScheduleAnswerDTO answerDTO;

    @Override
    protected String getApi() {
        // Example: add mode with qID 5 and pageID 0 falls through to the empty string, as does
        // update mode with a null answer or an aID of 0.
        if (isAddMode && qID > 0 && pageID > 0)
            return InitUrlHelper.addScheduleAnswer(messageDTO, getArtistID(), qID, pageID);
        else if (!isAddMode && answerDTO != null && answerDTO.aID > 0)
            return InitUrlHelper.updateScheduleAnswer(messageDTO, getArtistID(), answerDTO.aID);
        else
            return "";
    }

    @Override
    protected ArrayList<Content> getDefaultItems() {
        ArrayList<Content> arrContent = new ArrayList<>();
        // Edit mode starts empty and is filled from the answer's contents in onCreate.
        if (isAddMode)
            arrContent.add(new ContentMentionedText());
        return arrContent;
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        isAddMode = args.getBoolean(IS_ADD_MODE, true);
        if (isAddMode) {
            qID = args.getLong("qID", INVALID);
            pageID = args.getLong("pageID", INVALID);
        } else {
            answerDTO = args.getParcelable(ScheduleAnswerDTO.class.getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getApi serves here only as a validity test; the toast and finish stop the screen before
        // the title and items are set.
        if (StringUtil.isEmpty(getApi())) {
            DialogUtil.getInstance().showToast(this, R.string.alertDuringWriteInformation);
            finish();
            return;
        }

        setTitle(R.string.writeInformation);

        strIdContentTextHint = R.string.insertContent;

        setEssentialMode(0);

        if (!isAddMode && answerDTO != null) {
            for (Content c : answerDTO.getContents()) {
                addItem(c);
            }
        }
    }

    public static void addAnswer(FandomBaseActivity activity, Fragment fragment, long qID, long pageID) {
        if (MainUserCtrl.getInstance().logonCheck(activity)) {
            Bundle args = new Bundle();
            // Both launchers key the fandom info by class name; the request codes are 134 for add
            // and 136 for update.
            args.putParcelable(FandomInfoBaseDTO.class.getName(), activity.getFandomInfoBaseDTO());
            args.putBoolean(IS_ADD_MODE, true);
            args.putLong("qID", qID);
            args.putLong("pageID", pageID);
            CommonUtil.startActivityForResult(activity, fragment, WriteScheduleAnswerActivity.class, args, 134);
        }
    }

    public static void updateAnswer(FandomBaseActivity activity, Fragment fragment, ScheduleAnswerDTO answerDTO) {
        if (MainUserCtrl.getInstance().logonCheck(activity)) {
            Bundle args = new Bundle();
            args.putParcelable(FandomInfoBaseDTO.class.getName(), activity.getFandomInfoBaseDTO());
            args.putBoolean(IS_ADD_MODE, false);
            args.putParcelable(ScheduleAnswerDTO.class.getName(), answerDTO);
            CommonUtil.startActivityForResult(activity, fragment, WriteScheduleAnswerActivity.class, args, 136);
        }
    }
}
