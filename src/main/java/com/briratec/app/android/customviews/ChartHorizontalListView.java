/*
 * Tracks which child of a horizontal chart list spans the view's horizontal centre, and reacts
 * when that child changes. The new child's bar gets the current type's solid drawable and the
 * previous one the transparent drawable. The header text shows the item's date, and every
 * registered listener is notified. onLayout drives this once a type is set, and after a finger
 * lifts it centres the middle item when the scroller has finished, so setCurrentType and
 * setHeaderView must be called before the middle item first changes.
 */
package com.briratec.app.android.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.charts.ChartActivityType;
import com.briratec.app.android.charts.ChartArrayAdapter;
import com.briratec.app.android.charts.ChartFragment;
import com.briratec.app.model.ActivityData;
import com.briratec.app.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChartHorizontalListView extends HorizontalListView {
	private static final String TAG = "ChartHorizontalListView";
	private boolean shouldSnap = false;
	private TextView headerView;
	private SimpleDateFormat simpleDateFormat;
	private final ArrayList<ChartFragment.SelectedDataChangedListener> listeners = new ArrayList<>();
	private View middleView;
	private ChartActivityType currentType;

	public ChartHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		build();
	}

	private void build() {
		this.simpleDateFormat = DateUtil.getDayWithMonthFormatter();
	}

	public void addListener(ChartFragment.SelectedDataChangedListener listener) {
		listeners.add(listener);
	}

	public void setHeaderView(TextView headerView) {
		this.headerView = headerView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// set padding so that if we scroll all the way,
		// the first and last items can still be in the middle column
		View view = getChildAt(0);
		if (view != null) {
			int middlePixel = getMeasuredWidth() / 2;
			int entryWidth = view.getMeasuredWidth();
			// Pads both sides so the end items can still reach the centre. With a width of 1000
			// and entries 200 wide, each side gets 400. This assumes every entry is as wide as the
			// first child.
			setPadding(middlePixel - entryWidth / 2, 0, middlePixel - entryWidth / 2, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (currentType != null) {
			// update the middle view to get the color
			updateMiddleView();
		}

		// Waits until any fling has stopped. The second super call lays the children out again
		// with the offset that snapToMiddle set.
		if (mScroller.isFinished() && shouldSnap) {
			// align the selected date to the middle of the list
			snapToMiddle();
			// update layout with new offsets for moving
			super.onLayout(changed, left, top, right, bottom);
		}
	}
	
	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				shouldSnap = false;
				break;
			case MotionEvent.ACTION_UP:
				shouldSnap = true;
				// update layout so that the user can see something is happening ASAP
				requestLayout();
				break;
		}
		return ret;
	}
	
	public int getMiddlePosition() {
		// Reads the adapter position from the Holder stored as the view's tag, or returns -1 when
		// there is no middle view.
		return middleView != null ? ((ChartArrayAdapter.Holder) middleView.getTag()).getPosition() : -1;
	}
	
	private int getMiddleIndex() {
		return middleView != null ? getMiddlePosition() - mLeftViewAdapterIndex : -1;
	}

	public void setCurrentType(ChartActivityType type) {
		this.currentType = type;
	}

	public void updateMiddleView() {
		int oldMiddlePosition = getMiddlePosition();
		View oldMiddleView = middleView;
		findMiddleView();
		if (middleView == null) {
			return;
		}

		int newPosition = this.getMiddlePosition();
		// Adapter positions are compared rather than views, so a recycled view showing a new item
		// still counts as a change, while repeated layouts of the same item do nothing.
		if (newPosition != oldMiddlePosition) {
			if (oldMiddleView != null) {
				oldMiddleView.findViewById(R.id.barView).setBackgroundResource(this.currentType.getDrawableTransparentBarId());
			}
			middleView.findViewById(R.id.barView).setBackgroundResource(this.currentType.getDrawableBarId());
			updateHeaderView();

			for (ChartFragment.SelectedDataChangedListener listener : listeners) {
				listener.onSelectedDataChanged();
			}
		}
	}

	public void updateHeaderView() {
		ListAdapter listAdapter = getAdapter();
		int middlePosition = getMiddlePosition();
		// Positions out of range, including -1, leave the header as it is. A date that fails to
		// parse is logged and also leaves it unchanged.
		if (!(middlePosition < 0 || middlePosition >= listAdapter.getCount())) {
			ActivityData middleData = (ActivityData) getAdapter().getItem(getMiddlePosition());
			try {
				Date date = middleData.getActivityDateObject();
				headerView.setText(simpleDateFormat.format(date));
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
	
	private void findMiddleView() {
		// Dropping a middle view whose position has left the visible adapter range makes the code
		// below rescan all children.
		confirmMiddleViewStillVisible();
		int middlePoint = getWidth() / 2;
		if (middleView == null) {
			initMiddleView();
		} else if (middleView.getRight() < middlePoint) {
			checkForNewMiddle(true);
		} else if (middleView.getLeft() > middlePoint) {
		    checkForNewMiddle(false);
        }
	}
	
	private void initMiddleView() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (isInMiddle(view)) {
				middleView = view;
				break;
			}
		}
	}

	private boolean isInMiddle(View view) {
		int middlePoint = getWidth() / 2;
		return view.getLeft() < middlePoint && view.getRight() > middlePoint;
	}

	private void checkForNewMiddle(boolean toRight) {
		int position = getMiddlePosition();
		int i = position - mLeftViewAdapterIndex;
		// Starts at the current middle view's child index. If no child spans the centre before the
		// index leaves the range, middleView is kept.
		while (0 <= i && i < getChildCount()) {
			View view = getChildAt(i);
			if (isInMiddle(view)) {
				middleView = view;
				break;
			}
			if (toRight) {
				i++;
			} else {
				i--;
			}
		}
	}

	private void confirmMiddleViewStillVisible() {
		if (middleView != null) {
			int middlePosition = getMiddlePosition();
			if (middlePosition < mLeftViewAdapterIndex || middlePosition > mRightViewAdapterIndex) {
				middleView = null;
			}
		}
	}

	public void snapToMiddle() {
		shouldSnap = false;
		
		if (middleView == null) {
			return;
		}

		int scrollPoint;

		int middleX = middleView.getLeft() + middleView.getWidth() / 2;
		int centerX = getWidth() / 2;

		// For example, a middle view at left 450 that is 200 wide has its centre at 550. With a
		// view width of 1000 the centre is 500, so 50 is passed to scrollTo.
		scrollPoint = middleX - centerX;
		
		scrollTo(scrollPoint);
	}

	public void refreshViews() {
		// Clearing this makes the next updateMiddleView see an old position of -1, so the
		// highlight, header and listeners are applied again.
		middleView = null;
		View[] views = new View[getChildCount()];
        for (int i = 0; i < getChildCount(); i++) {
            // Rebinds each visible child through the adapter, offering the old child for reuse,
            // and swaps it in at the same index without a layout per child. One layout is
            // requested at the end.
            views[i] = mAdapter.getView(mLeftViewAdapterIndex + i, getChildAt(i), this);
			removeViewInLayout(getChildAt(i));
			addAndMeasureChild(views[i], i);
        }
		requestLayout();
	}
}
