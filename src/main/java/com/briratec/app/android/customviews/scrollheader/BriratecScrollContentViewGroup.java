/*
 * Lays out a content view and an optional header so the header can slide over the content while
 * the parent BriratecScrollView scrolls. The parent forwards each scroll position to onScroll,
 * which recomputes headerBottom through calculateHeaderBottom and calls onLayout directly to move
 * the header. onMeasure keeps the content under a gap as tall as the header. When that height
 * changes, it adjusts headerBottom and scrolls the parent by the difference. prevScrollY,
 * headerBottom and canAppear carry state between scroll and measure passes.
 */
package com.briratec.app.android.customviews.scrollheader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out a content view plus an optional header that slides in over it as the parent
 * BriratecScrollView scrolls; the header's bottom edge is tracked in headerBottom.
 */
public class BriratecScrollContentViewGroup extends ViewGroup {
    /**
     * headerView is the second inflated child and stays null when there is only one child, so
     * every use of it is null-checked; contentView is always the first child.
     */
    private View headerView, contentView;

    /**
     * When true, calculateHeaderBottom makes the header follow calculateBottomForHeader. It is set
     * once the scroll goes past the point where that formula falls above the viewport top, and
     * cleared whenever the header has to be clamped.
     */
    private boolean canAppear = false;
    /**
     * headerBottom is in this view's own coordinates; prevScrollY is the last position passed to
     * onScroll and is read by onMeasure to compensate for header height changes.
     */
    private int headerHeight, headerBottom, prevScrollY;

    public BriratecScrollContentViewGroup(Context context) {
        super(context);
    }

    public BriratecScrollContentViewGroup(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    public BriratecScrollContentViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getParent() != null && !(getParent() instanceof BriratecScrollView))
            throw new IllegalStateException(BriratecScrollView.class.getSimpleName() +
                    " must be the parent of " + BriratecScrollContentViewGroup.class.getSimpleName());

        final int childCount = getChildCount();
        // Index 0 is the content and index 1 the header, so the header is drawn after the content
        // and appears on top of it.
        switch (childCount) {
            case 1:
                contentView = getChildAt(0);
                break;
            case 2:
                headerView = getChildAt(1);
                contentView = getChildAt(0);
                break;
            default:
                throw new RuntimeException(BriratecScrollContentViewGroup.class.getSimpleName() +
                        " must have 1 or 2 children");
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content always starts headerHeight below the top; with headerBottom equal to
        // headerHeight the header fills exactly that gap.
        if (contentView != null)
            contentView.layout(
                    l,
                    t + headerHeight,
                    r,
                    t + headerHeight + contentView.getMeasuredHeight()
            );
        if (headerView != null)
            // header is placed so that its bottom edge sits at headerBottom
            headerView.layout(l, t + headerBottom - headerHeight, r, t + headerBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int prevHeaderHeight = headerHeight;
        contentView.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED)
        );
        if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
            headerView.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED));
            headerHeight = headerView.getMeasuredHeight();
        } else
            headerHeight = 0;
        int height = headerHeight + contentView.getMeasuredHeight();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);

        //If height changed, scroll to compensate
        if (prevHeaderHeight != headerHeight) {
            int diff = headerHeight - prevHeaderHeight;
            // A header whose bottom is at or above the last scroll position is out of view, so it
            // is put back at rest in the top gap.
            if (headerBottom <= prevScrollY)
                headerBottom = headerHeight;
            else if (diff > 0)
                headerBottom += headerHeight - prevHeaderHeight + diff;
            else if (headerBottom > prevScrollY + headerHeight)
                headerBottom = prevScrollY + headerHeight;
            // The content moved down by diff, so scrolling the same amount keeps the same content
            // in the viewport.
            scrollTo(prevScrollY + diff);
        }
    }

    @SuppressLint("WrongCall")
    public void onScroll(int yPosition) {
        prevScrollY = yPosition;
        calculateHeaderBottom(yPosition);
        // onLayout is called directly instead of requestLayout, so the header moves on this scroll
        // without a new measure pass; the lint suppression covers that direct call.
        onLayout(true, getLeft(), getTop(), getRight(), getBottom());
    }

    private void scrollTo(int pos) {
        ((BriratecScrollView) getParent()).scrollTo(0, pos);
    }

    private void calculateHeaderBottom(int yPosition) {
        // Example: with headerHeight 100 and an armed header, scroll 300 gives 200 - 75 = 125 as
        // the new bottom.
        if (yPosition > headerHeight && canAppear) {
            headerBottom = calculateBottomForHeader(yPosition);
        }
        // The bottom is capped at the viewport top plus headerHeight, so the header never sits
        // lower than fully visible at the top; hitting the cap disarms canAppear.
        if (headerBottom > headerHeight + yPosition) {
            headerBottom = headerHeight + yPosition;
            canAppear = false;
        }
        // Example: headerHeight 100 and scroll 200 give 150, which is below 200, so the header is
        // armed.
        if (yPosition > headerHeight &&
                calculateBottomForHeader(yPosition) < yPosition) {
            canAppear = true;
        }
    }

    private int calculateBottomForHeader(int yPosition) {
        // Integer division floors the quarter, so scroll 203 subtracts 50, the same as scroll 200.
        int bottomComponent = headerHeight * 2 - yPosition / 4;
        return bottomComponent;
    }
}
