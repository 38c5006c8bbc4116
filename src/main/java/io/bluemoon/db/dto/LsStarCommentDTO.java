/*
 * Plain record of a star comment entry: start and end values, day of week, target, text, last-use
 * time and language code. toString prints all of them for logging.
 */
package io.bluemoon.db.dto;

public class LsStarCommentDTO {
    public long starCommentID;
    public int start;
    public int end;
    public int dayOfWeek;
    public int target;
    public String comment;
    public long lastUse;
    public String languageCode;
    @Override
    public String toString() {
        return "LsStarCommentDTO{" +
                "starCommentID=" + starCommentID +
                ", start=" + start +
                ", end=" + end +
                ", dayOfWeek=" + dayOfWeek +
                ", target=" + target +
                ", comment='" + comment + '\'' +
                ", lastUse=" + lastUse +
                ", languageCode='" + languageCode + '\'' +
                '}';
    }
}
