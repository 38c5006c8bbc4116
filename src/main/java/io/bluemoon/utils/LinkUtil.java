/*
 * Builds a SpannableString from a ContentMentionedText, optionally cut short through
 * ViewUtil.cutToSetText. It adds web links with Linkify, lays ClickSpans over hashtags and over
 * each occurrence of each mention's "@name", and sets the result on the TextView with
 * LinkMovementMethod so the spans take taps. HotwordClickListener turns those taps into opening a
 * hashtag page or a user page from the FandomBaseActivity it holds. GeneralClickListener is the
 * callback for a tap on the view as a whole.
 */
package io.bluemoon.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import io.bluemoon.activity.hashtag.HashTagActivity;
import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.ContentMentionedText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sets a post's text with its web addresses, #hashtags and @mentions clickable.
 */
public class LinkUtil {
    /**
     * Matches '#' followed by one or more characters that are not whitespace, '#' or '@'; group 1
     * is the tag without '#', so "#kpop@x" gives "kpop".
     */
    private static final Pattern HASHTAG = Pattern.compile("#([^\\s#@]+)");

    public static void autoLink(Context context, TextView tv, ContentMentionedText cmt, HotwordClickListener hotwordClickListener,
                                GeneralClickListener generalClickListener, TextView readMore) {
        // Same as the full overload with isFullText false, so a given readMore view cuts the text.
        autoLink(context, tv, cmt, hotwordClickListener, generalClickListener, readMore, false);
    }

    /**
     * Hashtags and mentions open their pages only with a hotwordClickListener; a tap on the rest
     * of the text goes to generalClickListener. With a readMore view the text is cut to 5 lines
     * and 100 characters (readMore shows when it was cut), unless isFullText.
     */
    public static void autoLink(Context context, TextView tv, ContentMentionedText cmt, final HotwordClickListener hotwordClickListener,
                                final GeneralClickListener generalClickListener, TextView readMore, boolean isFullText) {
        if (cmt == null) {
            // A null cmt is replaced by a default-constructed one so the steps below still run and
            // set the view's text.
            cmt = new ContentMentionedText();
        }
        String text = cmt.getText();
        if (readMore != null) {
            if (isFullText) {
                readMore.setVisibility(View.GONE);
            } else {
                // Cutting happens before any span is built, so every match offset below refers to
                // the shortened text.
                text = ViewUtil.cutToSetText(readMore, text, 5, 100);
            }
        }

        SpannableString ss = new SpannableString(text);
        Linkify.addLinks(ss, Linkify.WEB_URLS);
        if (hotwordClickListener != null) {
            // Matching runs on text, which holds the same characters as ss, so its offsets apply
            // directly to the spans.
            Matcher m = HASHTAG.matcher(text);
            while (m.find()) {
                // A final copy per match is needed for the anonymous listener to use after the
                // loop moves on.
                final String hashTag = m.group(1);
                ss.setSpan(new ClickSpan(new ClickSpan.OnClickListener() {
                    @Override
                    public void onClick() {
                        hotwordClickListener.onHashTagClicked(hashTag);
                    }
                }), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (final ContentMentionedText.Mention mention : cmt.mentions) {
                String shown = "@" + mention.name;
                // Finds every non-overlapping occurrence by searching again past the end of the
                // previous one; name "ann" in "@ann hi @ann" gives spans at 0 and 8.
                for (int i = text.indexOf(shown); i >= 0; i = text.indexOf(shown, i + shown.length())) {
                    ss.setSpan(new ClickSpan(new ClickSpan.OnClickListener() {
                        @Override
                        public void onClick() {
                            hotwordClickListener.onMentionClicked(mention);
                        }
                    }), i, i + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        tv.setText(ss);
        // Without a movement method, taps would not reach the ClickSpans or Linkify's URL spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        if (generalClickListener != null) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    generalClickListener.onGeneralClicked();
                }
            });
        }
    }

    /**
     * Opens a hashtag's posts, or a mentioned user's page.
     */
    public static class HotwordClickListener {
        /**
         * The activity that both hashtag and user page starts are launched from.
         */
        private final FandomBaseActivity activity;

        public HotwordClickListener(FandomBaseActivity activity) {
            this.activity = activity;
        }

        public void onHashTagClicked(String hashTag) {
            HashTagActivity.startActivity(activity, hashTag);
        }

        public void onMentionClicked(ContentMentionedText.Mention mention) {
            UserPageActivity.startUserPage(activity, mention.userID, null, mention.name);
        }
    }

    public interface GeneralClickListener {
        void onGeneralClicked();
    }
}
