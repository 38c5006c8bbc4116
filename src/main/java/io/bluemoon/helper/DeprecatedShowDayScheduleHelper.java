package io.bluemoon.helper;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.bluemoon.db.dto.ContentSchedule;
import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.utils.StringUtil;

/**
 * Shows a schedule page in views of the older schedule screens.
 */
public class DeprecatedShowDayScheduleHelper {

    /**
     * Shows the schedule a post links to in its row, fetching it once and keeping it in the
     * content. A recycled row that shows another post by then is left alone; a deleted page hides
     * the box.
     */
    public static void startDayScheduleParser(final Activity activity, final ContentSchedule contentSchedule, final View vDaySchedule,
                                               final TextView tvTitle, final ImageView ivType, final TextView tvType, final TextView tvWhen) {
        // The tag records which content this row shows now. The callback compares it, so a
        // recycled row is not overwritten by an older request.
        vDaySchedule.setTag(contentSchedule);
        if (contentSchedule.scheduleDTO != null) {
            show(activity, contentSchedule.scheduleDTO, vDaySchedule, tvTitle, ivType, tvType, tvWhen);
            return;
        }
        // The box stays hidden until the page arrives, and stays hidden for a deleted page because
        // OnDeleted does nothing.
        vDaySchedule.setVisibility(View.GONE);
        DeprecatedDayScheduleParser parser = new DeprecatedDayScheduleParser();
        parser.setListener(new DeprecatedDayScheduleParser.DayScheduleParserListener() {
            @Override
            public void OnSuccess(ScheduleDTO scheduleDTO) {
                // The page is stored even when the row has moved on, so the next bind of this
                // content shows it without a request.
                contentSchedule.scheduleDTO = scheduleDTO;
                if (vDaySchedule.getTag() == contentSchedule)
                    show(activity, scheduleDTO, vDaySchedule, tvTitle, ivType, tvType, tvWhen);
            }

            @Override
            public void OnDeleted() {
            }
        });
        parser.startDayScheduleParser(activity, contentSchedule.getPageID());
    }

    private static void show(Activity activity, ScheduleDTO dto, View vDaySchedule, TextView tvTitle, ImageView ivType, TextView tvType, TextView tvWhen) {
        vDaySchedule.setVisibility(View.VISIBLE);
        tvTitle.setText(dto.title);
        // With no category, the icon and type views keep whatever they last held.
        if (dto.category != null) {
            ivType.setImageResource(dto.category.getColorIconId());
            tvType.setText(dto.category.getStringId());
            tvType.setTextColor(dto.category.getTextColorCode());
        }
        tvWhen.setText(dto.toTimePlaceString(activity));
    }

    /**
     * Fills a schedule's detail views. activity may be null (the views' context is used), and so
     * may the count views; with hideEmptyDescription an empty description hides its box.
     */
    public static void setContent(Activity activity, Fragment fm, ScheduleDTO dto, TextView tvTitle, TextView tvCategoryAndMems,
                                  TextView tvTime, TextView tvPlace, TextView tvDescription, FrameLayout flDescription,
                                  TextView tvLikeCount, TextView tvReplyCount, boolean hideEmptyDescription) {
        // The views' context is enough for the string lookups below.
        Context context = activity != null ? activity : tvTitle.getContext();
        tvTitle.setText(dto.title);
        // With no category and attendMems "x", this builds " x", which the trim turns into "x".
        String categoryAndMems = dto.category == null ? "" : "[" + context.getString(dto.category.getStringId()) + "]";
        if (!StringUtil.isEmpty(dto.attendMems))
            categoryAndMems += " " + dto.attendMems;
        tvCategoryAndMems.setText(categoryAndMems.trim());
        String time = dto.getTimeResult(context);
        tvTime.setText(time == null ? "" : time);
        tvPlace.setText(dto.place == null ? "" : dto.place);
        tvDescription.setText(dto.description == null ? "" : dto.description);
        // Without hideEmptyDescription the box's visibility is left as it was.
        if (hideEmptyDescription)
            flDescription.setVisibility(StringUtil.isEmpty(dto.description) ? View.GONE : View.VISIBLE);
        if (tvLikeCount != null)
            tvLikeCount.setText(String.valueOf(dto.likeCount));
        if (tvReplyCount != null)
            tvReplyCount.setText(String.valueOf(dto.replyCount));
    }
}
