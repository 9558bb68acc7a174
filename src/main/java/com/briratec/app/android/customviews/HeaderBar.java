/*
 * Lays out up to three header views by hand, each centred vertically. The left view sits at the
 * left padding, the right view at the right padding and end margin, and the middle view is centred
 * horizontally. Measuring gives the middle view only the width that the side views leave. The
 * set...ById methods choose which descendant fills each slot, and set the view they replace to
 * GONE.
 */
package com.briratec.app.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratec.app.android.R;

public class HeaderBar extends RelativeLayout {
	private View leftView;
	private View middleView;
	private View rightView;

	public HeaderBar(Context context) {
		super(context);
		build();
	}

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		build();
	}

	public HeaderBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		build();
	}
	
	private void build() {
		leftView = findViewById(R.id.nav_button);
		middleView = findViewById(R.id.briratecNavIcon);
		// No right view is chosen here, so one appears only through setRightViewById.
		rightView = null;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// get measurements
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		// AT_MOST lets each child be as large as the bar itself, but no larger.
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		// measure each view
		int width = 0;
		if (leftView != null) {
			measureChildWithMargins(leftView, childWidthMeasureSpec, width, childHeightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) leftView.getLayoutParams();
			width += leftView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
		}
        if (rightView != null) {
			measureChildWithMargins(rightView, childWidthMeasureSpec, width, childHeightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) rightView.getLayoutParams();
            width += rightView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
		}
        // width holds the side views' widths plus their margins and is passed as space already
        // used. With a bar 1080 wide and a left view taking 120, the middle view gets at most 960,
        // less padding and its own margins.
        if (middleView != null) {
            measureChildWithMargins(middleView, childWidthMeasureSpec, width, childHeightMeasureSpec, 0);
        }
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		MarginLayoutParams lp = null;
		int left = getPaddingLeft();
		if (leftView != null) {
			int top = getMeasuredHeight()/2 - leftView.getMeasuredHeight() / 2;
			int right = left + leftView.getMeasuredWidth();
			int bottom = top + leftView.getMeasuredHeight();

			leftView.layout(left, top, right, bottom);
		}
        if (rightView != null) {
			lp = (MarginLayoutParams) rightView.getLayoutParams();
			// Aligns the right view inside the right padding and its end margin. Its right edge
			// also adds the view's own right padding.
			left = getMeasuredWidth() - getPaddingRight() - lp.getMarginEnd() - rightView.getMeasuredWidth();
            int top = getMeasuredHeight() / 2 - rightView.getMeasuredHeight() / 2;
            int right = left + rightView.getMeasuredWidth() + rightView.getPaddingRight();
            int bottom = top + rightView.getMeasuredHeight();
            rightView.layout(left, top, right, bottom);
		}
        if (middleView != null) {
            left = getMeasuredWidth() / 2 - middleView.getMeasuredWidth() / 2;
            int right = left + middleView.getMeasuredWidth();
            // A centred middle view that would cross the right view's left margin is pushed left
            // to end there. With a width of 1000 and a middle view 300 wide it spans 350 to 650. A
            // right view at 600 with a margin of 10 moves it to 290 to 590. lp is set because the
            // right view branch ran.
            if (rightView != null && right > rightView.getLeft() - lp.leftMargin) {
                left = rightView.getLeft() - lp.leftMargin - middleView.getMeasuredWidth();
                right = left + middleView.getMeasuredWidth();
            }
            int top = getMeasuredHeight() / 2 - middleView.getMeasuredHeight() / 2;
            int bottom = top + middleView.getMeasuredHeight();
            middleView.layout(left, top, right, bottom);
        }
	}

	public void setLeftViewById(int viewId) {
		if (leftView != null) {
			leftView.setVisibility(View.GONE);
			leftView = null;
		}
		// An id of 0 or less only clears the slot. Otherwise the id must name a descendant, which
		// is then made visible.
		if (viewId > 0) {
			leftView = findViewById(viewId);
			leftView.setVisibility(View.VISIBLE);
		}
	}

    public void setRightViewById(int viewId) {
		if (rightView != null) {
			rightView.setVisibility(View.GONE);
			rightView = null;
		}
        if (viewId > 0) {
            rightView = findViewById(viewId);
			rightView.setVisibility(View.VISIBLE);
        }
	}

	public void setMiddleViewById(int viewId) {
		if (middleView != null) {
			middleView.setVisibility(View.GONE);
			middleView = null;
		}
		if (viewId > 0) {
			middleView = findViewById(viewId);
			middleView.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(int resId) {
		((TextView) findViewById(R.id.briratecFragmentTitle)).setText(resId);
	}

	public void setTitle(String string) {
		((TextView) findViewById(R.id.briratecFragmentTitle)).setText(string);
	}

    public void setButtonOnClickListener(int resId, OnClickListener onClickListener) {
        findViewById(resId).setOnClickListener(onClickListener);
	}
}
