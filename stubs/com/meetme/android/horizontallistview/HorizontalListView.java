// Stand-in for MeetMe's HorizontalListView (never published to a registry): a list that lays its
// adapter's views out in one row, scrolls them sideways and reports taps to the item click listener.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final GestureDetector gestureDetector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only drags and taps are handled: there is no fling, so the row stops where the finger
        // lifts, unlike MeetMe's list, which keeps scrolling after a fling.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollToX(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        fillViews();
    }

    @Override
    public View getSelectedView() {
        // Always null, and setSelection below scrolls instead of selecting, unlike MeetMe's list,
        // which returns the child at the position setSelection stored.
        return null;
    }

    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        if (child != null) scrollToX(child.getLeft());
    }

    /** Asks the adapter for every item view again, handing the old view at a position back to it. */
    private void fillViews() {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) old[i] = getChildAt(i);
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        // Every item gets a view at once, where MeetMe's list creates only the views that fit on
        // screen and recycles those that scroll out.
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    private void scrollToX(int x) {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) width += getChildAt(i).getMeasuredWidth();
        int max = Math.max(0, width - (getWidth() - getPaddingLeft() - getPaddingRight()));
        scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The row handles every touch itself: drags scroll it, taps become item clicks.
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int padding = getPaddingTop() + getPaddingBottom();
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - padding),
                heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                        : resolveSize(height + padding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        scrollToX(getScrollX());
    }
}
