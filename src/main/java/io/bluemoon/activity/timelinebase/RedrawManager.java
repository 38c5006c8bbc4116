package io.bluemoon.activity.timelinebase;

import io.bluemoon.db.dto.MessageBaseDTO;

/**
 * Redraws a post list after a post was deleted, changed or a writer blocked.
 */
public interface RedrawManager {

    void onDeletedMyMessage(MessageBaseDTO messageDTO);

    void redrawSingleRow(MessageBaseDTO messageDTO);

    /**
     * Takes the changed post even though every row may be redrawn.
     */
    void notifyAllDataSetChanged(MessageBaseDTO messageDTO);
}
