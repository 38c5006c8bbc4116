package com.bratanor.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * One VAST Extension overlay button, as ExtensionInfoParser fills it and AdOverlayView and
 * BratanorVideoAd read it. Strings are never null.
 */
public class AdConfig {

    public int type; // button 1000, banner 2000
    /**
     * click 10001, call 10002, down 10003, landing 20000, skip 30000, skipwait 40000, time 50000,
     * none 99999
     */
    public int action;
    public int viewType; // text 100, image 200

    /**
     * Empty defaults, so readers need no null checks.
     */
    public String label = "", description = "";
    public String startOffset = "", endOffset = "";
    public boolean useImages;
    /**
     * Sizes, margins and colours are kept as the text read. Any parsing is up to the reader.
     */
    public String imageUrl = "", width = "", height = "";
    public String marginLeft = "", marginTop = "", marginRight = "", marginBottom = "";
    public String backgroundColor = "", borderColor = "", borderWidth = "", cornerRadius = "";
    public String impressionUrl = "", clickThroughUrl = "", clickTrackingUrl = "";
    /**
     * Text elements of the button, in order. The list is empty, never null, when there are none.
     */
    public List<TextInfo> elements = new ArrayList<>();

    /**
     * One text element of the button, with its own font, colours and margins.
     */
    public static class TextInfo {
        public String text = "", fontFamily = "", fontSize = "", fontStyle = "", textColor = "";
        public String shadowColor = "", shadowRadius = "", timerFormat = "", timerDirection = "";
        public String marginLeft = "", marginTop = "", marginRight = "", marginBottom = "";
    }
}
