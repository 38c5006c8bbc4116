package io.bluemoon.utils;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable text span that reports to a listener without the view argument.
 */
public class ClickSpan extends ClickableSpan {
    private final OnClickListener listener;

    public ClickSpan(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes clicks do nothing. The clicked view is not passed on.
        if (listener != null) {
            listener.onClick();
        }
    }

    public interface OnClickListener {
        void onClick();
    }
}
