package io.bluemoon.db.dto;

import android.support.v7.recyclerview.IViewType;

import java.util.ArrayList;

/**
 * Base of everything with a post body: the body is an ordered list of Content items. In a
 * timeline the row type follows the first item that is not text: 6 link, 3 schedule, 2 voice,
 * 8 game bio, 1 image/video (or text only).
 */
public class ContentBaseDTO implements IViewType {

    /**
     * Kept in post order; getViewType and the getFirst helpers depend on that order.
     */
    protected ArrayList<Content> contents = new ArrayList<>();

    /**
     * Items other than text and the edit mark, counted by addContent.
     */
    public int contentsCountExceptText;

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Content> getContents() {
        return contents;
    }

    public void addContent(Content content) {
        contents.add(content);
        if (!(content instanceof ContentMentionedText) && !(content instanceof ContentEdited))
            contentsCountExceptText++;
    }

    /**
     * isInstance also matches subclasses of type.
     */
    private <T extends Content> T getFirst(Class<T> type) {
        for (Content c : contents) {
            if (type.isInstance(c))
                return type.cast(c);
        }
        return null;
    }

    /**
     * Never null: an empty text when the body has none.
     */
    public ContentMentionedText getFirstContentMentionedText() {
        ContentMentionedText c = getFirst(ContentMentionedText.class);
        return c != null ? c : new ContentMentionedText();
    }

    public String getFirstText() {
        return getFirstContentMentionedText().getText();
    }

    /**
     * The following three are never null: an empty item when the body has none.
     */
    public ContentImage getFirstImage() {
        ContentImage c = getFirst(ContentImage.class);
        return c != null ? c : new ContentImage();
    }

    public ContentYoutube getFirstYoutube() {
        ContentYoutube c = getFirst(ContentYoutube.class);
        return c != null ? c : new ContentYoutube();
    }

    public ContentSchedule getFirstSchedule() {
        ContentSchedule c = getFirst(ContentSchedule.class);
        return c != null ? c : new ContentSchedule();
    }

    /**
     * The url of the first image, or null when the body has no image.
     */
    public String getFirstContentImageLink() {
        ContentImage c = getFirst(ContentImage.class);
        return c != null ? c.imageInfoDTO.url : null;
    }

    /**
     * Unlike the getters above, this and getFirstGameBio return null when the body has none.
     */
    public Content getFirstLink() {
        return getFirst(ContentLink.class);
    }

    public Content getFirstGameBio() {
        return getFirst(ContentGameBio.class);
    }

    public Content getFirstContentExceptText() {
        for (Content c : contents) {
            if (!(c instanceof ContentMentionedText) && !(c instanceof ContentEdited))
                return c;
        }
        return null;
    }

    @Override
    public int getViewType() {
        // Null for a text-only body, which falls through to 1.
        Content c = getFirstContentExceptText();
        if (c instanceof ContentLink) return 6;
        if (c instanceof ContentSchedule) return 3;
        if (c instanceof ContentVoice) return 2;
        if (c instanceof ContentGameBio) return 8;
        // Example: a body of [text, voice, link] gives 2, because only the first item that is not
        // text counts.
        return 1;
    }
}
