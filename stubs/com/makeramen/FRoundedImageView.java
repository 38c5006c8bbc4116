// Stand-in for FRoundedImageView, a rounded image view the app took from outside code that no
// registry serves: the served com.makeramen.RoundedImageView under this name.
package com.makeramen;

import android.content.Context;
import android.util.AttributeSet;

public class FRoundedImageView extends RoundedImageView {

    public FRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
