package io.bluemoon.db.dto;

/**
 * A like or share of a post or an artist image, sent to the server by InsertReaction.
 */
public class ReactionDTO {

    public int artistID;
    /**
     * Holds a ReactionTarget's value, not its ordinal: POST sends 1, though its ordinal is 0.
     * reactionType holds a ReactionType value in the same way.
     */
    public int reactionTarget;
    public int reactionType;
    public long targetID;
    public long targetUserID;

    public enum ReactionTarget {
        POST(1), IMAGE(2);

        public int value;

        ReactionTarget(int value) {
            this.value = value;
        }
    }

    public enum ReactionType {
        POST_LIKE(1), POST_SHARE(2), IMAGE_LIKE(3), IMAGE_SHARE(4);

        public int value;

        ReactionType(int value) {
            this.value = value;
        }
    }

    @Override
    public String toString() {
        return "ReactionDTO{artistID=" + artistID + ", reactionTarget=" + reactionTarget + ", reactionType="
                + reactionType + ", targetID=" + targetID + ", targetUserID=" + targetUserID + '}';
    }
}
