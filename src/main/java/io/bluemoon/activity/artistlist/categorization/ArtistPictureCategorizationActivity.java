/*
 * Lets the user tell which members appear in an artist image and sends that choice to the server.
 * onCreate wires a ViewPager of images to a RequestBundle for paging, and an ArtistSelectHelper
 * grid that showSelection refills from the local database whenever the page changes, the member
 * list loads or a page of images arrives. Commit saves the choice as pending, sends it with
 * categorize and moves on through done. Report records the report locally and on the server, then
 * also moves on through done. Pending choices are sent at each start, whichever mode the screen
 * runs in.
 */
package io.bluemoon.activity.artistlist.categorization;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.meetme.android.horizontallistview.HorizontalListView;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataSelectingListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.db.dto.ArtistImageCategorizeDTO;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.db.dto.ReportDTO;
import io.bluemoon.helper.ArtistSelectHelper;
import io.bluemoon.helper.InsertReport;
import io.bluemoon.helper.OnCommonCompleteListener;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Tells which members an artist image shows. Without extras it pages through the images nobody
 * categorized yet; with "ArtistImageDTO.CLASS_NAME" it re-categorizes that one image and returns
 * RESULT_OK, or Result_Reported when the image was reported instead. A categorization is kept in
 * the pending table until the server took it, and pending ones are sent again on the next start.
 */
public class ArtistPictureCategorizationActivity extends FandomBaseActivity implements View.OnClickListener {
    /**
     * Result code for a reported image; 2 keeps it apart from RESULT_OK (-1) and RESULT_CANCELED
     * (0).
     */
    public static int Result_Reported = 2;

    /**
     * Paging state shared by the pager and startUnCatogorizedVpRefresh; done reads isCanGetData
     * from it to decide whether to fetch more.
     */
    public RequestBundle<ArtistImageDTO> vpRequestBundle;
    private ViewPager vpImages;
    private Adapter_Vp_ArtistImgCatogorization vpAdapter;
    /**
     * Holds the member grid and the strip of chosen members, and gives the choice back as a tag
     * preset id list string.
     */
    private ArtistSelectHelper artistSelectHelper;
    /**
     * The image to re-categorize; null while going through the uncategorized ones.
     */
    private ArtistImageDTO singleImage;

    public ArtistPictureCategorizationActivity() {
        super(R.layout.activity_artist_picture_categorization);
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        // getParcelable gives null when the extra is absent, and that null is what picks the mode
        // of going through uncategorized images.
        singleImage = args.getParcelable(ArtistImageDTO.CLASS_NAME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reCategorization);
        setHomeAsUpIndicator_Back();

        vpImages = (ViewPager) findViewById(R.id.vpImages);
        vpAdapter = new Adapter_Vp_ArtistImgCatogorization(this);
        vpImages.setAdapter(vpAdapter);
        vpRequestBundle = new RequestBundle<>(this, vpImages, vpAdapter);
        vpImages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelection();
            }
        });
        findViewById(R.id.butCommit).setOnClickListener(this);
        findViewById(R.id.butReport).setOnClickListener(this);

        // A count above 1 for this artist id is passed to the helper as the group flag.
        boolean isGroup = DBHandler.getInstance().getArtistCount(getArtistID()) > 1;
        artistSelectHelper = new ArtistSelectHelper(this, isGroup, getArtistID(), (GridView) findViewById(R.id.gvMembers),
                (HorizontalListView) findViewById(R.id.hlvSelectedArtist), true);
        // The member list can arrive after the first image is shown, so its load callback applies
        // the saved selection again.
        artistSelectHelper.setListener(new ArtistSelectHelper.OnArtistSelectHelperListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onLoadedArtistList(Adapter_Gv_ArtistList adapter, ArrayList<ArtistDTO> arrArtistList) {
                showSelection();
            }
        });

        // Runs before either mode starts, so earlier unsent choices go out whatever this screen
        // was opened for.
        sendPendingCategorizations();
        if (singleImage != null) {
            // Set before adding the one image, so the bundle treats that image as the whole list.
            vpRequestBundle.isEndOfList = true;
            vpAdapter.addAll(Collections.singletonList(singleImage));
        } else {
            startUnCatogorizedVpRefresh();
        }
    }

    public void startUnCatogorizedVpRefresh() {
        // Fetches a page of uncategorized images for this artist; the listener below parses it,
        // filters it and says where the next page starts.
        RequestArrayData.get().request(InitUrlHelper.getUnCategorizedArtistImgaes(getArtistID(), vpRequestBundle), vpRequestBundle,
                new RequestArrayDataSelectingListener<ArtistImageDTO>() {
                    @Override
                    public Object OnParseData(ArrayList<ArtistImageDTO> arrTemp, String rawJson) {
                        return ParseHelper.getUnCategorizedArtistImgaes(arrTemp, rawJson);
                    }

                    @Override
                    public long getLastTargetID(ArrayList<ArtistImageDTO> arrTemp, int arraySize) {
                        // The imageIndex of the last parsed item marks where the next page
                        // continues.
                        return arrTemp.get(arraySize - 1).imageIndex;
                    }

                    @Override
                    public boolean isRemoveCondition(ArtistImageDTO item) {
                        // Drops images already reported here or already holding stored members, so
                        // finished work does not come back after a reload.
                        return DBHandler.getInstance().isReported(item.imageIndex, 0)
                                || DBHandler.getInstance().getArtistTagPresetIDList(item.imageIndex) != null;
                    }

                    @Override
                    public void onRemovedAllData() {
                        // A page whose items were all dropped would leave the pager empty, so the
                        // next page is asked for at once.
                        startUnCatogorizedVpRefresh();
                    }

                    @Override
                    public void OnThreadEnd(RequestBundle<ArtistImageDTO> requestBundle, int requestResult) {
                        // The empty text shows only when nothing is left after filtering.
                        findViewById(R.id.tvEmpty).setVisibility(vpAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        showSelection();
                    }
                });
    }

    private ArtistImageDTO getCurrentImage() {
        // Callers check for null, the value used when the pager holds no image.
        return vpAdapter.getItem(vpImages.getCurrentItem());
    }

    /**
     * The members chosen for the image shown before, if any.
     */
    private void showSelection() {
        ArtistImageDTO dto = getCurrentImage();
        // The stored list is a comma separated string such as "3,7," (the form categorize writes),
        // turned into member ids for the grid.
        String saved = dto == null ? null : DBHandler.getInstance().getArtistTagPresetIDList(dto.imageIndex);
        artistSelectHelper.setSelectedArtist(StringUtil.splitAndConvertToInteger(saved, ","));
    }

    @Override
    public void onClick(View v) {
        final ArtistImageDTO dto = getCurrentImage();
        // Neither button does anything without a current image or when logonCheck fails.
        if (dto == null || !MainUserCtrl.getInstance().logonCheck(this))
            return;
        if (v.getId() == R.id.butCommit) {
            String tagPresetIDList = artistSelectHelper.getSelectedArtistTagPresetIDList();
            if (StringUtil.isEmpty(tagPresetIDList)) {
                DialogUtil.getInstance().showToast(this, R.string.mustHaveArtist);
                return;
            }
            // Saved as pending before the request, so a failed request or a closed app leaves it
            // for sendPendingCategorizations; categorize removes it on success.
            DBHandler.getInstance().insertTagPresetIDList_RequestPending(dto.imageIndex, tagPresetIDList);
            categorize(dto.imageIndex, tagPresetIDList);
            // Moves on right away, without waiting for the server's answer.
            done(dto, RESULT_OK);
        } else if (v.getId() == R.id.butReport) {
            DialogUtil.getInstance().showReportDialog(this, new DialogUtil.ReportDialogListener<ReportDTO.ReportType>() {
                @Override
                public void onYesClicked(ReportDTO.ReportType item) {
                    // The local report makes isRemoveCondition drop this image from later loads.
                    DBHandler.getInstance().insertReport(dto.imageIndex, item.value, 0);
                    // The server's answer is ignored; done runs without waiting for it.
                    InsertReport.insertReport(ArtistPictureCategorizationActivity.this, new OnCommonCompleteListener<Object, Object>() {
                        @Override
                        public void OnComplete(Object result1, Object result2) {
                        }
                    }, getArtistID(), ReportDTO.ReportTarget.IMAGE.value, item.value, dto.imageIndex, dto.commiterUserIndex);
                    done(dto, Result_Reported);
                }

                @Override
                public void onNoClicked() {
                }
            });
        }
    }

    /**
     * The single image returns to its caller; otherwise the next uncategorized image is shown.
     */
    private void done(ArtistImageDTO dto, int resultCode) {
        if (singleImage != null) {
            setResult(resultCode);
            finish();
        } else {
            // After removal another image becomes current, so its saved members are shown.
            vpAdapter.remove(dto);
            showSelection();
            // Fetches again only when the pager is empty and the bundle still allows loading.
            if (vpAdapter.getCount() == 0 && vpRequestBundle.isCanGetData())
                startUnCatogorizedVpRefresh();
        }
    }

    private void sendPendingCategorizations() {
        // Each pending entry is sent again; those the server accepts are deleted in categorize.
        for (ArtistImageCategorizeDTO pending : DBHandler.getInstance().getTagPresetIDList_RequestPending()) {
            categorize(pending.imageID, pending.tagPresetIDList);
        }
    }

    /**
     * The server answers with the image's members as now stored; they are kept for showing it
     * again, and the pending entry goes.
     */
    private void categorize(final int imageID, String tagPresetIDList) {
        RequestData.get().request(InitUrlHelper.categorizeArtistImage(getArtistID(), imageID, tagPresetIDList), new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                // On failure nothing changes, so the pending entry stays to be sent at the next
                // start.
                if (RequestDataHelper.isSuccess(result)) {
                    ArrayList<Integer> ids = new ArrayList<>();
                    ParseHelper.getTagPresetIDList(ids, rawJson);
                    // Joins the returned ids with a trailing comma: ids [3, 7] become "3,7,", the
                    // form showSelection splits.
                    StringBuilder sb = new StringBuilder();
                    for (Integer id : ids)
                        sb.append(id).append(",");
                    DBHandler.getInstance().insertArtistTagPresetIDList(imageID, sb.toString());
                    // Deleted only after the members are stored, so a success never leaves the
                    // image with neither entry.
                    DBHandler.getInstance().deleteTagPresetIDList_RequestPending(imageID);
                }
            }
        });
    }
}
