/*
 * Screen for writing a new message post, opened from inside the app through startActivityForResult
 * or with an item shared from outside in the intent extras. setThrowArgument copies the launch
 * arguments into fields: the start-item kind, pre-built items, default text and the streaming
 * flag. onCreate then adds the starting items. An external image or link wins; otherwise
 * startWithAddItem picks the item, and any multiStartItems follow. A shared link is added at once
 * as a loading placeholder, filled in after parsing and shown once its view holder exists, with a
 * delayed retry until then. On commit, a streaming post must hold at least one image.
 */
package io.bluemoon.activity.write;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.daltator.activity.login.LoginState;
import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.Fm_HomePostList;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.ContentLink;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.ContentSchedule;
import io.bluemoon.db.dto.ContentYoutube;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.fileuploader.FileUploader;
import io.bluemoon.fileuploader.FileUploaderListener;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.helper.LinkParseHelper;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

public class AddMessageActivity extends WriteBaseActivity {
    /**
     * Text for the mention-text item built by getDefaultItems; null when the launch arguments
     * carry no defaultInputText.
     */
    String defaultInputString;

    /**
     * Together with the delay below, this bounds the link display retries: tryCount runs 0 through
     * 10, so there are at most 11 checks about a second apart, roughly 11 s, before it stops
     * posting.
     */
    private final int START_WITH_LINK_ITEM_MAX_TRY = 10;
    private final int START_WITH_LINK_ITEM_DELAYED_MILLES = 1000;
    /**
     * Set only by setThrowArgument; INVALID means the launch arguments chose no start item.
     */
    private StartWithAddItem startWithAddItem = StartWithAddItem.INVALID;
    private int tryCount = 0;

    /**
     * Sent across as an ordinal under this enum's class name, so reordering the constants changes
     * what a stored ordinal means.
     */
    public enum StartWithAddItem {
        YOUTUBE,
        IMAGE,
        SCHEDULE,
        INVALID,
        SUPPORT,
    }

    /**
     * Items passed as a list under "items" when multiStartItem is true; onCreate adds them after
     * the single start item and then clears the list.
     */
    private ArrayList<Content> multiStartItems = new ArrayList<>();

    public static void startActivityForResult(FandomBaseActivity activity) {
        startActivityForResult(activity, null);
    }

    public static void startActivityForResult(FandomBaseActivity activity, Bundle extra) {
        // While the auto-login runs (a shared item at start), the screen opens once it has ended.
        if (MainUserCtrl.getInstance().getLoginState() == LoginState.LOGING) {
            MainUserCtrl.getInstance().setSingleLoginListener(new MainUserCtrl.LoginListener() {
                @Override
                public void loginStateChaned(LoginState loginState) {
                    // Heard before the new state is stored: posted, so the check reads it.
                    FandomHandler.with(activity).post(new Runnable() {
                        @Override
                        public void run() {
                            startActivityForResult(activity, extra);
                        }
                    });
                }
            });
        }
        // The screen opens only when logonCheck passes. The caller's fandom info goes in first and
        // the caller's extras are merged on top, so an extra with the same key replaces it; 6 is
        // the request code.
        if (MainUserCtrl.getInstance().logonCheck(activity)) {
            Bundle args = new Bundle();
            args.putParcelable(FandomInfoBaseDTO.CLASS_NAME, activity.getFandomInfoBaseDTO());
            if (extra != null)
                args.putAll(extra);
            CommonUtil.startActivityForResult(activity, AddMessageActivity.class, args, 6);
        }
    }

    /**
     * Returns the shared stream Uri, or null when extras are null or lack EXTRA_STREAM.
     */
    public static Uri getExternalImageItem(Bundle extras) {
        Uri uri = null;
        if (extras != null) {
            boolean hasExternalImageItem = extras.containsKey(Intent.EXTRA_STREAM);
            if (hasExternalImageItem)
                uri = extras.getParcelable(Intent.EXTRA_STREAM);
        }
        return uri;
    }

    /**
     * Same lookup as getExternalImageItem but for EXTRA_TEXT, whose value is later parsed as a
     * link.
     */
    public static String getExternalLinkItem(Bundle extras) {
        String linkItem = null;
        if (extras != null) {
            boolean hasExternalLinkItem = extras.containsKey(Intent.EXTRA_TEXT);
            if (hasExternalLinkItem)
                linkItem = extras.getString(Intent.EXTRA_TEXT);
        }
        return linkItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // checkStartWithAddItem reads startWithAddItem, which only setThrowArgument sets, so the
        // launch arguments must already be applied here.
        checkStartWithAddItem();

        // Pre-built items go in after the single start item, in list order; clearing the list
        // keeps them from being added twice.
        if (multiStartItems.size() > 0) {
            for (Content t : multiStartItems) {
                addItem(t);
            }
            multiStartItems.clear();
        }
    }

    /**
     * Handles a share that arrives while this screen already exists: the new intent's image or
     * link is appended to the items already there.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //this is external outer coming. not app inter calling.
        onWithExternalItemStart(intent);
    }

    /**
     * Shows a parsed link once the adapter's last link view holder exists, re-posting itself every
     * second while that holder is null. For example, if the holder appears on the third check,
     * tryCount goes 0, 1, 2, is then reset to 0, and show is called. Nothing runs after the
     * activity is destroyed.
     */
    private void showStartWithLinkItem(final ContentLink c) {
        if (tryCount <= START_WITH_LINK_ITEM_MAX_TRY) {
            FandomHandler.with(this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityUtil.isDestroyed(getBaseContext())) {
                        if (lvItemsAdapter.lastLink_Viewholder != null) {
                            tryCount = 0;
                            lvItemsAdapter.lastLink_Viewholder.show(c);
                        } else {
                            tryCount++;
                            showStartWithLinkItem(c);
                        }
                    }
                }
            }, START_WITH_LINK_ITEM_DELAYED_MILLES);
        }
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        // The list replaces, rather than extends, earlier multiStartItems; each entry must be a
        // Content or the cast throws.
        if (args.getBoolean("multiStartItem", false)) { //more items exists.
            multiStartItems.clear();
            for (Parcelable c : args.getParcelableArrayList("items")) {
                multiStartItems.add((Content) c);
            }
        }

        // A missing key yields INVALID's ordinal (3); a stored 2 maps to SCHEDULE. An ordinal
        // outside 0..4 throws on the array lookup.
        int itemTypeOrdinal = args.getInt(StartWithAddItem.class.getName(), StartWithAddItem.INVALID.ordinal());
        startWithAddItem = StartWithAddItem.values()[itemTypeOrdinal];
        defaultInputString = args.getString("defaultInputText");

        // 1 marks a streaming post, which messageCommitCheck requires to hold an image; any other
        // value skips that check.
        isStreaming = args.getInt("isStreaming", 0);
    }

    @Override
    public String getApi() {
        // The language comes from Fm_HomePostList's static languageCode, not from this screen.
        return InitUrlHelper.insertMessage(messageDTO, Fm_HomePostList.languageCode, isStreaming);
    }

    @Override
    protected boolean messageCommitCheck() {

        // Returning false after the toast blocks the commit: isStreaming 1 with zero ContentImage
        // items fails, while one or more passes.
        if (isStreaming == 1) {
            int contentImageCount = getContentImageCount();
            if (contentImageCount == 0) {
                DialogUtil.getInstance().showToast(this, getString(R.string.mustHaveImage));
                return false;
            }
        }
        return true;
    }

    public int getContentImageCount() {
        return lvItemsAdapter.getContentCount(ContentImage.class);
    }

    @Override
    protected ArrayList<Content> getDefaultItems() {
        ArrayList<Content> arrContent = new ArrayList<>();
        // defaultInputString is passed as is, null included.
        arrContent.add(new ContentMentionedText(defaultInputString));
        return arrContent;
    }

    private void checkStartWithAddItem() {
        // An external image or link takes precedence; the start-item kind is consulted only when
        // the intent brings neither.
        if (!onWithExternalItemStart(getIntent())) {
            if (startWithAddItem != StartWithAddItem.INVALID) {
                // Any exception here, such as one from absent extras, is caught, so the screen
                // still opens without a start item.
                try {
                    switch (startWithAddItem) {
                        case YOUTUBE:
                            String youtubeLink = getIntent().getExtras().getString("youtubeLink");
                            ContentYoutube cy = new ContentYoutube();
                            cy.setYoutubeLink(youtubeLink);
                            addItem(cy);
                            break;
                        // IMAGE adds nothing here.
                        case IMAGE:
                            break;
                        case SCHEDULE:
                            ScheduleDTO scheduleDTO = getIntent().getExtras().getParcelable(ScheduleDTO.CLASS_NAME);
                            ContentSchedule cs = new ContentSchedule();
                            cs.scheduleDTO = scheduleDTO;
                            addItem(cs);
                            break;
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    //adds an image or link handed over in the intent extras.
    private boolean onWithExternalItemStart(Intent intent) {
        // True when an image or link was found and added. The image is checked first, so a share
        // carrying both adds only the image; null extras give false.
        boolean result = true;
        Uri externalImageItem = getExternalImageItem(intent.getExtras());

        boolean hasExternalImageItem = externalImageItem != null;
        if (hasExternalImageItem) {
            addExternalImage(externalImageItem);
        } else {
            String externalLinkItem = getExternalLinkItem(intent.getExtras());
            boolean hasExternalLinkItem = externalLinkItem != null;
            if (hasExternalLinkItem) {
                addExternalLink(externalLinkItem);
            } else {
                result = false;
            }
        }

        return result;
    }

    private void addExternalImage(Uri externalImageItem) {
        // upload reports either one ImageInfoDTO or an array, and each callback is handled.
        if (externalImageItem != null) {
            FileUploader.get().upload(this, getArtistID(), externalImageItem, FileUploader.UploadImgType.Default, new FileUploaderListener() {

                @Override
                public void OnCompleted(ImageInfoDTO imageInfoDTO) {
                    // A null result or an empty url counts as a failed upload and only shows a
                    // toast.
                    if (imageInfoDTO == null || StringUtil.isEmpty(imageInfoDTO.url))
                        DialogUtil.getInstance().showToast(AddMessageActivity.this, R.string.inputFail);
                    else
                        addItem(new ContentImage(imageInfoDTO));
                }

                @Override
                public void OnCompleted(ImageInfoDTO[] imageInfoDTOs) {
                    // The event is sent once per batch, before filtering; null entries and entries
                    // without a url are skipped without a message.
                    GAHelper.sendEvent("WRITE_ADDED_ITEM", "EXTERNAL_IMAGE", "", 1L);
                    for (ImageInfoDTO image : imageInfoDTOs) {
                        if (image != null && !StringUtil.isEmpty(image.url))
                            addItem(new ContentImage(image));
                    }
                }
            });
        }
    }

    private void addExternalLink(final String url) {
        // The placeholder goes in at once with load true so the list shows it while parsing runs;
        // on success this same object is updated in place.
        final ContentLink c = new ContentLink();
        c.setLoad(true);
        addItem(c);
        LinkParseHelper.parseHTML(this, url, new LinkParseHelper.OnHtmlParseListener() {
            @Override
            public void parseFail(String msg) {
                // No toast once the screen is gone; on failure the placeholder keeps its loading
                // state.
                if (!ActivityUtil.isDestroyed(getBaseContext()))
                    Toast.makeText(AddMessageActivity.this, "parse fail : " + msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void parseSuccess(final ContentLink parsedLink, ArrayList<String> imgUrls) {
                // The event label is the shared link's root url.
                GAHelper.sendEvent("WRITE_ADDED_ITEM", "EXTERNAL_LINK", StringUtil.getRootUrl(url), 1L);
                c.load = false;
                // copyFrom fills the placeholder from the parsed link, then showStartWithLinkItem
                // waits for the link view holder to display it.
                c.copyFrom(parsedLink);
                showStartWithLinkItem(c);
            }
        });
    }
}
