/*
 * Supplies the note tab's data to Fm_NewsList from DBHandler's unread and read note lists. Rows
 * are drawn through NewsActivity.bindRow. Conversations are told apart only by partner ID.
 */
package io.bluemoon.activity.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import io.bluemoon.activities.NoteActivity;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.NoteDTO;

import java.util.ArrayList;

/**
 * The note conversations, the last note of each; a tap opens the conversation.
 */
public class Fm_News_Note extends Fm_NewsList<NoteDTO> {

    @Override
    protected void bindRow(RecyclerView.ViewHolder vh, NoteDTO dto) {
        // A note is bold only if it is not read and was not sent by the user, so the user's own
        // last message never shows as unread.
        NewsActivity.bindRow(vh, dto.getPartnerImgUrl(), dto.getPartnerName(), dto.content, dto.sendTime, !dto.isRead() && dto.status != NoteDTO.SENT);
    }

    @Override
    protected void open(NoteDTO dto) {
        // Only the in-memory status changes here, which is enough for the redrawn row to lose its
        // bold; NoteActivity receives the object as an extra.
        dto.status = NoteDTO.READ;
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

    /**
     * A conversation already listed as unread is not listed again as read.
     */
    @Override
    protected boolean isSame(NoteDTO last, NoteDTO dto) {
        // Partner ID alone identifies a conversation, so a read conversation with someone already
        // listed as unread is left out.
        return last.getPartnerID() == dto.getPartnerID();
    }
}
