/*
 * FrameLayout subclass with only the constructor used for XML inflation; it adds no behaviour of
 * its own.
 */
package com.renbelia.uwedit.msc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout container that holds the video player view.
 */
public class MovieWrapperView extends FrameLayout {

    public MovieWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
