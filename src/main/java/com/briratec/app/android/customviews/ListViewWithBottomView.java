package com.briratec.app.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Vertical LinearLayout that stacks a ListView (or an optional empty view) above a bottom view,
 * pinning the bottom view when both do not fit.
 */
public class ListViewWithBottomView extends LinearLayout {

	private ListView listView;
	// may be null
	private View emptyView;
	private View bottomView;

	public ListViewWithBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ListViewWithBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListViewWithBottomView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
	}

	// we expect the xml to be a specific structure. Preferably defined in a
	// @layout file:
	// * two or three children
	// * the first child is a {@link ListView}
	// * with three children, the second child is shown when the list is empty
	// * the last child is a View to be displayed at the bottom
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Fixed order: the list is child 0 and the bottom view is always the last child; any other
		// child count fails at inflation rather than at first layout.
		switch (getChildCount()) {
			case 2:
				listView = (ListView) getChildAt(0);
				emptyView = null;
				bottomView = getChildAt(1);
				break;
			case 3:
				listView = (ListView) getChildAt(0);
				emptyView = getChildAt(1);
				bottomView = getChildAt(2);
				break;
			default:
				throw new IllegalStateException("must have exactly 2 or 3 children in ListViewWithBottomView");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// measuring the listview fills the available area automatically.
		// measure only the bottom view, so we know how much space to reserve
		// for it
		int listHeightSpec = specFromLayoutParam(getMeasuredHeight(), bottomView
				.getLayoutParams().height);
		// Only the bottom view is remeasured, against this view's own measured size, so the later
		// layout can reserve exactly its height.
		int listWidthSpec = specFromLayoutParam(getMeasuredWidth(), bottomView.getLayoutParams().width);

		bottomView.measure(listWidthSpec, listHeightSpec);
	}

	// figures out an appropriate measureSpec to use for a child view
	// parentDim being the size of the parent, childParamDim being the
	// layout param of the child dimension we wish to determine a measure spec
	// for.
	private int specFromLayoutParam(int parentDim, int childParamDim) {
		// WRAP_CONTENT caps the child at the parent size, MATCH_PARENT forces it, and any explicit
		// pixel size is used exactly, e.g. 48 gives EXACTLY 48.
		switch (childParamDim) {
			case ViewGroup.LayoutParams.WRAP_CONTENT:
				return MeasureSpec.makeMeasureSpec(parentDim, MeasureSpec.AT_MOST);
			case ViewGroup.LayoutParams.MATCH_PARENT:
				return MeasureSpec.makeMeasureSpec(parentDim, MeasureSpec.EXACTLY);
			default:
				return MeasureSpec.makeMeasureSpec(childParamDim, MeasureSpec.EXACTLY);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// if our list is empty, and we have an empty-view, clamp that as the
		// thing we are laying out
		View listOrEmptyView = listView.getCount() > 0 || emptyView == null ? listView : emptyView;

		// Casts assume LinearLayout params, which holds for children inflated directly inside this
		// layout.
		LinearLayout.LayoutParams listLayoutParams = (LayoutParams) listOrEmptyView.getLayoutParams();
		LinearLayout.LayoutParams bottomLayoutParams = (LayoutParams) bottomView.getLayoutParams();

		int combinedMarginHeight = listLayoutParams.bottomMargin + listLayoutParams.topMargin +
				bottomLayoutParams.topMargin + bottomLayoutParams.bottomMargin;

		// Uses >= so an exact fit still takes the pinned branch and the list is clipped to the
		// space above the bottom view.
		if (listOrEmptyView.getMeasuredHeight() + bottomView.getMeasuredHeight() + combinedMarginHeight >= getMeasuredHeight()) {
			// not enough room: pin the bottom view to the bottom
			int left = getPaddingLeft() + bottomLayoutParams.leftMargin;
			int top = getMeasuredHeight() - bottomView.getMeasuredHeight() - bottomLayoutParams.bottomMargin;
			bottomView.layout(
					left,
					top,
					left + bottomView.getMeasuredWidth(),
					top + bottomView.getMeasuredHeight());

			// listView at the top, avoiding overlap with the bottom start
			left = getPaddingLeft() + listLayoutParams.leftMargin;
			top = getPaddingTop() + listLayoutParams.topMargin;
			// The bottom edge reads bottomView.getTop(), so the bottom view must be laid out
			// first.
			listOrEmptyView.layout(
					left,
					top,
					left + listOrEmptyView.getMeasuredWidth(),
					bottomView.getTop() - bottomLayoutParams.topMargin);
		}
		else
		{
			// stack them vertically
			int left = getPaddingLeft();
			int top = getPaddingTop();
			int bottom = top + listOrEmptyView.getMeasuredHeight();
			// list view at the top (natural size)
			listOrEmptyView.layout(
					left,
					top,
					left + listOrEmptyView.getMeasuredWidth(),
					bottom);

			// filling the remaining size, centred vertically, is the bottom
			// view
			int totalSpaceHeight = getMeasuredHeight() - bottom;
			// Centres the bottom view in the leftover height, e.g. 400 left and a 100 tall view
			// gives an offset of 150; margins are ignored in this branch.
			top = bottom + (totalSpaceHeight / 2 - bottomView.getMeasuredHeight() / 2);

			bottomView.layout(
					left,
					top,
					left + bottomView.getMeasuredWidth(),
					top + bottomView.getMeasuredHeight());
		}
	}
}
