/*
 * Stand-in for com.wang.avi.AVLoadingIndicatorView (not served here): an indeterminate spinner
 * view placed in layouts; hide() takes it off the screen.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0); // no default style, as in KProgressHUD
    }

    public void hide() {
        setVisibility(GONE);
    }
}
