/*
 * Fetches the interstitial notices for the activity's artist and a type, and shows at most one of
 * them full-screen. show() starts the request. On success it walks the list in order and picks the
 * first notice that has interstitial content and whose uid is not marked for today, then passes
 * that notice to a new dialog through the dto field before showing it. onCreateView renders the
 * title, first text and optional image. Its close button can mark the uid for today, so later
 * calls skip that notice.
 */
package io.bluemoon.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.DialogFragmentBase;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dto.NoticeDTO;
import io.bluemoon.utils.Check;
import io.bluemoon.utils.GlideHelper;

import java.util.ArrayList;

/**
 * Full-screen notice: the first notice of the given type that is still running and was not put
 * away with "do not show today".
 */
public class Fm_Dlg_InterstitialNoti extends DialogFragmentBase {

    /**
     * Set by show() on a new instance before it is shown; onCreateView reads it.
     */
    private NoticeDTO dto;

    public static void show(final FandomBaseActivity activity, int type) {
        String url = InitUrlHelper.getInterstitialNotice(activity.getArtistID(), type);
        RequestArrayData.get().request(url, new RequestBundle<NoticeDTO>(), false, new RequestArrayDataListener<NoticeDTO>() {
            @Override
            public void OnDownloadSuccess(RequestBundle<NoticeDTO> rb, ArrayList<NoticeDTO> arrTemp, Object p) {
                for (NoticeDTO notice : arrTemp) {
                    // Skips null entries and notices without interstitial content. The uid is also
                    // the key checked here and set on close.
                    if (notice != null && notice.hasInterstitialNotice() && !Check.isUpdatedToday(notice.getUid())) {
                        Fm_Dlg_InterstitialNoti dlg = new Fm_Dlg_InterstitialNoti();
                        dlg.dto = notice;
                        try {
                            // The uid doubles as the fragment tag. If the activity's state is
                            // already saved, show throws IllegalStateException and nothing
                            // appears.
                            dlg.show(activity.getSupportFragmentManager(), notice.getUid());
                        } catch (IllegalStateException e) {
                        }
                        // Stops after the first match even when showing failed, so each call shows
                        // at most one dialog.
                        break;
                    }
                }
            }

            @Override
            public Object OnParseData(ArrayList<NoticeDTO> arrTemp, String rawJson) {
                // Turns the raw response into notices through ParseHelper.
                return ParseHelper.getNoticeList(arrTemp, rawJson);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background lets the layout's own edges and shading show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fm_dlg_interstitial_noti, container, false);
        // dto is not saved, so a dialog the system re-creates closes at once.
        if (dto == null) {
            dismiss();
            return v;
        }
        ((TextView) v.findViewById(R.id.tvTitle)).setText(dto.title);
        ((TextView) v.findViewById(R.id.tvContent)).setText(dto.getFirstText());
        ImageView ivNotice = (ImageView) v.findViewById(R.id.ivNotice);
        String img = dto.getFirstContentImageLink();
        // With no image link, the image view is removed from the layout rather than left as an
        // empty box.
        if (img != null)
            GlideHelper.display(getActivity(), img, ivNotice);
        else
            ivNotice.setVisibility(View.GONE);

        final CheckBox cbDoNotShow = (CheckBox) v.findViewById(R.id.cbDoNotShow);
        v.findViewById(R.id.butClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a ticked box marks the uid, which makes show() skip this notice for the
                // rest of the day. Closing without ticking lets the notice appear on the next
                // call.
                if (cbDoNotShow.isChecked())
                    Check.setUpdatedToday(dto.getUid());
                dismiss();
            }
        });
        return v;
    }
}
