/*
 * Shows artist images in a RecyclerView whose image width is half the screen minus margins,
 * pre-loading thumbnail URLs and asking Fm_ImageList for more data as binding nears the end. Each
 * bind fills the uploader, counts and click handlers, then showImage sizes the image slot and
 * loads the thumbnail, or on API 11 and later an animated GIF with the thumbnail as its first
 * stage. Taps are forwarded to the fragment: the image to its pager, counts and sections to
 * comment and like actions.
 */
package io.bluemoon.activity.artistlist;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.recyclerview.RecyclerArrayPreLoadAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.db.dto.ReactionDTO;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.StringUtil;

public class AdapterImageList extends RecyclerArrayPreLoadAdapter<ArtistImageDTO> {

    /**
     * On API 11 or later animated images load directly as GIFs; below that only the still
     * thumbnail loads and a play badge marks animated items.
     */
    boolean isDirectShowGif = Build.VERSION.SDK_INT >= 11;

    private FandomBaseActivity activity;
    private int width;
    LayoutInflater inflater;
    int strokeWidth;
    int roundRadius;
    int strokeColor;

    Fm_ImageList fm;

    public AdapterImageList(FandomBaseActivity activity, Fm_ImageList fm) {
        super(activity, fm.lvImages);
        this.activity = activity;
        this.fm = fm;
        inflater = LayoutInflater.from(activity);
        // Column width in pixels: half of the screen width after subtracting 28dp. On a 1080px
        // screen at density 3, 28dp is 84px, so width is (1080 - 84) / 2 = 498.
        width = (DimUtil.getScreenWidth(activity) - (int) DimUtil.getPxByDp(activity, 2 * 14.0f)) / 2;
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, activity.getResources().getDisplayMetrics());
        roundRadius = (int) DimUtil.getPxByDp(activity, 4);
        strokeColor = Color.parseColor("#e2e2e2");
    }

    /**
     * Linear scan of the body list returning the first item with this imageIndex, or null when
     * none matches.
     */
    public ArtistImageDTO getItemByImageIndex(long imageIndex) {
        for (ArtistImageDTO dto : arrBody) {
            if (dto.imageIndex == imageIndex) {
                return dto;
            }
        }

        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderArtistImage(activity.getLayoutInflater().inflate(R.layout.listitem_artist_image, parent, false));
    }

    @Override
    public void onBindBodyViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // More data is requested while binding any of the last 49 positions; a list of 40 triggers
        // on every bind, a list of 120 from position 71 on.
        if (fm != null && position > getItemCount() - 50) {
            if (fm.requestBundle.isCanGetData()) {
                fm.startAutoRefresh();
            }
        }

        // Only image holders are bound; other holder types pass through untouched.
        if (viewHolder instanceof ViewHolderArtistImage) {
            final ViewHolderArtistImage vh = (ViewHolderArtistImage) viewHolder;
            final ArtistImageDTO dto = getItem(position);
            if (vh != null && dto != null) {

                vh.butImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pager gets the section-adjusted position together with the whole
                        // body list and the fragment's request bundle, so both share the same data
                        // objects.
                        fm.showViewPager(getSectionPosition(1, position), arrBody, fm.tagPresetID, fm.requestBundle);
                    }
                });

                fm.setStartUserPageListener(fm, vh.ivUser, dto, true);

                GlideHelper.displayProfile_M(activity, dto.commiterPfUrl, vh.ivUser);

                if (dto.commentCount > 0) {
                    vh.tvCommentCount.setVisibility(View.VISIBLE);
                    vh.tvCommentCount.setText(String.valueOf(dto.commentCount));
                } else {
                    vh.tvCommentCount.setVisibility(View.GONE);
                }

                if (dto.likeCount > 0) {
                    vh.tvLikeCount.setVisibility(View.VISIBLE);
                    vh.tvLikeCount.setText(String.valueOf(dto.likeCount));
                } else {
                    vh.tvLikeCount.setVisibility(View.GONE);
                }
                // One listener type serves both sections and picks the action by the clicked
                // view's id.
                vh.llComment.setOnClickListener(getListener(dto));
                vh.llLike.setOnClickListener(getListener(dto));

                // Resets a height a recycled holder may carry from an earlier item; showImage sets
                // a fixed height again when the item has a dominant color and a size.
                vh.butImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                vh.tvUserName.setText(dto.commiterName);

                vh.tvCommentCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fm.showCommentList(dto);
                    }
                });

                vh.tvLikeCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fm.showLikeUserList(dto);
                    }
                });

                showImage(vh, dto);

            }
        }
    }

    private void showImage(final ViewHolderArtistImage vh, final ArtistImageDTO dto) {
        // Returns before starting any image request when the activity is already destroyed.
        if (ActivityUtil.isDestroyed(activity)) {
            return;
        }

        // Below API 11 the badge follows hasFrame; on later versions its visibility is left as the
        // layout or an earlier bind set it.
        if (!isDirectShowGif) {
            if (dto.hasFrame) {
                vh.ivPlayGif.setVisibility(View.VISIBLE);
            } else {
                vh.ivPlayGif.setVisibility(View.GONE);
            }
        }

        // With a dominant color the slot is sized and tinted before the image arrives; without
        // one, the height is taken from the loaded drawable instead.
        if (!StringUtil.isEmpty(dto.dominantColor)) {
            if (dto.width > 0 && dto.height > 0) {
                // "#FF" prepends a full alpha byte so a six-digit hex value parses as an opaque
                // color.
                int color = Color.parseColor("#FF" + dto.dominantColor);
                // Keeps the item's aspect ratio at the column width: 600 by 400 at width 498 gives
                // 400 * 498 / 600 = 332. Multiplying first keeps integer division from dropping
                // the fraction early.
                int height = (dto.height * width / dto.width);

                vh.butImage.getLayoutParams().height = height;
                vh.vImgBg.setBackgroundDrawable(new ColorDrawable(color));
            }

            // After the 300 ms fade-in ends, the background tint is cleared.
            DrawableRequestBuilder<String> commonRequestBuilder = GlideHelper.get(activity, dto.getUrlThum())
                    .animate(GlideHelper.getAniFadein(300, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            vh.vImgBg.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }));

            // 이미지 로딩이 끝나면 로딩바를 감춘다.
            DrawableRequestBuilder<String> lastRequestBuilder;

            // Animated items on API 11 and later load the GIF URL with the faded thumbnail request
            // as its thumbnail, so the still frame can show while the GIF loads.
            if (dto.hasFrame && isDirectShowGif) {
                lastRequestBuilder = GlideHelper.get(activity, CommonUtil.getGifUrl(dto.getUrlThum())).thumbnail(commonRequestBuilder);
            } else {
                lastRequestBuilder = commonRequestBuilder;
            }

            // Both callbacks return false, so Glide still applies the drawable or its error
            // handling itself; hiding the progress view is the only side effect.
            lastRequestBuilder.listener(new RequestListener<Object, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (vh.pbLoading != null) {
                        vh.pbLoading.setVisibility(View.GONE);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (vh.pbLoading != null) {
                        vh.pbLoading.setVisibility(View.GONE);
                    }
                    return false;
                }
            }).into(vh.butImage);
        } else {
            // Without a dominant color, the background view's height comes from the loaded
            // drawable's intrinsic size scaled to the column width: 300 by 200 at width 498 gives
            // 498 * 200 / 300 = 332.
            DrawableRequestBuilder<String> requestBuilder = GlideHelper.get(activity, dto.getUrlThum())
                    .listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (resource != null) {
                                final int iw = resource.getIntrinsicWidth();
                                final int ih = resource.getIntrinsicHeight();
                                int heightC = width * ih / iw;
                                vh.vImgBg.getLayoutParams().height = heightC;
                            }

                            vh.pbLoading.setVisibility(View.GONE);

                            return false;
                        }
                    });


            // Same GIF-over-thumbnail choice as above, but here the thumbnail stage carries the
            // sizing listener.
            if (dto.hasFrame && isDirectShowGif) {
                GlideHelper.get(activity, CommonUtil.getGifUrl(dto.getUrlThum())).thumbnail(requestBuilder).into(vh.butImage);
            } else {
                requestBuilder.into(vh.butImage);
            }
        }
    }

    /**
     * The listener opens comments when attached to llComment and sends an IMAGE_LIKE reaction for
     * this item when attached to llLike; other views do nothing.
     */
    private View.OnClickListener getListener(final ArtistImageDTO dto) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.llComment) {
                    fm.showCommentList(dto);
                } else if (id == R.id.llLike) {
                    fm.requestImageReaction(fm, dto.imageIndex, dto.commiterUserIndex, ReactionDTO.ReactionType.IMAGE_LIKE);
                }
            }
        };
    }

    @Override
    public String getPreLoadLink(int position) {
        ArtistImageDTO dto = getItem(position);

        if (dto != null) {
            return dto.getUrlThum();
        }

        return null;
    }

    /**
     * Holds the views of one image row, found once when the holder is created.
     */
    public class ViewHolderArtistImage extends RecyclerView.ViewHolder {
        FrameLayout vImgBg;
        ImageView butImage;
        ImageView ivPlayGif;
        View pbLoading;
        ImageView ivUser;
        TextView tvUserName;
        View llComment;
        View llLike;
        TextView tvCommentCount;
        TextView tvLikeCount;

        public ViewHolderArtistImage(View v) {
            super(v);
            vImgBg = (FrameLayout) v.findViewById(R.id.vImgBg);
            butImage = (ImageView) v.findViewById(R.id.butImage);
            ivPlayGif = (ImageView) v.findViewById(R.id.ivPlayGif);
            pbLoading = v.findViewById(R.id.pbLoading);
            ivUser = (ImageView) v.findViewById(R.id.ivUser);
            tvUserName = (TextView) v.findViewById(R.id.tvUserName);
            llComment = v.findViewById(R.id.llComment);
            llLike = v.findViewById(R.id.llLike);
            tvCommentCount = (TextView) v.findViewById(R.id.tvCommentCount);
            tvLikeCount = (TextView) v.findViewById(R.id.tvLikeCount);
        }
    }
}
