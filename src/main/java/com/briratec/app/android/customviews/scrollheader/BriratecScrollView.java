/*
 * Forwards every vertical scroll offset to its BriratecScrollContentViewGroup child, which uses it
 * to place its sliding header.
 */
package com.briratec.app.android.customviews.scrollheader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each vertical scroll position to its single
 * BriratecScrollContentViewGroup child.
 */
public class BriratecScrollView extends ScrollView {
    /**
     * Set in onFinishInflate, so scroll callbacks only reach it after inflation has finished.
     */
    private BriratecScrollContentViewGroup child;

    public BriratecScrollView(Context context){
        super(context);
        build();
    }
    public BriratecScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    public BriratecScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        build();
    }

    private void build() {
        // Turns off the over-scroll effect for every constructor path.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a BriratecScrollContentViewGroup, because onScrollChanged forwards
        // every scroll to it.
        if (getChildCount() < 1 ||
                !(getChildAt(0) instanceof BriratecScrollContentViewGroup))
            throw new IllegalArgumentException("Must have " + BriratecScrollContentViewGroup.class.getSimpleName() +
                    " as child of " + BriratecScrollView.class.getSimpleName());
        child = (BriratecScrollContentViewGroup) getChildAt(0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the new vertical offset t is passed on; the horizontal and old values are not used.
        child.onScroll(t);
    }

}
