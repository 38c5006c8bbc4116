package io.bluemoon.activity.news;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import io.bluemoon.activities.NoteActivity;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.NoteDTO;

import java.util.ArrayList;

/**
 * The note conversations, the last note of each; a tap opens the conversation.
 */
public class Fm_News_Note extends Fm_NewsBase<NoteDTO> implements View.OnClickListener {

    private RecyclerArrayAdapter<NoteDTO> newsAdapter;

    @Override
    protected RecyclerArrayAdapter<NoteDTO> getAdapter() {
        if (newsAdapter == null) {
            newsAdapter = new RecyclerArrayAdapter<NoteDTO>() {
                @Override
                public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                    return NewsActivity.newRow(parent, Fm_News_Note.this);
                }

                @Override
                public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position) {
                    NoteDTO dto = getItem(position);
                    NewsActivity.bindRow(vh, dto.getPartnerImgUrl(), dto.getPartnerName(), dto.content, dto.sendTime, !dto.isRead() && dto.status != NoteDTO.SENT);
                }
            };
        }
        return newsAdapter;
    }

    @Override
    public void onClick(View v) {
        int pos = listView.getChildAdapterPosition(v);
        if (pos < 0) {
            return;
        }
        NoteDTO dto = adapter.getItem(pos);
        dto.status = NoteDTO.READ;
        adapter.notifyItemChanged(pos);
        Intent intent = new Intent(getActivity(), NoteActivity.class);
        intent.putExtra("NoteDTO", dto);
        startActivity(intent);
    }

    @Override
    protected ArrayList<NoteDTO> getUnReadItems(int startPos) {
        return DBHandler.getInstance().getUnReadNoteList(startPos);
    }

    @Override
    protected ArrayList<NoteDTO> getReadItems(int startPos) {
        return DBHandler.getInstance().getReadNoteList(startPos);
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        };
    }

    /**
     * A conversation already listed as unread is not listed again as read.
     */
    @Override
    protected ArrayList<NoteDTO> filter(ArrayList<NoteDTO> lastArray, ArrayList<NoteDTO> arrayList) {
        ArrayList<NoteDTO> ret = new ArrayList<>();
        for (NoteDTO dto : arrayList) {
            boolean isListed = false;
            for (NoteDTO last : lastArray) {
                isListed |= last.getPartnerID() == dto.getPartnerID();
            }
            if (!isListed) {
                ret.add(dto);
            }
        }
        return ret;
    }
}
