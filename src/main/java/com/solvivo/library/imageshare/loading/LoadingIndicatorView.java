/*
 * Adds no behaviour to ProgressBar; its constructor forwards the context and attributes.
 */
package com.solvivo.library.imageshare.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中指示器：一个不停旋转的 ProgressBar
 */
public class LoadingIndicatorView extends ProgressBar {

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }
}
