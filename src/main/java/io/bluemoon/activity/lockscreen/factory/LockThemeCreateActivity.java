/*
 * Edits one LockThemeDTO in memory. onCreate loads the theme named by lockID in edit mode, or
 * starts a new one with the default title, then binds the views. Button taps open the album picker
 * (101 for the background, 111 for the button), the balloon-style dialog or the name dialog, each
 * of which changes dto. A picked image goes through FileCroper under request code plus one, then
 * through saveImage, whose listener marks the stored file selected and shows it. Save trims the
 * title, inserts (when lockID is 0) or updates, makes the theme current and answers RESULT_OK.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.write.pictureselect.PictureSelectActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.LockScreenImgDTO;
import io.bluemoon.db.dto.LockThemeDTO;
import io.bluemoon.dialog.Fm_Dlg_Listview;
import io.bluemoon.externalsource.FileCache;
import io.bluemoon.fileuploader.FileCroper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.GlideHelper;

import java.util.List;

/**
 * The theme editor: a new theme, or (LockThemeCreateMode 1) the theme lockID. Its title, the
 * background and unlock-button images picked from the album (and cropped), the clock's font and
 * place, the balloon's style and the names in it; saving puts the theme in use and answers RESULT_OK.
 */
public class LockThemeCreateActivity extends FandomBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, Fm_Dlg_Listview.DlgOnItemClickListener {

    /**
     * The theme being edited. The dialogs change parts of it, such as balloonStyle, and Save
     * writes it.
     */
    private LockThemeDTO dto;
    private EditText etTitle;
    private ImageView ivLsBG, ivLsPivot;
    private Button butMsgStyle;
    private AdapClockSet adapClockSet;

    public static void startActivityForResult(FandomBaseActivity activity, int requestCode, Bundle args) {
        CommonUtil.startActivityForResult(activity, LockThemeCreateActivity.class, args, requestCode);
    }

    public LockThemeCreateActivity() {
        super(R.layout.activity_lock_theme_create);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lockThemeCreate);
        Bundle extras = getIntent().getExtras();
        // With no extras or a mode other than 1, and also when lockID names no stored theme, a new
        // theme is started.
        if (extras != null && extras.getInt("LockThemeCreateMode") == 1) {
            dto = DBHandler.getInstance().getLockTheme(extras.getInt("lockID"));
        }
        if (dto == null) {
            dto = new LockThemeDTO();
            dto.title = getString(R.string.myLockTheme);
        }

        etTitle = (EditText) findViewById(R.id.etTitle);
        etTitle.setText(dto.title);
        ivLsBG = (ImageView) findViewById(R.id.ivLsBG);
        ivLsPivot = (ImageView) findViewById(R.id.ivLsPivot);
        butMsgStyle = (Button) findViewById(R.id.butMsgStyle);
        // balloonStyle.type indexes arrMsgStyleStrId, so it must lie within that array.
        butMsgStyle.setText(LockScreenHelper.arrMsgStyleStrId[dto.balloonStyle.type]);
        butMsgStyle.setOnClickListener(this);
        findViewById(R.id.butPickBG).setOnClickListener(this);
        findViewById(R.id.butPickPivot).setOnClickListener(this);
        findViewById(R.id.butStarName).setOnClickListener(this);
        findViewById(R.id.butMyName).setOnClickListener(this);
        findViewById(R.id.butSave).setOnClickListener(this);

        ListView lvClock = (ListView) findViewById(R.id.lvClock);
        // onItemClick changes dto.clockStyle and then notifies this adapter to redraw the rows.
        adapClockSet = new AdapClockSet(this, dto.clockStyle);
        lvClock.setAdapter(adapClockSet);
        lvClock.setOnItemClickListener(this);

        // Shows the theme's current selected images; a new theme has none, so the views keep their
        // defaults.
        showImage(LockScreenImgDTO.LsImgType.BG);
        showImage(LockScreenImgDTO.LsImgType.Pivot);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.butPickBG || id == R.id.butPickPivot) {
            Intent intent = new Intent(this, PictureSelectActivity.class);
            intent.putExtra("artistID", getArtistID());
            intent.putExtra("FandomInfoBaseDTO", getFandomInfoBaseDTO());
            intent.putExtra("multiSelect", false);
            // The request code records which image is being picked; onActivityResult relies on 101
            // meaning the background and 111 the button.
            startActivityForResult(intent, id == R.id.butPickBG ? 101 : 111);
        } else if (id == R.id.butMsgStyle) {
            new Fm_Dlg_Listview.Builder(this, R.string.msgStyle)
                    .setAdapter(new AdapMsgStyle(this, dto.balloonStyle.type))
                    .setDlgOnItemClickListener(this)
                    .build().show(getSupportFragmentManager(), "msgStyle");
        } else if (id == R.id.butStarName || id == R.id.butMyName) {
            // The name dialog edits dto.balloonStyle, choosing the star's name or the user's own
            // name by the button tapped.
            Fm_Dlg_InputName.newInstance(dto.balloonStyle, id == R.id.butStarName ? Fm_Dlg_InputName.InputType.Star : Fm_Dlg_InputName.InputType.My)
                    .show(getSupportFragmentManager(), "inputName");
        } else if (id == R.id.butSave) {
            dto.title = etTitle.getText().toString().trim();
            // A title that is empty after trimming falls back to the default myLockTheme string.
            if (dto.title.isEmpty()) dto.title = getString(R.string.myLockTheme);
            // lockID 0 means the theme is not stored yet. dbIndex is set to the current count, so
            // with 3 themes stored the new one gets 3. The returned lockID is kept, so a later
            // save updates the row instead of inserting again.
            if (dto.lockID == 0) {
                dto.dbIndex = DBHandler.getInstance().countLockTheme();
                dto.lockID = DBHandler.getInstance().insertLockTheme(dto, true);
            } else {
                DBHandler.getInstance().updateLockTheme(dto);
            }
            // The saved theme becomes the one in use, and its lockID is written to preferences.
            LockThemeHelper.getInstance().setCurrLockTheme(dto);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The clock rows step to the next font or the next place.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row whose id is R.string.clockStyle steps the font; any other row steps the place.
        // With 3 fonts, for example, type 2 wraps to 0.
        if (id == R.string.clockStyle) {
            dto.clockStyle.type = (dto.clockStyle.type + 1) % LockScreenHelper.arrClockFontStrId.length;
        } else {
            dto.clockStyle.pos = (dto.clockStyle.pos + 1) % LockScreenHelper.arrClockPosStrId.length;
        }
        adapClockSet.notifyDataSetChanged();
    }

    @Override
    public void onDlgLvItemClick(AdapterView<?> parent, View view, int rawPosition, long id, DialogFragment dialog) {
        // The dialog row position is used as the style type, so the rows must follow
        // arrMsgStyleStrId order.
        dto.balloonStyle.type = rawPosition;
        butMsgStyle.setText(LockScreenHelper.arrMsgStyleStrId[rawPosition]);
        dialog.dismiss();
    }

    /**
     * 101/111: an image picked for the background / the button, cropped (102/112) to the screen's
     * size / Fm_Main.PivotSize when a crop can be made.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and crops leave the theme unchanged.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 101 || requestCode == 111) {
            Uri uri = PictureSelectActivity.getSingleSelectUriFromIntent(data);
            int pivot = (int) DimUtil.getPxByDp(this, Fm_Main.PivotSize);
            // A background is cropped to the screen's width and height; a button is cropped to a
            // square PivotSize dp converted to pixels, for example 100 by 100.
            int[] size = requestCode == 101 ? new int[]{DimUtil.getScreenWidth(this), DimUtil.getScreenHeight(this)} : new int[]{pivot, pivot};
            // When doCrop returns true, the result arrives later as 102 or 112. When it returns
            // false, the uncropped image is saved at once. A null uri does nothing.
            if (uri != null && !FileCroper.doCrop(this, uri, requestCode + 1, size)) {
                saveImage(requestCode == 101, uri);
            }
        } else if (requestCode == 102 || requestCode == 112) {
            // FileCroper returns the cropped uri, or null, in which case nothing is saved.
            Uri cropped = FileCroper.onActivityResult(resultCode);
            if (cropped != null) saveImage(requestCode == 102, cropped);
        }
    }

    /**
     * The saved image joins the theme's images and is used.
     */
    private void saveImage(boolean isBG, Uri uri) {
        // Runs once LockScreenHelper has stored the image under the theme.
        LockScreenHelper.SaveImgListener listener = new LockScreenHelper.SaveImgListener() {
            @Override
            public void OnSuccess(LockScreenImgDTO saved) {
                for (LockThemeDTO.ImageStyle style : dto.getImages(saved.getLsImgType())) {
                    // Only entries whose filename matches are marked selected; others keep their
                    // flag, so several images of a type can be selected.
                    if (style.filename.equals(saved.getFilename())) style.isSelect = true;
                }
                showImage(saved.getLsImgType());
            }
        };
        if (isBG) LockScreenHelper.saveImg_BG(this, dto, uri, FandomHandler.with(this), listener);
        else LockScreenHelper.saveImg_Pivot(this, dto, uri, FandomHandler.with(this), listener);
    }

    /**
     * The last image in use of the type.
     */
    private void showImage(LockScreenImgDTO.LsImgType type) {
        List<LockThemeDTO.ImageStyle> images = dto.getImages(type);
        // Walks from the end, so the most recently added selected image is shown. If none is
        // selected, the view is left as it is.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).isSelect) {
                // Background and button files are read from different cache folders.
                FileCache.CacheFolder folder = type == LockScreenImgDTO.LsImgType.BG ? FileCache.CacheFolder.LockScreenBG : FileCache.CacheFolder.LockScreenPivot;
                GlideHelper.display(this, FileCache.getInstance(this).getFile(folder, images.get(i).filename),
                        type == LockScreenImgDTO.LsImgType.BG ? ivLsBG : ivLsPivot);
                return;
            }
        }
    }
}
