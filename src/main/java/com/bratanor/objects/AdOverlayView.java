/*
 * Builds and drives one overlay drawn over a playing video from an AdConfig. configure must run
 * first, because config is only set there and every other method reads it. configure adds either a
 * close button filling the view (viewType 200) or one image or text child per element (viewType
 * 100). It also records which child is the timer, its format and direction, and the starting
 * seconds. buildLayoutParams then sizes and places the overlay inside its container.
 * updateProgress, updateCountdown and refreshImageViews change the children on the UI thread
 * through Activity.runOnUiThread, so the context must be an Activity.
 */
package com.bratanor.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.util.CommonUtils;
import com.bratanor.util.IconCache;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Overlay visual container view which will drawn to top of the active video
 */
public class AdOverlayView extends RelativeLayout {

    /**
     * Set only by configure. All public methods except dpToPx dereference it.
     */
    public AdConfig config;
    public TextImageProvider bitmapProvider;

    private Context context;
    /**
     * Filled by buildLayoutParams with either a percentage of the container or a dp value
     * converted to pixels.
     */
    private int widthPx = 0;
    private int heightPx = 0;

    /**
     * Both offsets stay -1 unless configure parses a non-empty offset string.
     */
    public int startOffset = -1; //start offset of the overlay view in milliseconds
    public int endOffset = -1; //end offset of the overlay view in milliseconds
    public boolean enabled = false;

    private IconCache downloader;

    private ImageButton closeButton;
    private ArrayList<ImageView> imageViews;
    private ArrayList<TextView> textViews;

    /**
     * In the image branch this is the element index i, and in the text branch it is the position
     * in textViews. -1 means no element carries both a timer format and direction, and then no
     * timer updates run.
     */
    private int timerIndex = -1;
    private String timeFormat = "";
    private String timeDirection = "";
    /**
     * Parsed from the text of the first element when config.action is 40000. It stays -1 if that
     * parse fails, which disables timer updates.
     */
    private int totalSeconds = -1;
    /**
     * Seeded with totalSeconds in configure and lowered only by the "down" path of updateProgress.
     */
    private int elapsedSeconds = 0;
    /**
     * Last timer value drawn as digit bitmaps, starting at -1 so the first value is always drawn.
     */
    private int lastTime = -1;
    /**
     * Video duration in milliseconds from configure. Durations of 16000 or more pick the countdown
     * label bitmap (type 1000), shorter ones the short label (type 1001).
     */
    private int duration = -1;

    public AdOverlayView(Context context) {
        super(context);
        this.context = context;
        // The IconCache is used only by configure, to load the close button icon.
        downloader = new IconCache(this.context);
        textViews = new ArrayList<>();
        imageViews = new ArrayList<>();
    }

    /**
     * This method is used to clear the code from repeat
     *
     * @param m      minute of the video as integer
     * @param s      second of the video as integer
     * @param format format in the string of the video
     * @return constructed string for display
     */
    private String formatTime(int m, int s, String format) {
        // An unknown format returns "". For m=1, s=5: "s" gives "5", "ss" gives "05", "sss" gives
        // the total seconds "065", "m:ss" gives "1:05" and "mm:ss" gives "01:05". The "s" and "ss"
        // formats drop the minutes.
        String result = "";
        if (format.equals("s")) {
            result = String.format(Locale.getDefault(), "%01d", s);
        } else if (format.equals("ss")) {
            result = String.format(Locale.getDefault(), "%02d", s);
        } else if (format.equals("sss")) {
            result = String.format(Locale.getDefault(), "%03d", m * 60 + s);
        } else if (format.equals("m:ss")) {
            result = String.format(Locale.getDefault(), "%01d", m) + ":" + String.format(Locale.getDefault(), "%02d", s);
        } else if (format.equals("mm:ss")) {
            result = String.format(Locale.getDefault(), "%02d", m) + ":" + String.format(Locale.getDefault(), "%02d", s);
        }
        return result;
    }

    /**
     * Converts dp values to px values
     *
     * @param dp integer value of the dimensions in dp
     * @return integer px value of the dimensions
     */
    public int dpToPx(float dp) {
        // Uses the display density and rounds to the nearest pixel. For example, at density 2.0,
        // 16 dp becomes 32 px.
        int px = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
        return px;
    }

    /**
     * Parsing dimension which is in string format
     *
     * @param stringValue string which represents dimension values like "16px", "16"
     * @return integer value of the parsed value
     */
    public int parseDimension(String stringValue) {
        // Stripping "px" keeps only the number, and that number still goes through dpToPx, exactly
        // like a bare "16".
        int px = 0;

        if (stringValue != null && stringValue.contains("px")) {
            // This parse sits outside the try, so a non-numeric value such as "abcpx" throws
            // NumberFormatException to the caller.
            px = Integer.parseInt(stringValue.replace("px", ""));
        } else {
            try {
                // Null, empty or non-numeric input (the last one is logged) leaves px at 0, which
                // dpToPx turns into 0.
                if (stringValue != null && !stringValue.equals("")) {
                    px = Integer.parseInt(stringValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dpToPx(px);
    }

    /**
     * Building and configuring layout params for the view
     *
     * @param width  container view width
     * @param height container view height
     * @return layout params for parent container of the view
     */
    public RelativeLayout.LayoutParams buildLayoutParams(int width, int height) {
        // The multiply runs before the integer division. For example, "50%" of a 1080 px container
        // gives 50 * 1080 / 100 = 540. config.width must not be null, because contains is called
        // on it.
        if (config.width.contains("%")) { //percentage values like 50%, 20% are relative to the container
            widthPx = Integer.parseInt(config.width.replace("%", "")) * width / 100;
        } else {
            widthPx = parseDimension(config.width);
        }

        if (config.height.contains("%")) {
            heightPx = Integer.parseInt(config.height.replace("%", "")) * height / 100;
        } else {
            heightPx = parseDimension(config.height);
        }

        RelativeLayout.LayoutParams mParams;
        // If either size is 0, for example from an empty or "0" value, both dimensions fall back
        // to wrapping.
        if (widthPx > 0 && heightPx > 0) {
            mParams = new RelativeLayout.LayoutParams(widthPx, heightPx);
        } else { //wrapping to content size when no valid dimensions are given
            mParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        //sets margin of the view based on parent container
        if (config.marginLeft.contains("%")) {
            mParams.leftMargin = Integer.parseInt(config.marginLeft.replace("%", "")) * width / 100;
        } else {
            mParams.leftMargin = parseDimension(config.marginLeft);
        }

        if (config.marginTop.contains("%")) {
            mParams.topMargin = Integer.parseInt(config.marginTop.replace("%", "")) * height / 100;
        } else {
            mParams.topMargin = parseDimension(config.marginTop);
        }

        if (config.marginRight.contains("%")) {
            mParams.rightMargin = Integer.parseInt(config.marginRight.replace("%", "")) * width / 100;
        } else {
            mParams.rightMargin = parseDimension(config.marginRight);
        }

        if (config.marginBottom.contains("%")) {
            mParams.bottomMargin = Integer.parseInt(config.marginBottom.replace("%", "")) * height / 100;
        } else {
            mParams.bottomMargin = parseDimension(config.marginBottom);
        }

        // An alignment rule is added only for a margin that was given. A view with both left and
        // right margins is therefore pinned to both parent edges.
        if (config.marginLeft != null && !config.marginLeft.equals(""))
            mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (config.marginTop != null && !config.marginTop.equals(""))
            mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (config.marginRight != null && !config.marginRight.equals(""))
            mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (config.marginBottom != null && !config.marginBottom.equals(""))
            mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return mParams;
    }

    /**
     * Refresh created imageviews with latest bitmaps
     */
    public void refreshImageViews() {
        //close button has static source image which not related with loaded bitmap
        if (config.viewType == 100 && bitmapProvider.hasUrl()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every image view, including a timer image, receives the start label bitmap
                    // (type 100). getBitmap is called once for each view.
                    for (int i = 0; i < imageViews.size(); i++) {
                        imageViews.get(i).setImageBitmap(bitmapProvider.getBitmap(context, 100, ""));
                    }
                }
            });
        }
    }

    /**
     * Updates progress of the view which includes timer for displaying elapsed time
     *
     * @param progress current playback elapsed time in milliseconds
     */
    public void updateProgress(int progress) {
        // Nothing happens unless the overlay is a figure view (viewType 100) with action 40000.
        // The first branch drives a text timer, the second an image timer.
        if (config.viewType == 100 && config.action == 40000) { // figure view with timer display
            // Needs positive progress, a totalSeconds parsed in configure, and a timerIndex that
            // points at an existing text view.
            if (progress > 0 && totalSeconds > 0 && timerIndex != -1 && textViews.size() > 0 && textViews.size() > timerIndex) {
                // Truncates to whole seconds, so 12500 ms gives 12.
                final int totalSec = progress / 1000;
                int time = 0;
                final String timeText;

                // Any direction other than "up" or "down" leaves time at 0.
                if (timeDirection.equals("up")) {
                    time = totalSec;
                } else if (timeDirection.equals("down")) {
                    // For example, with totalSeconds 30 and elapsedSeconds 30, a totalSec of 12
                    // passes (30 <= 42 and 30 > 12) and shows 18. elapsedSeconds only shrinks, so
                    // a later smaller totalSec such as 10 fails (30 <= 28 is false) and shows 0.
                    // Once totalSec reaches 30, the display also shows 0.
                    if (totalSeconds <= (elapsedSeconds + totalSec) && totalSeconds > totalSec) {
                        elapsedSeconds = totalSeconds - totalSec;
                        time = elapsedSeconds;
                    }
                }

                // Hours are dropped. For example, 3725 seconds gives 3725 % 3600 = 125, which
                // splits into 2 minutes and 5 seconds.
                timeText = formatTime(time % 3600 / 60, time % 3600 % 60, timeFormat);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textViews.get(timerIndex).setText(timeText);
                    }
                });
            } else if (progress > 0 && totalSeconds > 0 && timerIndex != -1 && imageViews.size() > 0 && imageViews.size() >= timerIndex) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws every non-timer image with the label chosen by duration, on
                        // every call, because the lastTime check below covers only the timer
                        // image.
                        for (int i = 0; i < imageViews.size(); i++) {
                            if (i != timerIndex) {
                                if (duration >= 16000) {
                                    imageViews.get(i).setImageBitmap(bitmapProvider.getBitmap(context, 1000, ""));
                                } else {
                                    imageViews.get(i).setImageBitmap(bitmapProvider.getBitmap(context, 1001, ""));
                                }
                            }
                        }
                    }
                });

                // Repeats the text-branch time calculation so the image timer follows the same up
                // or down rules.
                final int totalSec = progress / 1000;
                int time = 0;
                final String timeText;

                if (timeDirection.equals("up")) {
                    time = totalSec;
                } else if (timeDirection.equals("down")) {
                    if (totalSeconds <= (elapsedSeconds + totalSec) && totalSeconds > totalSec) {
                        elapsedSeconds = totalSeconds - totalSec;
                        time = elapsedSeconds;
                    }
                }

                timeText = formatTime(time % 3600 / 60, time % 3600 % 60, timeFormat);

                // Skipping an unchanged value avoids rebuilding and rescaling the digit bitmaps up
                // to several times per second.
                if (lastTime != time) { // Prevents the loading of the same state, state = counter value
                    lastTime = time;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getBitmap type 10 builds the image from one digit glyph for each
                                // character of timeText. A failure here is logged, and the view
                                // keeps its previous image.
                                imageViews.get(timerIndex).setImageBitmap(bitmapProvider.getBitmap(context, 10, String.valueOf(timeText)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Configures the container view and its children
     *
     * @param config         configuration contains all info. about the view to show, theme, custom text, timer type etc.
     * @param bitmapProvider set of the bitmap to use, can a provider be location of the bitmap or mixed object for bitmaps
     * @param duration       current video duration, is needed for type of usage of images for timer parts
     */
    public void configure(AdConfig config, TextImageProvider bitmapProvider, int duration) {
        // The settings are stored before the rest of the method runs, because the offset parsing
        // and child building read them from the fields.
        this.config = config;
        this.bitmapProvider = bitmapProvider;
        this.duration = duration;

        try {
            if (this.config.startOffset != null && !this.config.startOffset.equals("")) { //parsing starting offset to millisecond form
                // parseTimeToMillis returns a string, which is then parsed as an int. Any failure
                // is logged and leaves the offset at -1.
                this.startOffset = Integer.parseInt(CommonUtils.parseTimeToMillis(this.config.startOffset));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.config.endOffset != null && !this.config.endOffset.equals("")) { //parsing ending offset to millisecond form
                this.endOffset = Integer.parseInt(CommonUtils.parseTimeToMillis(this.config.endOffset));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The close button fills the whole overlay and gets its icon from imageUrl. Because it is
        // not clickable, it does not handle taps itself.
        if (this.config.viewType == 200) {
            this.closeButton = new ImageButton(context);
            downloader.loadIconIntoButton(this.config.imageUrl, closeButton, true);
            closeButton.setFocusable(false);
            closeButton.setClickable(false);
            this.addView(closeButton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else if (this.config.viewType == 100 && this.config.elements.size() > 0) {
            // Each element becomes an image view when an atlas url exists and useImages is set,
            // and a text view otherwise. An exception inside one element is logged, and that
            // element is not added.
            for (int i = 0; i < this.config.elements.size(); i++) {
                try {
                    if (bitmapProvider != null && bitmapProvider.hasUrl() && this.config.useImages) {
                        ImageView figure = new ImageView(context);
                        figure.setFocusable(false);
                        figure.setClickable(false);
                        if(this.config.action == 40000) {
                            // The guard on -1 means the first element whose text parses as an
                            // integer sets totalSeconds and elapsedSeconds, and later elements
                            // leave them alone.
                            if (totalSeconds == -1) {
                                try {
                                    totalSeconds = Integer.parseInt(this.config.elements.get(i).text);
                                    elapsedSeconds = totalSeconds;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // An element lacking either timer field is a static label. Action 30000
                        // shows the start label, action 40000 shows a label chosen by the 16000 ms
                        // duration threshold, and any other action leaves the image empty.
                        if (this.config.elements.get(i).timerFormat.equals("") || this.config.elements.get(i).timerDirection.equals("")) {
                            if (this.config.action == 30000) {
                                figure.setImageBitmap(bitmapProvider.getBitmap(context, 100, ""));
                            } else if (this.config.action == 40000) {
                                if (duration >= 16000) {
                                    figure.setImageBitmap(bitmapProvider.getBitmap(context, 1000, ""));
                                } else {
                                    figure.setImageBitmap(bitmapProvider.getBitmap(context, 1001, ""));
                                }
                            }
                        } else {
                            // The timer image starts as the digits of totalSeconds. Its element
                            // index, format and direction are kept for updateProgress.
                            figure.setImageBitmap(bitmapProvider.getBitmap(context, 10, String.valueOf(totalSeconds)));
                            this.timerIndex = i;
                            this.timeFormat = this.config.elements.get(i).timerFormat;
                            this.timeDirection = this.config.elements.get(i).timerDirection;
                        }
                        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Element margins are read as dp (or "px"-suffixed numbers) and converted
                        // by parseDimension. Alignment rules are then added only for the margins
                        // that were given.
                        mParams.leftMargin = parseDimension(this.config.elements.get(i).marginLeft);
                        mParams.topMargin = parseDimension(this.config.elements.get(i).marginTop);
                        mParams.rightMargin = parseDimension(this.config.elements.get(i).marginRight);
                        mParams.bottomMargin = parseDimension(this.config.elements.get(i).marginBottom);
                        if (this.config.elements.get(i).marginLeft != null && !this.config.elements.get(i).marginLeft.equals(""))
                            mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        if (this.config.elements.get(i).marginTop != null && !this.config.elements.get(i).marginTop.equals(""))
                            mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        if (this.config.elements.get(i).marginRight != null && !this.config.elements.get(i).marginRight.equals(""))
                            mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        if (this.config.elements.get(i).marginBottom != null && !this.config.elements.get(i).marginBottom.equals(""))
                            mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        imageViews.add(figure);
                        this.addView(figure, mParams);
                    } else {
                        TextView _textview = new TextView(context);
                        _textview.setFocusable(false);
                        _textview.setClickable(false);
                        _textview.setIncludeFontPadding(false); //excludes extra font padding
                        if (this.config.action == 40000) {
                            if (totalSeconds == -1) {
                                try {
                                    totalSeconds = Integer.parseInt(this.config.elements.get(i).text);
                                    elapsedSeconds = totalSeconds;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The element text is shown as is, so a countdown element's text is also
                        // the starting number the timer parsed.
                        _textview.setText(this.config.elements.get(i).text);
                        // Color.parseColor throws on an empty or unknown color. The catch below
                        // then drops this element.
                        _textview.setTextColor(Color.parseColor(this.config.elements.get(i).textColor));
                        int tFormat = Typeface.NORMAL;
                        // A style containing both "bold" and "italic" maps to BOLD_ITALIC. A style
                        // with neither keeps NORMAL.
                        if (this.config.elements.get(i).fontStyle.contains("bold") && this.config.elements.get(i).fontStyle.contains("italic")) {
                            tFormat = Typeface.BOLD_ITALIC;
                        } else if (this.config.elements.get(i).fontStyle.contains("bold")) {
                            tFormat = Typeface.BOLD;
                        } else if (this.config.elements.get(i).fontStyle.contains("italic")) {
                            tFormat = Typeface.ITALIC;
                        }

                        // "sans-serif" must be checked before "serif", because "sans-serif"
                        // contains "serif". Unknown families fall back to sans serif.
                        if (this.config.elements.get(i).fontFamily.contains("sans-serif")) {
                            _textview.setTypeface(Typeface.SANS_SERIF, tFormat);
                        } else if (this.config.elements.get(i).fontFamily.contains("serif")) {
                            _textview.setTypeface(Typeface.SERIF, tFormat);
                        } else if (this.config.elements.get(i).fontFamily.contains("monospace")) {
                            _textview.setTypeface(Typeface.MONOSPACE, tFormat);
                        } else {
                            _textview.setTypeface(Typeface.SANS_SERIF, tFormat);
                        }
                        // parseDimension already returns pixels, so the size is applied in the
                        // pixel unit to avoid scaling it a second time.
                        _textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, parseDimension(this.config.elements.get(i).fontSize));

                        // A shadow is drawn only when a radius is given. It has zero offset and
                        // uses the element's shadow color.
                        if (this.config.elements.get(i).shadowRadius != null && !this.config.elements.get(i).shadowRadius.equals("")) { //defining text shadow
                            int shadowRadius = parseDimension(this.config.elements.get(i).shadowRadius);
                            _textview.setShadowLayer(shadowRadius, 0, 0, Color.parseColor(this.config.elements.get(i).shadowColor));
                        }

                        if (!this.config.elements.get(i).timerFormat.equals("") && !this.config.elements.get(i).timerDirection.equals("")) {
                            // Uses the list size before the add below, which is the index this
                            // text view will have in textViews.
                            this.timerIndex = textViews.size();
                            this.timeFormat = this.config.elements.get(i).timerFormat;
                            this.timeDirection = this.config.elements.get(i).timerDirection;
                        }
                        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        mParams.leftMargin = parseDimension(this.config.elements.get(i).marginLeft);
                        mParams.topMargin = parseDimension(this.config.elements.get(i).marginTop);
                        mParams.rightMargin = parseDimension(this.config.elements.get(i).marginRight);
                        mParams.bottomMargin = parseDimension(this.config.elements.get(i).marginBottom);
                        if (this.config.elements.get(i).marginLeft != null && !this.config.elements.get(i).marginLeft.equals(""))
                            mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        if (this.config.elements.get(i).marginTop != null && !this.config.elements.get(i).marginTop.equals(""))
                            mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        if (this.config.elements.get(i).marginRight != null && !this.config.elements.get(i).marginRight.equals(""))
                            mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        if (this.config.elements.get(i).marginBottom != null && !this.config.elements.get(i).marginBottom.equals(""))
                            mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        textViews.add(_textview);
                        this.addView(_textview, mParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // A missing or empty corner radius or border width parses to 0.
                int radius = parseDimension(this.config.cornerRadius);
                int borderWidth = parseDimension(this.config.borderWidth);

                if (this.config.backgroundColor != null && !this.config.backgroundColor.equals("")) {
                    GradientDrawable gDrawable = new GradientDrawable();
                    // The stroke is added only when the border width is positive and a border
                    // color is given. The background itself appears only when backgroundColor is
                    // set.
                    if (borderWidth > 0 && this.config.borderColor != null && !this.config.borderColor.equals("")) {
                        gDrawable.setStroke(borderWidth, Color.parseColor(this.config.borderColor));
                    }
                    gDrawable.setCornerRadius(radius);
                    gDrawable.setColor(Color.parseColor(this.config.backgroundColor));
                    this.setBackgroundDrawable(gDrawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates countdown text by given time parameters, this is last minute countdown which is
     * unrelated with elapsed/counting time
     *
     * @param progress current playback position in video
     * @param duration whole video duration to calculate rest time
     */
    public void updateCountdown(int progress, int duration) {
        // Runs only for action 50000 with a text timer, and reads the duration argument rather
        // than the field stored by configure.
        if (this.config.action == 50000) {
            if (timerIndex != -1 && textViews.size() > 0 && textViews.size() > timerIndex) {
                final int timeRemaining;
                int time = 0;
                final String timeText;

                // "up" shows elapsed whole seconds. "down" shows whole seconds left: duration
                // 95000 and progress 30500 give 95 - 30 = 65, which is "1:05" in m:ss.
                if (timeDirection.equals("up")) {
                    time = progress / 1000;
                } else if (timeDirection.equals("down")) {
                    timeRemaining = duration / 1000 - progress / 1000;
                    time = timeRemaining;
                }

                timeText = formatTime(time % 3600 / 60, time % 3600 % 60, timeFormat);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text is set on the UI thread, as in updateProgress, because this
                        // method may be called from a playback thread.
                        textViews.get(timerIndex).setText(timeText);
                    }
                });
            }
        }
    }
}
