package com.briratec.app.android.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its adapter's views out side by side and scrolls and flings horizontally.
 * Items are taken to be as wide as the first one; only the visible ones are children, and views
 * that scroll off are handed back to the adapter for reuse.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    protected ListAdapter mAdapter;
    /** Adapter index of child 0. */
    protected int mLeftViewAdapterIndex;
    /** Adapter index of the last child. */
    protected int mRightViewAdapterIndex = -1;
    protected Scroller mScroller;

    private int mCurrentX;
    private int mNextX;
    private int mItemWidth;
    private float mLineFraction = -1;
    private final Paint mLinePaint = new Paint();
    private final LinkedList<View> mRecycledViews = new LinkedList<>();
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            recycleAllChildren();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            recycleAllChildren();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(2);
        setWillNotDraw(false);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mNextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, getMaxX(), 0, 0);
                requestLayout();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        removeAllViewsInLayout();
        mRecycledViews.clear();
        mItemWidth = 0;
        mCurrentX = mNextX = 0;
        mLeftViewAdapterIndex = 0;
        mRightViewAdapterIndex = -1;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        scrollTo(getPaddingLeft() + position * mItemWidth - mNextX);
    }

    /**
     * Scrolls the list smoothly by x pixels; a positive value moves the content to the left.
     */
    public void scrollTo(int x) {
        mScroller.startScroll(mNextX, 0, x, 0);
        requestLayout();
    }

    public void scrollToEnd() {
        mScroller.forceFinished(true);
        mNextX = Integer.MAX_VALUE;
        requestLayout();
    }

    /**
     * Draws a line across the list at this fraction of its height (an average against the best,
     * say).
     */
    public void setLineSuperScript(float fraction) {
        mLineFraction = fraction;
        invalidate();
    }

    protected void addAndMeasureChild(View child, int viewIndex) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewIndex, params, true);
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null || mAdapter.getCount() == 0) {
            recycleAllChildren();
            return;
        }
        if (mItemWidth == 0) {
            View first = mAdapter.getView(0, mRecycledViews.poll(), this);
            addAndMeasureChild(first, 0);
            mItemWidth = Math.max(1, first.getMeasuredWidth());
            removeViewInLayout(first);
            mRecycledViews.add(first);
        }
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        mNextX = Math.max(0, Math.min(mNextX, getMaxX()));
        mCurrentX = mNextX;

        int count = mAdapter.getCount();
        int firstVisible = Math.max(0, (mCurrentX - getPaddingLeft()) / mItemWidth);
        int lastVisible = Math.min(count - 1, (mCurrentX + getWidth() - getPaddingLeft()) / mItemWidth);

        // hand back the children that scrolled off
        while (getChildCount() > 0 && mLeftViewAdapterIndex < firstVisible) {
            recycleChild(0);
            mLeftViewAdapterIndex++;
        }
        while (getChildCount() > 0 && mRightViewAdapterIndex > lastVisible) {
            recycleChild(getChildCount() - 1);
            mRightViewAdapterIndex--;
        }
        if (getChildCount() == 0) {
            mLeftViewAdapterIndex = firstVisible;
            mRightViewAdapterIndex = firstVisible - 1;
        }
        // fill in the ones that came into view on either side
        while (mLeftViewAdapterIndex > firstVisible) {
            mLeftViewAdapterIndex--;
            addAndMeasureChild(mAdapter.getView(mLeftViewAdapterIndex, mRecycledViews.poll(), this), 0);
        }
        while (mRightViewAdapterIndex < lastVisible) {
            mRightViewAdapterIndex++;
            addAndMeasureChild(mAdapter.getView(mRightViewAdapterIndex, mRecycledViews.poll(), this), -1);
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childLeft = getPaddingLeft() + (mLeftViewAdapterIndex + i) * mItemWidth - mCurrentX;
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }

        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLineFraction > 0) {
            float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float y = getPaddingTop() + contentHeight * (1 - Math.min(1, mLineFraction));
            canvas.drawLine(0, y, getWidth(), y, mLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private int getMaxX() {
        if (mAdapter == null) {
            return 0;
        }
        int contentWidth = getPaddingLeft() + mAdapter.getCount() * mItemWidth + getPaddingRight();
        return Math.max(0, contentWidth - getWidth());
    }

    private void recycleChild(int index) {
        View child = getChildAt(index);
        removeViewInLayout(child);
        mRecycledViews.add(child);
    }

    private void recycleAllChildren() {
        while (getChildCount() > 0) {
            recycleChild(0);
        }
        mLeftViewAdapterIndex = 0;
        mRightViewAdapterIndex = -1;
    }
}
