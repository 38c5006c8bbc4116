// Stand-in for com.widget.NDSpinner, an outside widget no registry serves: a Spinner that reports
// a choice to its OnItemSelectedListener even when the chosen item is already the selected one,
// so that it works as a menu.
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class NDSpinner extends Spinner {

    public NDSpinner(Context context) {
        super(context);
    }

    public NDSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same) reselected(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (same) reselected(position);
    }

    private void reselected(int position) {
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
