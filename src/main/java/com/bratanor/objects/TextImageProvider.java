package com.bratanor.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratanor.util.BratanorLog;
import com.bratanor.util.IconCache;

import java.util.ArrayList;

/**
 * TextImageProvider handles digits, start label, countdown label, short label bitmaps
 */
public class TextImageProvider {

    /**
     * The atlas layout is fixed. Row 0 holds ten 14×28 digit glyphs, from 0 to 9 left to right.
     * Rows 1, 2 and 3, each 28 px tall, hold the start, countdown and short labels with the widths
     * given below.
     */
    private int glyphWidth = 14;
    private int glyphHeight = 28;

    private int startLabelWidth = 52;
    private int countdownLabelWidth = 106;
    private int shortLabelWidth = 96;

    /**
     * Atlas pixels are divided by this after multiplying by density. At density 3, a 14 px glyph
     * becomes 14 × 3 / 2 = 21 px.
     */
    private int scaleDivisor = 2;

    private String url = "";
    private Bitmap downloadedBitmap = null;
    private ArrayList<Bitmap> digitBitmaps = new ArrayList<>();

    private Bitmap startLabelBitmap = null;
    private Bitmap countdownLabelBitmap = null;
    private Bitmap shortLabelBitmap = null;

    /**
     * Lays the glyphs side by side at glyphWidth steps. The total width is the first bitmap's
     * width times the count, so every part is expected to be as wide as the first. For example, 3
     * digits give 3 × 14 = 42 px.
     */
    private Bitmap joinBitmaps(ArrayList<Bitmap> bitmaps) {
        int totalWidth = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            totalWidth += bitmaps.get(0).getWidth();
        }

        Bitmap joinedBitmap = Bitmap.createBitmap(totalWidth, glyphHeight, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(joinedBitmap);

        Paint paint = new Paint();

        for (int i = 0; i < bitmaps.size(); i++) {
            comboImage.drawBitmap(bitmaps.get(i), glyphWidth * i, 0f, paint);
        }

        return joinedBitmap;
    }

    /**
     * Method which returns resulted bitmap by type, it scales all bitmaps according to the
     * resources density level
     *
     * @param context contexts for device info. params etc.
     * @param type    type of the bitmap to return
     * @param value   value which will displayed in number format, example format 22
     * @return scaled bitmap of the given type, or null if it is not available
     */
    public Bitmap getBitmap(Context context, int type, String value) {
        Bitmap resultBitmap = null;

        try {
            // Type 10 renders value as digits. Types 100, 1000 and 1001 return the start,
            // countdown and short label. Any other type gives null.
            if (type == 10) {
                if (digitBitmaps.size() > 0) {
                    ArrayList<Bitmap> bitmaps = new ArrayList<>();

                    int digitInt; // store value as int digit because we display in number format
                    for (int i = 0; i < value.length(); i++) {
                        // A non-digit character throws here, and the outer catch then drops the
                        // whole result. A digit whose glyph failed to load is only skipped.
                        digitInt = Integer.valueOf(value.substring(i, i + 1));
                        try {
                            bitmaps.add(Bitmap.createBitmap(digitBitmaps.get(digitInt), 0, 0, glyphWidth, glyphHeight));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (bitmaps.size() > 0) {
                        resultBitmap = joinBitmaps(bitmaps);
                    }
                }
            } else {
                if (type == 100) {
                    resultBitmap = startLabelBitmap;
                } else if (type == 1000) {
                    resultBitmap = countdownLabelBitmap;
                } else if (type == 1001) {
                    resultBitmap = shortLabelBitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultBitmap != null) {
            float density = context.getResources().getDisplayMetrics().density;
            // Every returned bitmap is a new scaled copy. Null is returned unscaled when the atlas
            // has not loaded yet.
            resultBitmap = Bitmap.createScaledBitmap(resultBitmap, (int) (resultBitmap.getWidth() * density / scaleDivisor), (int) (resultBitmap.getHeight() * density / scaleDivisor), true);
        }
        return resultBitmap;
    }

    /**
     * Loading atlas image and creating detailed bitmaps from it
     *
     * @param context contexts for device info. params etc.
     */
    public void loadBitmaps(Context context) {
        IconCache downloader = new IconCache(context);

        downloader.setIconsLoadedListener(new IconCache.IconsLoadedListener() {
            @Override
            public void onIconsLoaded(ArrayList<Bitmap> bitmaps) {
                // bitmaps.size() is read here before the null check that follows.
                BratanorLog.logInfo("setBitmap Text Image onBitmapDownloadFinished : " + bitmaps.size());
                if (bitmaps != null && bitmaps.size() > 0) {
                    downloadedBitmap = bitmaps.get(0);

                    // Adds to the existing list, so loading twice would append a second set of ten
                    // glyphs after the first. Lookups by digit still hit the first set.
                    for (int i = 0; i < 10; i++) {
                        try {
                            digitBitmaps.add(Bitmap.createBitmap(downloadedBitmap, glyphWidth * i, 0, glyphWidth, glyphHeight));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        startLabelBitmap = Bitmap.createBitmap(downloadedBitmap, 0, glyphHeight * 1, startLabelWidth, glyphHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        countdownLabelBitmap = Bitmap.createBitmap(downloadedBitmap, 0, glyphHeight * 2, countdownLabelWidth, glyphHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        shortLabelBitmap = Bitmap.createBitmap(downloadedBitmap, 0, glyphHeight * 3, shortLabelWidth, glyphHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);

        downloader.downloadIcons(urls);
    }

    /**
     * Setting atlas image url
     *
     * @param url image url string
     */
    public void setUrl(String url) {
        // Only the first non-empty url is kept. Later calls are ignored once a url is set.
        if (url != null && !url.equals("") && this.url.equals("")) {
            this.url = url;
        }
    }

    /**
     * url availability control
     *
     * @return 'true' if atlas image has available url, 'false' if url is empty or null
     */
    public boolean hasUrl() {
        return this.url != null && !this.url.equals("");
    }
}
