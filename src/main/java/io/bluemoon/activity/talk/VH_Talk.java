/*
 * Binds one talk item into a reused RecyclerView row and wires the row's two click paths. getView
 * inflates the row and the constructor caches its child views. setDTO then fills those views from
 * a TalkDTO. A tap on the row opens the talk detail fragment with the DTO as its argument. The
 * more button opens a dialog whose choices depend on whether the current user wrote the talk;
 * delete and block both call back into the passed Fm_TalkBoard so it reloads its list.
 */
package io.bluemoon.activity.talk;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.MoreDialogBase;
import io.bluemoon.activity.write.UpdateTalkActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.TalkDTO;
import io.bluemoon.dialog.TalkMoreDialog;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.L;
import io.bluemoon.utils.TalkUtil;

// List Item - 토크 목록
public class VH_Talk extends RecyclerView.ViewHolder {
    View vTalk;
    TextView tvTalk;
    ImageView ivImage;
    TextView tvDate;
    View vAnonymity;
    TextView tvCategory;
    TextView tvTitle;
    LinearLayout llHeat;
    TextView tvHeat;
    TextView tvReplyCount;
    View butMore;

    public VH_Talk(View itemView) {
        super(itemView);

        // Child views are looked up once per holder, so each later bind only sets values and does
        // not search the view tree again.
        this.vTalk = itemView.findViewById(R.id.vTalk);
        tvTalk = itemView.findViewById(R.id.tvTalk);
        ivImage = itemView.findViewById(R.id.ivImage);
        tvDate = itemView.findViewById(R.id.tvDate);
        vAnonymity = itemView.findViewById(R.id.vAnonymity);
        tvCategory = itemView.findViewById(R.id.tvCategory);
        tvTitle = itemView.findViewById(R.id.tvTitle);
        llHeat = itemView.findViewById(R.id.llHeat);
        tvHeat = itemView.findViewById(R.id.tvHeat);
        tvReplyCount = itemView.findViewById(R.id.tvReplyCount);
        butMore = itemView.findViewById(R.id.butMore);

    }

    /**
     * Passing attachToRoot false lets the RecyclerView attach the row itself while the row still
     * takes its layout params from the parent.
     */
    public static View getView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.listitem_talk, parent, false);
    }


    public void setDTO(final FandomBaseActivity activity, final Fm_TalkBoard fm, final TalkDTO dto) {
        try {
            // Rows with no activity or a non-positive talkID are left unbound, so a recycled row
            // keeps what its previous bind showed.
            if (activity == null || dto.talkID <= 0) {
                return;
            }

            GlideHelper.display(activity, dto.getThumbnail(), ivImage);
            // registTime is parsed with the first pattern as GMT and shown with the second,
            // minute-precision pattern.
            tvDate.setText(DateUtil.convertDateTimeFromGMT("yyyy-MM-dd HH:mm:ss.S", "yyyy.MM.dd HH:mm", dto.registTime));

            // Both branches set the visibility because the holder is reused, so an anonymous
            // talk's badge must be hidden again for a named one.
            if (dto.anonymous) {
                vAnonymity.setVisibility(View.VISIBLE);
            } else {
                vAnonymity.setVisibility(View.GONE);
            }

            tvTitle.setText(dto.title);
            TalkUtil.drawHeat(dto.heat, activity.getResources(), llHeat, tvHeat);

            // Appending "" turns the count into text, so setText shows the number instead of
            // treating an int as a string resource id.
            tvReplyCount.setText(dto.replyCount + "");

            vTalk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    // The whole DTO travels as a Parcelable under TalkDTO.NAME, so the detail
                    // fragment gets this item without fetching it again.
                    args.putParcelable(TalkDTO.NAME, dto);

                    activity.replaceMainFragment(Fm_TalkDetail.class, args, true, true);
                }
            });

            // Ownership is checked against the user index of the Fm_TalkBoard that the activity
            // holds, not the fm argument. If that lookup returns null, reading userInfo throws,
            // the catch below logs it, and the more button and category keep their earlier state.
            Fm_TalkBoard fmTalk = (Fm_TalkBoard) activity.getFragment(Fm_TalkBoard.class);
            // isMine is computed once per bind and captured by the listener, so the dialog choice
            // is fixed until the row is bound again.
            final boolean isMine = dto.userID == fmTalk.userInfo.userIndex;

            butMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(activity, fm, isMine, dto);
                }
            });

            // The category title comes from the string resource id that the category enum
            // supplies, and it is shown in square brackets.
            String category = "[" + activity.getString(dto.talkCategory.getTitleID()) + "]";

            tvCategory.setText(category);
        } catch (Exception e) {
            L.p("VH_Talk.setDTO error : " + e.toString());
        }
    }

    /**
     * Own talks get the edit/delete dialog and other talks get the block-user dialog. Delete and
     * block both reset the board list. Edit only starts UpdateTalkActivity for a result and does
     * not reset anything here.
     */
    private void showDialog(final FandomBaseActivity activity, final Fm_TalkBoard fm, boolean isMine, final TalkDTO dto) {
        if (isMine) {

            TalkMoreDialog.showMyTalk(activity, dto, new TalkMoreDialog.MyTalkMoreDialogListener() {
                @Override
                public void onEditButtonClicked() {
                    UpdateTalkActivity.startActivityForResult(activity, dto);
                }

                @Override
                public void onDelete() {
                    fm.resetTalkList();
                }
            });

        } else {
            TalkMoreDialog.showTalk(activity, dto, new MoreDialogBase.BlockUserListener() {
                @Override
                public void onBlockuserButtonClicked() {
                    fm.resetTalkList();
                }
            });
        }
    }
}
