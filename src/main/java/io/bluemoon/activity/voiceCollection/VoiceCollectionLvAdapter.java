/*
 * Shows voice collection items as RecyclerView rows and keeps a second, unfiltered list so that
 * search text can narrow the rows and later restore them. Callers load rows through
 * addOrigianlArray, which fills both the unfiltered list and the adapter. SearchStarFilter reads
 * only the unfiltered list and replaces the adapter contents with what matches. Binding a row near
 * the end of the list asks the owning Fm_VoiceCollectionMain to fetch more data. The row buttons
 * use that fragment's shared state: mode, admin flag, finished flag and the dialog fields it
 * holds.
 */
package io.bluemoon.activity.voiceCollection;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.VoiceCollectionDTO;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.KoreanUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

public class VoiceCollectionLvAdapter
        extends RecyclerArrayAdapter<VoiceCollectionDTO> {

    private FandomBaseActivity activity;
    private View.OnClickListener listener;

    /**
     * Guards original. addOrigianlArray writes to it on the caller's thread, while
     * android.widget.Filter runs performFiltering on a worker thread.
     */
    private final Object mLock = new Object();
    /**
     * Holds every row ever added, no matter what the current filter shows. It is the only source
     * the filter reads.
     */
    private ArrayList<VoiceCollectionDTO> original = new ArrayList<>();
    private LayoutInflater inflater;
    private SearchStarFilter filter;
    private Fm_VoiceCollectionMain fm;

    /**
     * The listener given here is set on the root view of every row in onCreateItemViewHolder. fm
     * supplies paging, mode and admin state when rows are bound.
     */
    public VoiceCollectionLvAdapter(FandomBaseActivity activity, final Fm_VoiceCollectionMain fm, View.OnClickListener listener) {
        super();
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.fm = fm;
        this.listener = listener;
    }

    /**
     * original keeps the full, unfiltered list, and SearchStarFilter always filters from it. Rows
     * must be added both here and to the adapter, or a later filter would drop or restore the
     * wrong items. This method adds to original while holding mLock.
     */
    public void addOrigianlArray(ArrayList<VoiceCollectionDTO> original) {
        synchronized (mLock) {
            this.original.addAll(original);
        }
        super.addAll(original);
        super.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false because RecyclerView attaches the row itself. The holder is stored
        // as the view's tag so the shared click listener can get it back from the clicked view.
        View vResult = inflater.inflate(R.layout.listitem_voice_collection, parent, false);
        vResult.setOnClickListener(this.listener);
        ViewHolder viewHolder = new ViewHolder(vResult);
        vResult.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindBodyViewHolder(RecyclerView.ViewHolder tempvh, int position) {

        // 목록 끝 근처에 도달하면 다음 데이터를 요청
        if (position > (getCount() - 10)) {
            // getCount counts body rows only. With 50 rows, binding any position from 41 to 49
            // reaches this check. isCanGetData decides whether a fetch actually starts.
            if (fm.requestBundle.isCanGetData()) {
                fm.startParseThread();
            }
        }

        final ViewHolder viewHolder = (ViewHolder) tempvh;

        if(original == null) return;

        final VoiceCollectionDTO dto = getItem(position);

        if (viewHolder == null || dto == null)
            return;

        // Overwrites the item's artistID with the activity's artist on every bind. This changes
        // the stored item itself, not a copy.
        dto.artistID = activity.getArtistID();

        // In SELECT mode, pressing the action button asks for confirmation with the item's text.
        // On yes, the item goes back to the caller in the result intent under
        // VoiceCollectionDTO.CLASS_NAME and the activity finishes.
        if (fm.voiceCollectionMode == Fm_VoiceCollectionMain.VoiceCollectionMode.SELECT) {
            viewHolder.butVoiceAction.setVisibility(View.VISIBLE);
            viewHolder.butVoiceAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.getInstance().showYesNoDialog(activity, R.string.chooseConfirm, dto.content, false, new Fm_Dlg_Default.DlgYesNoListener() {
                        @Override
                        public void OnClick_Yes(Fm_Dlg_Default dlg) {
                            Intent intent = new Intent();
                            intent.putExtra(VoiceCollectionDTO.CLASS_NAME, dto);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }

                        @Override
                        public void OnClick_No(Fm_Dlg_Default dlg) {

                        }
                    });
                }
            });
        }

        // Visibility is set in both branches because holders are recycled, so a row could
        // otherwise keep the state of the item it showed before.
        if (fm.isAdmin) {
            viewHolder.butVoiceConfirm.setVisibility(View.VISIBLE);
        } else {
            viewHolder.butVoiceConfirm.setVisibility(View.GONE);
        }

        GlideHelper.display(activity, dto.imageLink, viewHolder.ivStar);

        viewHolder.tvStarName.setText(dto.artistName);
        viewHolder.tvUploader.setText(dto.userName);
        // Items with ePending 2 get the "New => " prefix. For example, content "hi" shows as "New
        // => hi".
        if (dto.ePending == 2) { //신규
            viewHolder.tvVoiceContent.setText("New => " + dto.content);
        } else {  //기존
            viewHolder.tvVoiceContent.setText(dto.content);
        }

        // Listeners are reassigned on each bind so that a recycled row acts on its current dto,
        // not on an earlier one.
        viewHolder.butVoiceConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View ConfirmView = VoiceCollectionHelper.getInstance().getVoiceConfirmDlg(fm, dto);
                fm.ConfirmDlg = DialogUtil.getInstance().showCustomDialog(
                        activity, ConfirmView);
            }
        });

        viewHolder.butVoiceListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing once fm.isFinish is set. Otherwise it takes the artistID from
                // fm.voiceDTO and keeps the dialog and its view on fm. On cancel, the helper's own
                // cancel listener runs first, then any audio player is stopped, released and
                // cleared.
                if (!fm.isFinish) {
                    dto.artistID = fm.voiceDTO.artistID;
                    fm.RepeatView = VoiceCollectionHelper.getInstance().getVoiceStatusDlg(activity, dto);
                    fm.RepeatDlg = DialogUtil.getInstance().showCustomDialog(
                            activity, fm.RepeatView, true);
                    fm.RepeatDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            VoiceCollectionHelper.getInstance().onDialogCancelListener.onCancel(dialogInterface);

                            if (VoiceCollectionHelper.getInstance().getAudioPlayer() != null) {
                                VoiceCollectionHelper.getInstance().getAudioPlayer().stop();
                                VoiceCollectionHelper.getInstance().getAudioPlayer().release();
                                VoiceCollectionHelper.getInstance().setAudioPlayer(null);
                            }
                        }
                    });
                }
            }
        });

        viewHolder.ivVoiceDownload.setImageResource(R.drawable.download);

        // The download icon is reset to the same drawable on every bind, and the button opens the
        // helper's download dialog for this row's item.
        viewHolder.butVoiceDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceCollectionHelper.getInstance().showDownloadDlg(activity, dto);
            }
        });

    }


    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder vh, int position) {

    }

    /**
     * Creates one filter on first use and returns that same instance afterwards.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchStarFilter();
        }
        return filter;
    }

    /**
     * Returns the base class's body count. The paging check in onBindBodyViewHolder depends on
     * this value.
     */
    public int getCount() {
        return getBodyCount();
    }

    private class SearchStarFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The key is trimmed, so a constraint of only spaces counts as empty and brings back
            // the whole unfiltered list.
            String key = constraint.toString().trim();

            if (StringUtil.isEmpty(key)) {
                synchronized (mLock) {
                    // The unfiltered list object itself becomes the result; it is read under mLock
                    // so that a concurrent addOrigianlArray cannot change it during the read.
                    results.values = original;
                    results.count = original.size();
                }
                return results;
            }

            synchronized (mLock) {
                ArrayList<VoiceCollectionDTO> arrFiltered = new ArrayList<>();
                for (VoiceCollectionDTO one : original) {
                    // Matching is delegated to KoreanUtil.matchString against each item's
                    // searchString. The order of items in original is kept.
                    if (KoreanUtil.matchString(one.searchString, key)) {
                        arrFiltered.add(one);
                    }
                }
                results.values = arrFiltered;
                results.count = arrFiltered.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null result leaves the rows unchanged. Otherwise the adapter is cleared and
            // refilled, so the shown rows are exactly the result of the filter.
            ArrayList<VoiceCollectionDTO> filtered = (ArrayList<VoiceCollectionDTO>) results.values;
            if (filtered != null) {
                clear();
                addAll(filtered);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View butVoiceListen;
        View pbVoicePlay;
        View ivVoiceListen;
        ImageView ivStar;
        TextView tvStarName;
        TextView tvUploader;
        View butVoiceAction;
        ImageView ivVoiceDownload;
        View butVoiceDownload;
        TextView tvVoiceContent;
        View butVoiceConfirm;

        /**
         * Looks up every row view once per holder. The listen button and vPlayIcon start hidden
         * here, and binding never changes them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            butVoiceListen = itemView.findViewById(R.id.butVoiceListen);
            butVoiceListen.setVisibility(View.GONE);
            pbVoicePlay = itemView.findViewById(R.id.pbVoicePlay);
            ivVoiceListen = itemView.findViewById(R.id.ivVoiceListen);

            ivStar = (ImageView) itemView.findViewById(R.id.ivStar);
            tvStarName = (TextView) itemView.findViewById(R.id.tvStarName);
            tvUploader = (TextView) itemView.findViewById(R.id.tvUploader);

            butVoiceAction = itemView.findViewById(R.id.butVoiceAction);

            ivVoiceDownload = (ImageView) itemView.findViewById(R.id.ivVoiceDownload);
            butVoiceDownload = itemView.findViewById(R.id.butVoiceDownload);

            tvVoiceContent = (TextView) itemView.findViewById(R.id.tvVoiceContent);
            butVoiceConfirm = itemView.findViewById(R.id.butVoiceConfirm);

            itemView.findViewById(R.id.vPlayIcon).setVisibility(View.GONE);
        }
    }
}
