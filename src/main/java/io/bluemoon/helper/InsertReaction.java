package io.bluemoon.helper;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.ReactionDTO;

/**
 * Sends a like or a share to the server. A like the user already gave is taken back by the
 * server, which then answers "RectDelete".
 */
public class InsertReaction {

    public interface InsertReactionListener {
        void onAdded();

        void onDeleted();
    }

    public static void insertReaction(FandomBaseActivity activity, FandomHandler.SafeHandler handler, MessageDTO messageDTO,
                                      ReactionDTO.ReactionType reactionType, InsertReactionListener listener) {
        // The reaction targets the post itself, with its author as the target user, under the
        // post's artist.
        ReactionDTO reactionDTO = new ReactionDTO();
        reactionDTO.artistID = messageDTO.artistID;
        reactionDTO.reactionTarget = ReactionDTO.ReactionTarget.POST.value;
        reactionDTO.reactionType = reactionType.value;
        reactionDTO.targetID = messageDTO.messageID;
        reactionDTO.targetUserID = messageDTO.userID;
        insertReaction(activity, handler, reactionDTO, listener);
    }

    /**
     * The listener, which may be null, is called through the handler, so nothing runs once its
     * owner is gone.
     */
    public static void insertReaction(FandomBaseActivity activity, final FandomHandler.SafeHandler handler, ReactionDTO reactionDTO,
                                      final InsertReactionListener listener) {
        RequestData.get().request(InitUrlHelper.insertReaction(reactionDTO), new RequestDataListener() {
            @Override
            public void OnDownloadComplete(final String result, String rawJson) {
                // Without a listener nothing is posted to the handler. With one, the handler must
                // not be null.
                if (listener == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The delete answer is checked first. An answer that is neither a delete
                        // nor a success calls neither callback.
                        if (RequestDataHelper.isReactDelete(result)) {
                            listener.onDeleted();
                        } else if (RequestDataHelper.isSuccess(result)) {
                            listener.onAdded();
                        }
                    }
                });
            }
        });
    }
}
