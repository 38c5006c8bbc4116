/*
 * Binds one row of a follow list: the user's name, with optional bold highlighting of a filter,
 * the profile image, a tap handler and a follow toggle button. create inflates the row, and the
 * constructor looks up its views once. Each show call then rebinds the row and replaces its click
 * listeners, because a recycled holder still carries the previous row's state. A follow tap sends
 * the opposite status to FollowHelper, writes the server's answer back into the same FollowDTO and
 * restyles the button through setTvFollowBg.
 */
package io.bluemoon.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.FollowDTO;
import io.bluemoon.helper.FollowHelper;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.GlideHelper;

import java.util.regex.Matcher;
import java.util.regex.PatternSyntaxException;

public class VH_FollowUser extends RecyclerView.ViewHolder {
    /**
     * Supplies resources, the context for image loading, the artist ID for the user page and the
     * handler used by the follow callbacks.
     */
    FandomBaseActivity activity;
    public View rootView;
    public ImageView ivPf;
    public View butFollow;
    public View flFollowWrapper;
    public TextView tvFollow;
    public TextView tvName;
    public View pbCommit;

    public VH_FollowUser(FandomBaseActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;

        rootView = itemView.findViewById(R.id.rlLoginFailed);
        ivPf = (ImageView) itemView.findViewById(R.id.ivPf);
        butFollow = itemView.findViewById(R.id.butFollow);
        flFollowWrapper = itemView.findViewById(R.id.flFollowWrapper);
        tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
        tvName = (TextView) itemView.findViewById(R.id.tvName);
        pbCommit = itemView.findViewById(R.id.pbCommit);
    }

    /**
     * The parent is passed so layout params resolve, but attachToRoot is false because
     * RecyclerView adds the item view itself.
     */
    public static VH_FollowUser create(FandomBaseActivity activity, ViewGroup root) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View contentView = layoutInflater.inflate(R.layout.listitem_follow, root, false);

        return new VH_FollowUser(activity, contentView);
    }

    /**
     * Shorthand for showing the name without highlighting.
     */
    public void show(final FollowDTO dto, final FollowHelper.OnFollowRequestListener followListener) {
        this.show(dto, null, followListener);
    }

    /**
     * Offers the follow button, still subject to the user checks in the full overload, and keeps
     * the default tap that opens the user page.
     */
    public void show(final FollowDTO dto, String filter, final FollowHelper.OnFollowRequestListener followListener) {
        show(dto, filter, true, followListener, null);
    }

    /**
     * The FOLLOW value gives the "following" look with the check icon, and every other value gives
     * the follow look with the plus icon.
     */
    public void setTvFollowBg(int status) {
        if (status == FollowDTO.FOLLOW_STATUS.FOLLOW.value) {
            tvFollow.setText(R.string.following);
            tvFollow.setTextColor(activity.getResources().getColor(R.color.white));
            flFollowWrapper.setBackgroundResource(R.drawable.but_following_selector);
            tvFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_follow_check, 0, 0, 0);
        }
        else {
            tvFollow.setTextColor(activity.getResources().getColor(R.color.mainColor));
            tvFollow.setText(R.string.follow);
            flFollowWrapper.setBackgroundResource(R.drawable.but_follow_selector);
            tvFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_follow_plus, 0, 0, 0);
        }
    }

    /**
     * filter is read as a regular expression, and each match is replaced by the filter text in
     * bold.
     */
    public void show(final FollowDTO dto, String filter, boolean showFollowButton, final FollowHelper.OnFollowRequestListener followListener, final UserClickListener clickListener) {
        if (filter == null) {
            tvName.setText(dto.userName);
        }
        else {
            try {
                // quoteReplacement keeps a $ or \ in the filter from being read as a group
                // reference, so filter "ab" on "cabd" gives "c<b>ab</b>d".
                String raw = dto.userName.replaceAll(filter, "<b>" + Matcher.quoteReplacement(filter) + "</b>");
                tvName.setText(Html.fromHtml(raw));
            }
            catch (PatternSyntaxException e) {
                tvName.setText(dto.userName);
            }
        }

        GlideHelper.displayProfile_M(activity, dto.userImg, ivPf);


        // Listeners are set on every bind so that they capture this dto and not one from a
        // recycled row.
        if (clickListener == null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UserPageActivity.startUserPage(activity, dto.userID, dto.userImg, dto.userName, false, activity.getArtistID());
                }
            });
        }
        else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onUserClicked(dto);
                }
            });
        }

        // Reset here because a recycled holder may still show the spinner from an earlier request.
        pbCommit.setVisibility(View.GONE);
        // The button is hidden for userID 0 and for the signed-in user, so nobody is offered a
        // follow of themselves.
        if (showFollowButton && dto.userID != 0 && dto.userID != MainUserCtrl.getInstance().userInfo.userIndex) {
            butFollow.setVisibility(View.VISIBLE);
            // Any status above UNFOLLOW counts as following.
            if (dto.followStatus > FollowDTO.FOLLOW_STATUS.UNFOLLOW.value) {
                setTvFollowBg(FollowDTO.FOLLOW_STATUS.FOLLOW.value);
            }
            else {
                setTvFollowBg(FollowDTO.FOLLOW_STATUS.UNFOLLOW.value);
            }

            butFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled until OnThreadEnd, which blocks a second request
                    // while one is in flight.
                    butFollow.setEnabled(false);
                    // Only an exact UNFOLLOW status asks to follow, and any other status asks to
                    // unfollow.
                    int targetStatus = (dto.followStatus == FollowDTO.FOLLOW_STATUS.UNFOLLOW.value ? FollowDTO.FOLLOW_STATUS.FOLLOW.value : FollowDTO.FOLLOW_STATUS.UNFOLLOW.value);

                    FollowHelper.requestFollow(activity, dto.userID, targetStatus, new RequestDataListener() {
                        @Override
                        public void OnThreadStart() {
                            // View changes in these two callbacks go through
                            // FandomHandler.with(activity).post instead of touching the views
                            // directly.
                            FandomHandler.with(activity).post(new Runnable() {
                                @Override
                                public void run() {
                                    pbCommit.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        @Override
                        public void OnThreadEnd() {
                            FandomHandler.with(activity).post(new Runnable() {
                                @Override
                                public void run() {
                                    butFollow.setEnabled(true);
                                    pbCommit.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void OnFail() {
                            if (followListener != null) {
                                followListener.onFail();
                            }
                        }

                        @Override
                        public void OnDownloadComplete(String wholeReadLine, String retData) {
                            // The whole reply line must equal the enum constant name. Storing the
                            // new status in dto keeps the next tap and later rebinds consistent.
                            if (FollowDTO.FOLLOW_STATUS.FOLLOW.name().equals(wholeReadLine)) {
                                dto.followStatus = FollowDTO.FOLLOW_STATUS.FOLLOW.value;
                                setTvFollowBg(FollowDTO.FOLLOW_STATUS.FOLLOW.value);
                            }
                            else if (FollowDTO.FOLLOW_STATUS.UNFOLLOW.name().equals(wholeReadLine)) {
                                dto.followStatus = FollowDTO.FOLLOW_STATUS.UNFOLLOW.value;
                                setTvFollowBg(FollowDTO.FOLLOW_STATUS.UNFOLLOW.value);
                            }
                            else {
                                DialogUtil.getInstance().showToast(activity, R.string.unKnownErr);
                            }

                            if (followListener != null) {
                                followListener.onComplete(wholeReadLine, retData);
                            }
                        }
                    });
                }
            });
        }
        else {
            butFollow.setVisibility(View.GONE);
        }
    }

    /**
     * Lets a caller replace the default tap, which opens the user page.
     */
    public interface UserClickListener {
        public void onUserClicked(final FollowDTO dto);
    }
}
