/*
 * Turns the Extension children of the first given node into AdConfig entries that describe overlay
 * buttons, banners, images and text. The attributes of each Extension set its type, action,
 * visible time range and image source. Its Image, Text, Background, Impression, ClickThrough and
 * ClickTracking children fill in layout, styling and URLs. A failure inside one Extension drops
 * only that entry. The skip display time comes from the basic parser's skip offset, and available
 * turns true once at least one entry has been kept.
 */
package com.bratanor.http.parser;

import com.bratanor.objects.AdConfig;
import com.bratanor.objects.TextImageProvider;
import com.bratanor.util.CommonUtils;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class ExtensionInfoParser {

    /**
     * One entry for each Extension that parsed without an exception, in document order.
     */
    private ArrayList<AdConfig> extensionInfo;
    /**
     * A single image source shared by the whole parser. It is created before the empty-input
     * check, so it is non-null once the constructor returns.
     */
    private TextImageProvider extensionBitmap;
    private boolean available;
    /**
     * Skip display time as an int, or -1 when the skip offset cannot be converted.
     */
    private int skipShowTime;

    public ExtensionInfoParser(NodeList node, BasicInfoParser mBasicInfoParser,
                               TrackingInfoParser mTrackingInfos) {
        extensionBitmap = null;
        available = false;
        skipShowTime = -1;
        AdConfig mExtensionInfo;

        try {
            // CommonUtils.parseTimeToMillis returns a string, which is then parsed to an int. An
            // empty or malformed skip offset, or a null basic parser, ends in the catch and gives
            // -1.
            skipShowTime = Integer.parseInt(CommonUtils
                    .parseTimeToMillis(mBasicInfoParser.mSkipOffset));
        } catch (Exception e) {
            skipShowTime = -1;
        }

        extensionInfo = new ArrayList<>();
        extensionBitmap = new TextImageProvider();
        // A null or empty list returns with no entries, leaving available false while the empty
        // list and the provider stay in place.
        if (node == null || node.getLength() <= 0)
            return;

        // Only the first node's children are examined. Children with other names, such as
        // whitespace text nodes, fail the name check and are skipped.
        NodeList extensionInfoList = node.item(0).getChildNodes();
        String attrValue;
        String attrName;
        for (int i = 0; i < extensionInfoList.getLength(); i++) {
            // The try wraps one child at a time. Because add runs at the end of the same try, an
            // exception discards that Extension only, and the loop moves on to the next child.
            try {
                if (extensionInfoList.item(i).getNodeName()
                        .equals("Extension")) {

                    mExtensionInfo = new AdConfig();

                    NamedNodeMap mAttrsOfExtension = extensionInfoList.item(i)
                            .getAttributes();
                    for (int s = 0; s < mAttrsOfExtension.getLength(); s++) {
                        attrValue = mAttrsOfExtension.item(s).getNodeValue();
                        attrName = mAttrsOfExtension.item(s).getNodeName();
                        // Matching is case sensitive. An unknown type or action value, or a
                        // missing attribute, leaves that AdConfig field at its default.
                        if (attrName.equals("type")) {
                            if (attrValue.equals("button")) {
                                // type is stored as a numeric code: button gives 1000 and banner
                                // gives 2000.
                                mExtensionInfo.type = 1000;
                            } else if (attrValue
                                    .equals("banner")) {
                                mExtensionInfo.type = 2000;
                            }
                        } else if (attrName.equals("action")) {
                            if (attrValue.equals("click")) {
                                // Each action string maps to its own code. For example, click
                                // gives 10001, landing gives 20000, skip gives 30000 and none
                                // gives 99999.
                                mExtensionInfo.action = 10001;
                            } else if (attrValue
                                    .equals("call")) {
                                mExtensionInfo.action = 10002;
                            } else if (attrValue
                                    .equals("down")) {
                                mExtensionInfo.action = 10003;
                            } else if (attrValue
                                    .equals("skip")) {
                                mExtensionInfo.action = 30000;
                            } else if (attrValue
                                    .equals("skipwait")) {
                                mExtensionInfo.action = 40000;
                            } else if (attrValue
                                    .equals("time")) {
                                mExtensionInfo.action = 50000;
                            } else if (attrValue
                                    .equals("landing")) {
                                mExtensionInfo.action = 20000;
                            } else if (attrValue.equals("none")) {
                                mExtensionInfo.action = 99999;
                            }
                        } else if (attrName.equals("viewstart")) {
                            // viewstart and viewend are kept as raw attribute strings; nothing
                            // converts or checks them here.
                            mExtensionInfo.startOffset = attrValue;
                        } else if (attrName.equals("viewend")) {
                            mExtensionInfo.endOffset = attrValue;
                        } else if (attrName.equals("src")) {
                            // There is one extensionBitmap for the whole parser, so with several
                            // src attributes the last one parsed wins. useImages still marks each
                            // extension that had one.
                            extensionBitmap.setUrl(attrValue);
                            mExtensionInfo.useImages = true;
                        }

                    }

                    NodeList mNodeListOfExtension = extensionInfoList.item(i)
                            .getChildNodes();
                    // Child order decides viewType: Image sets 200 and Text sets 100, so the last of
                    // them wins. Text children accumulate in elements, while a later Image overwrites
                    // imageUrl.
                    for (int j = 0; j < mNodeListOfExtension.getLength(); j++) {
                        // An Image child must have a text child that holds its URL. If
                        // getFirstChild is null the call throws and the whole Extension is
                        // dropped.
                        if (mNodeListOfExtension.item(j).getNodeName()
                                .equals("Image")) {
                            mExtensionInfo.viewType = 200;
                            mExtensionInfo.imageUrl = mNodeListOfExtension.item(j)
                                    .getFirstChild().getNodeValue();
                            NamedNodeMap mAttrsOfImage = mNodeListOfExtension
                                    .item(j).getAttributes();
                            for (int s = 0; s < mAttrsOfImage.getLength(); s++) {
                                attrValue = mAttrsOfImage.item(s).getNodeValue();
                                attrName = mAttrsOfImage.item(s).getNodeName();
                                // Image size and margins write the same AdConfig fields as
                                // Background, so when both children are present, the later one in
                                // document order wins for each attribute they share.
                                if (attrName.equals("width")) {
                                    mExtensionInfo.width = attrValue;
                                } else if (attrName.equals("height")) {
                                    mExtensionInfo.height = attrValue;
                                } else if (attrName.equals("left")) {
                                    mExtensionInfo.marginLeft = attrValue;
                                } else if (attrName.equals("top")) {
                                    mExtensionInfo.marginTop = attrValue;
                                } else if (attrName.equals("right")) {
                                    mExtensionInfo.marginRight = attrValue;
                                } else if (attrName
                                        .equals("bottom")) {
                                    mExtensionInfo.marginBottom = attrValue;
                                }

                            }
                        }
                        else if (mNodeListOfExtension.item(j).getNodeName()
                                .equals("Text")) {
                            mExtensionInfo.viewType = 100;
                            // Each Text child becomes its own TextInfo appended to elements, so
                            // one extension can show several texts in order. As with Image, a Text
                            // with no text child throws and drops the whole extension.
                            AdConfig.TextInfo mText = new AdConfig.TextInfo();
                            mText.text = mNodeListOfExtension.item(j).getFirstChild()
                                    .getNodeValue();
                            NamedNodeMap mAttrsOfText = mNodeListOfExtension
                                    .item(j).getAttributes();

                            for (int s = 0; s < mAttrsOfText.getLength(); s++) {
                                attrValue = mAttrsOfText.item(s).getNodeValue();
                                attrName = mAttrsOfText.item(s).getNodeName();
                                if (attrName.equals("font")) {
                                    mText.fontFamily = attrValue;
                                } else if (attrName.equals("format")) {
                                    // format and counter become timer settings, and edgecolor and
                                    // edgesize become shadow colour and radius, all kept as raw
                                    // strings.
                                    mText.timerFormat = attrValue;
                                } else if (attrName.equals("counter")) {
                                    mText.timerDirection = attrValue;
                                } else if (attrName.equals("size")) {
                                    mText.fontSize = attrValue;
                                } else if (attrName.equals("color")) {
                                    mText.textColor = attrValue;
                                } else if (attrName.equals("style")) {
                                    mText.fontStyle = attrValue;
                                } else if (attrName
                                        .equals("edgecolor")) {
                                    mText.shadowColor = attrValue;
                                } else if (attrName
                                        .equals("edgesize")) {
                                    mText.shadowRadius = attrValue;
                                } else if (attrName.equals("left")) {
                                    mText.marginLeft = attrValue;
                                } else if (attrName.equals("top")) {
                                    mText.marginTop = attrValue;
                                } else if (attrName.equals("right")) {
                                    mText.marginRight = attrValue;
                                } else if (attrName
                                        .equals("bottom")) {
                                    mText.marginBottom = attrValue;
                                }

                            }

                            mExtensionInfo.elements.add(mText);
                        }

                        else if (mNodeListOfExtension.item(j).getNodeName()
                                .equals("Background")) {
                            // Background has no text content, only attributes. It sets the box
                            // colour, border colour and width, and corner radius, plus the size
                            // and margin fields that Image also writes.
                            NamedNodeMap mAttrsOfBackground = mNodeListOfExtension
                                    .item(j).getAttributes();
                            for (int s = 0; s < mAttrsOfBackground.getLength(); s++) {
                                attrValue = mAttrsOfBackground.item(s)
                                        .getNodeValue();
                                attrName = mAttrsOfBackground.item(s)
                                        .getNodeName();
                                if (attrName.equals("color")) {
                                    mExtensionInfo.backgroundColor = attrValue;
                                } else if (attrName
                                        .equals("edgecolor")) {
                                    mExtensionInfo.borderColor = attrValue;
                                } else if (attrName
                                        .equals("edgesize")) {
                                    mExtensionInfo.borderWidth = attrValue;
                                } else if (attrName.equals("left")) {
                                    mExtensionInfo.marginLeft = attrValue;
                                } else if (attrName.equals("top")) {
                                    mExtensionInfo.marginTop = attrValue;
                                } else if (attrName.equals("right")) {
                                    mExtensionInfo.marginRight = attrValue;
                                } else if (attrName
                                        .equals("bottom")) {
                                    mExtensionInfo.marginBottom = attrValue;
                                } else if (attrName.equals("width")) {
                                    mExtensionInfo.width = attrValue;
                                } else if (attrName
                                        .equals("height")) {
                                    mExtensionInfo.height = attrValue;
                                } else if (attrName
                                        .equals("radius")) {
                                    mExtensionInfo.cornerRadius = attrValue;
                                }

                            }
                        } else if (mNodeListOfExtension.item(j).getNodeName().
                                equals("Impression")) {
                                // Each of the three URL children needs a text child, and an empty
                                // one throws and drops the extension. A repeated child of the same
                                // name overwrites the earlier value.
                                mExtensionInfo.impressionUrl = mNodeListOfExtension.item(j).getFirstChild().getNodeValue();
                        }else if (mNodeListOfExtension.item(j).getNodeName().
                                equals("ClickThrough")) {
                                mExtensionInfo.clickThroughUrl = mNodeListOfExtension.item(j).getFirstChild().getNodeValue();
                        }else if (mNodeListOfExtension.item(j).getNodeName().
                                equals("ClickTracking")) {
                                mExtensionInfo.clickTrackingUrl = mNodeListOfExtension.item(j).getFirstChild().getNodeValue();
                        }

                    }
                    // Reached only if every child of this Extension parsed, so a partly filled
                    // entry is never added.
                    extensionInfo.add(mExtensionInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // available shows whether any entry was kept, not whether every Extension parsed.
        if (extensionInfo.size() > 0) {
            available = true;
        }

    }

    /**
     * Returns the shared provider, whose URL is the last src attribute seen. If no Extension had a
     * src, setUrl was never called on it.
     */
    public TextImageProvider getExtensionBitmap() {
        return extensionBitmap;
    }

    public ArrayList<AdConfig> getExtensionInfo() {
        return extensionInfo;
    }

    public boolean getIsAvailable() {
        return available;
    }

    public int getSkipShowTime() {
        return skipShowTime;
    }
}
