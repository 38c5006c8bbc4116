/*
 * Binds YoutubeVideoDTO rows into a RecyclerView list and wires each row's action button to the
 * owning screen. Every per-screen call (data check, view mode, starting a message) goes to the
 * Fm_YoutubeBase fragment when one was given, and otherwise to the activity cast to
 * YoutubeVideoActivity. In NORMAL mode the button records the row as the current selection and
 * opens a one-entry action dialog. In SELECT mode it asks for confirmation and returns the chosen
 * video's link as the activity result.
 */
package io.bluemoon.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.youtube.Fm_YoutubeBase;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.YoutubeVideoDTO;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.dialog.Fm_Dlg_Listview;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.GlideHelper;

@SuppressLint("InflateParams")
public class YoutubeVideoListAdapter extends RecyclerArrayAdapter<YoutubeVideoDTO> {
    private FandomBaseActivity activity;
    private View.OnClickListener listener;
    private Fm_YoutubeBase fm;
    /**
     * Index of the row whose action button was last tapped in NORMAL mode; read by getCurrLink and
     * 0 until such a tap.
     */
    private int currSelPos = 0;

    /**
     * When fm is null, activity must be a YoutubeVideoActivity, because the bind and click code
     * casts it to that type.
     */
    public YoutubeVideoListAdapter(FandomBaseActivity activity, Fm_YoutubeBase fm, View.OnClickListener listener) {
        this.fm = fm;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The id is just the adapter position, so ids follow positions rather than items when the list
     * changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View vResult = inflater.inflate(R.layout.listitem_youtube, parent, false);
        // The whole row shares one click listener and carries its holder as the tag, so that
        // listener can get the holder back from the clicked view.
        vResult.setOnClickListener(listener);
        ViewHolder viewHolder = new ViewHolder(vResult);
        vResult.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindBodyViewHolder(final RecyclerView.ViewHolder tempvh, final int position) {
        // Reports the bound position to the owner on every bind, before the item is read; the
        // return value is not used here.
        if (fm != null) {
            fm.isCanGetData(position);
        } else {
            ((YoutubeVideoActivity) activity).isCanGetData(position);
        }
        final YoutubeVideoDTO dto = getItem(position);
        final ViewHolder vh = (ViewHolder) tempvh;

        if (vh != null && dto != null) {
            GlideHelper.display(activity, dto.getYoutubeThumLink(), vh.ivThumnail);

            setButAction(vh, dto, position);
            vh.tvYoutubeTitle.setText(dto.titleName);
            vh.tvPlayTime.setText(dto.playTime);
            vh.tvPublished.setText(dto.published);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder vh, int position) {

    }

    /**
     * Picks the action icon and click behaviour from the owner's current view mode; a mode other
     * than these two leaves the button's previous listener in place.
     */
    private void setButAction(ViewHolder viewHolder, final YoutubeVideoDTO youtubeVideoDTO, final int pos) {
        YoutubeVideoBaseActivity.YoutubeViewMode viewMode;
        if (fm != null) {
            viewMode = fm.youtubeViewMode;
        } else {
            viewMode = ((YoutubeVideoActivity) activity).youtubeViewMode;
        }
        switch (viewMode) {
            case NORMAL:
                viewHolder.ivAction.setBackgroundResource(R.drawable.icon_more_gray_v);
                viewHolder.butAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before the dialog opens, so later getCurrLink calls refer to this
                        // row.
                        currSelPos = pos;
                        showActionDialog(youtubeVideoDTO);
                    }
                });
                break;
            case SELECT:
                viewHolder.ivAction.setVisibility(View.VISIBLE);

                viewHolder.ivAction.setBackgroundResource(R.drawable.icon_check_mark);
                viewHolder.butAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int selPos = pos;
                        // The title and, on Yes, the link are read from the item at the bound
                        // position when the click happens, not from the dto captured at bind time.
                        DialogUtil.getInstance().showYesNoDialog(activity, R.string.chooseConfirm,
                                getItem(pos).titleName, false, new Fm_Dlg_Default.DlgYesNoListener() {
                                    @Override
                                    public void OnClick_Yes(Fm_Dlg_Default dlg) {
                                        Intent intent = new Intent();
                                        intent.putExtra("youtubeLink", getItem(selPos).youtubeLink);
                                        // -1 is the value of Activity.RESULT_OK; the caller gets
                                        // the link under the "youtubeLink" extra, then the
                                        // activity goes back.
                                        activity.setResult(-1, intent);
                                        activity.onBackPressed();
                                    }

                                    @Override
                                    public void OnClick_No(Fm_Dlg_Default dlg) {

                                    }
                                });
                    }
                });
                break;
        }
    }

    /**
     * Builds a list dialog titled with the video's name and one entry; a tap is matched by
     * comparing the item id with the same string resource passed to setAdapter.
     */
    void showActionDialog(YoutubeVideoDTO dto) {
        Fm_Dlg_Listview dlg = new Fm_Dlg_Listview.Builder(activity.getApplicationContext(), dto.titleName
        ).setAdapter(new int[]{R.string.write}).setDlgOnItemClickListener(new Fm_Dlg_Listview.DlgOnItemClickListener() {
            @Override
            public void onDlgLvItemClick(AdapterView<?> parent, View v, int rawPosition, long id, DialogFragment dialogFragment) {

                if (id == R.string.write) {
                    if (fm != null) {
                        fm.startAddMessage();
                    } else {
                        ((YoutubeVideoActivity) activity).startAddMessage();
                    }
                }

                // Dismissed after any tap, including one that matches no entry.
                dialogFragment.dismiss();
            }
        })

                .build();
        dlg.show(activity.getSupportFragmentManager(), "listView");
    }

    /**
     * Returns the link of the row at currSelPos, which is the first row until a NORMAL-mode action
     * tap changes it.
     */
    public String getCurrLink() {
        return getItem(currSelPos).youtubeLink;
    }

    /**
     * Counts only the items bound by onBindBodyViewHolder.
     */
    public int getCount() {
        return getBodyCount();
    }

    /**
     * Holds the row's views, looked up once when the holder is created so binding doesn't search
     * the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout butAction;
        ImageView ivThumnail;
        ImageView ivAction;

        TextView tvYoutubeTitle;
        TextView tvPlayTime;
        TextView tvPublished;

        public ViewHolder(View itemView) {
            super(itemView);
            butAction = (FrameLayout) itemView.findViewById(R.id.butAction);
            ivThumnail = (ImageView) itemView.findViewById(R.id.ivThumnail);
            ivAction = (ImageView) itemView.findViewById(R.id.ivAction);

            tvYoutubeTitle = (TextView) itemView.findViewById(R.id.tvYoutubeTitle);
            tvPlayTime = (TextView) itemView.findViewById(R.id.tvPlayTime);
            tvPublished = (TextView) itemView.findViewById(R.id.tvPublished);
        }
    }
}
