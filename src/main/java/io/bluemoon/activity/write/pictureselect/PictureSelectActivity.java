/*
 * Runs the picking flow. setThrowArgument reads the mode flags, and onCreate wires the three
 * buttons; in album mode on a fresh start it also adds the album fragment. The gallery and camera
 * buttons start another activity for a result, which onActivityResult turns into the result
 * intent, while album picks leave straight from onClick. Each successful path ends in finishWith
 * with RESULT_OK. The camera target Uri survives recreation through the saved state, because the
 * activity can be recreated while the camera is in front.
 */
package io.bluemoon.activity.write.pictureselect;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.write.pictureselect.fragment.FandomAlbumFragment;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.db.dto.ImageInfoDTO;

import java.util.ArrayList;

/**
 * Picks images for an upload: from the gallery, a new camera shot or, when "fandomAlbum" is set,
 * the fandom album; one, or several with "multiSelect". The result holds "selectedUries",
 * "cameraCaptureUri" or "fandomAlbumResult" (ImageInfoDTOs of album images, not uploaded again).
 */
public class PictureSelectActivity extends FandomBaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell gallery results from camera results; any
     * other code goes to the base class.
     */
    private static final int RC_GALLERY = 1;
    private static final int RC_CAMERA = 2;

    /**
     * When false, the gallery returns at most one Uri and an album tap finishes at once.
     */
    private boolean multiSelect;
    private boolean fandomAlbum;
    /**
     * A content Uri inserted into MediaStore before the camera starts; the camera writes its photo
     * there, and the Uri itself is what gets returned.
     */
    private Uri cameraCaptureUri;
    private TextView butSelect;

    public PictureSelectActivity() {
        super(R.layout.activity_picture_select);
    }

    /**
     * The first gallery Uri wins, else the camera Uri; e.g. a gallery result holding two Uris
     * yields the first one.
     */
    public static Uri getSingleSelectUriFromIntent(Intent data) {
        if (data == null)
            return null;
        ArrayList<Uri> uris = data.getParcelableArrayListExtra("selectedUries");
        if (uris != null && uris.size() > 0)
            return uris.get(0);
        return data.getParcelableExtra("cameraCaptureUri");
    }

    /**
     * Album picks come back as image info rather than Uris, so this returns the first pick's url,
     * or null for no intent or an empty list.
     */
    public static String getSingleSelectUrlStringFromIntent(Intent data) {
        if (data == null)
            return null;
        ArrayList<ImageInfoDTO> album = data.getParcelableArrayListExtra("fandomAlbumResult");
        return album != null && album.size() > 0 ? album.get(0).url : null;
    }

    /**
     * Both flags default to false when absent; onCreate and the click handlers read them.
     */
    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        multiSelect = args.getBoolean("multiSelect", false);
        fandomAlbum = args.getBoolean("fandomAlbum", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera target so that a camera result arriving after recreation
        // still has its Uri.
        if (savedInstanceState != null) {
            cameraCaptureUri = savedInstanceState.getParcelable("cameraCaptureUri");
        }
        setTitle(R.string.selectPicture);
        findViewById(R.id.butGallery).setOnClickListener(this);
        findViewById(R.id.butCamera).setOnClickListener(this);
        butSelect = (TextView) findViewById(R.id.butSelect);
        butSelect.setOnClickListener(this);
        // Only on a fresh start, since after recreation the fragment manager restores the album
        // fragment itself.
        if (fandomAlbum && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flAlbum, new FandomAlbumFragment()).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraCaptureUri", cameraCaptureUri);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.butGallery) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The picker is only asked for one image; onActivityResult still caps the count
            // itself.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);
            startActivityForResult(intent, RC_GALLERY);
        } else if (viewId == R.id.butCamera) {
            // The camera's own result intent is never read, so the Uri kept here is the only link
            // to the photo.
            cameraCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraCaptureUri);
            startActivityForResult(intent, RC_CAMERA);
        } else if (viewId == R.id.butSelect) {
            FandomAlbumFragment fm = (FandomAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.flAlbum);
            ArrayList<ImageInfoDTO> album = new ArrayList<>();
            // Keeps the order in which the images were picked.
            for (ArtistImageDTO dto : fm.arrSelected) {
                album.add(new ImageInfoDTO(dto.imageIndex, dto.url, dto.hasFrame, dto.dominantColor, dto.width, dto.height));
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra("fandomAlbumResult", album);
            finishWith(data);
        }
    }

    /**
     * A single pick returns at once; several wait for the select button.
     */
    public void onAlbumSelectionChanged(FandomAlbumFragment fm) {
        if (!multiSelect && fm.arrSelected.size() > 0) {
            // Reuses the select button's path, so a single pick finishes without the button ever
            // showing.
            onClick(butSelect);
        } else {
            butSelect.setVisibility(fm.arrSelected.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, or codes not started here, leave this screen open.
        if (resultCode != RESULT_OK || (requestCode != RC_GALLERY && requestCode != RC_CAMERA)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Intent result = new Intent();
        if (requestCode == RC_CAMERA) {
            result.putExtra("cameraCaptureUri", cameraCaptureUri);
        } else if (data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                // In single mode the loop stops after one item; e.g. three clip items give one
                // Uri.
                for (int i = 0; i < clip.getItemCount() && (multiSelect || uris.isEmpty()); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            result.putParcelableArrayListExtra("selectedUries", uris);
        }
        finishWith(result);
    }

    private void finishWith(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
