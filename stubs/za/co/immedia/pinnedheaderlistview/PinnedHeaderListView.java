// Stand-in for PinnedHeaderListView (never published to a registry): a ListView over a
// SectionedBaseAdapter that keeps the header of the top row's section drawn at its top edge, pushed
// up by the next section's header as it scrolls in.
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Unlike the published library's view, this stub has only the two-argument constructor and no
 * listener that reports clicks by section and position; it does no more than draw the pinned
 * header.
 */
public class PinnedHeaderListView extends ListView {
    private View header;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter listAdapter = getAdapter();
        if (!(listAdapter instanceof SectionedBaseAdapter) || getChildCount() == 0) return;
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) listAdapter;
        int first = getFirstVisiblePosition();

        header = adapter.getSectionHeaderView(adapter.getSectionForPosition(first), header, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, width, header.getMeasuredHeight());

        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (adapter.isSectionHeader(first + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < header.getMeasuredHeight()) offset = top - header.getMeasuredHeight();
                break;
            }
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        header.draw(canvas);
        canvas.restoreToCount(save);
    }
}
