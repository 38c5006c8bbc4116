/*
 * Hosts the picture list screen. On creation it builds a picture-type CommentHelper and puts
 * Fm_ImageList into the main frame, passing the tag preset and an optional starting image index.
 * setThrowArgument stores the select-mode flag, image index and tag preset that onCreate and
 * showImageList later read, and setStartUserPageListener makes a thumbnail open a user's page.
 */
package io.bluemoon.activity.artistlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.helper.CommentHelper;

@SuppressLint("InflateParams")
public class ArtistListActivity extends FandomBaseActivityForShare {
    public boolean isSelectMode = false;
    /**
     * imageIndex stays -1 unless the arguments carry one; tagPresetID defaults to 0.
     */
    int imageIndex = -1;
    int tagPresetID = 0;

    public ArtistListActivity() {
        super(R.layout.activity_artist_list, R.id.flMain);
    }

    CommentHelper commentHelper;
    private Fm_CommentList fm_CommentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.commentHelper = new CommentHelper(this, CommentDTO.MessageType.Picture, new CommentHelper.AddCommentListener() {
            @Override
            public void onSuccess() {
                // The comment list reference is checked before use. A successful post adds one to
                // its count and reloads its list from the start.
                if (fm_CommentList != null) {
                    fm_CommentList.addCommentCount(1);
                    fm_CommentList.refreshCommentList(true);
                }
            }
        });

        // A positive index is shifted by one before use: imageIndex 5 opens the list with
        // specificImageIndex 6, while 0 or -1 opens it with no target position.
        if (imageIndex > 0) {
            showImageList(imageIndex + 1);
        } else
            showImageList(0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        isSelectMode = args.getBoolean("IS_SELECT_PICTURE_MODE");
        this.imageIndex = args.getInt("imageIndex", -1);
        this.tagPresetID = args.getInt("tagPresetID");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showImageList(int lastImageIndex) {
        Bundle args = new Bundle();
        // For zero or negative indexes the key is left out of the bundle, so the list starts
        // without a target image.
        if (lastImageIndex > 0) {
            args.putInt("specificImageIndex", lastImageIndex);
        }
        args.putInt("tagPresetID", this.tagPresetID);
        replaceMainFragment(Fm_ImageList.class, args, false);
    }

    public void setStartUserPageListener(ImageView ivUser,
                                         final ArtistImageDTO dto, final boolean isCommiter) {
        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCommiter decides whose page opens: the uploader's fields or the categorizer's
                // fields, both scoped to the current artist.
                if (isCommiter) {
                    UserPageActivity.startUserPage(ArtistListActivity.this,
                            dto.commiterUserIndex, dto.commiterPfUrl,
                            dto.commiterName, true, getArtistID());
                } else {
                    UserPageActivity.startUserPage(ArtistListActivity.this,
                            dto.categorizerUserIndex, dto.categorizerPfUrl,
                            dto.categorizerName, true, getArtistID());
                }
            }
        });
    }
}
