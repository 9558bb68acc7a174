/*
 * Shows a points balance inside a ring: a title at the top, a segmented ring counter below it, and
 * an icon, a large points number and a caption stacked over the ring's middle. The constructor
 * builds and adds all five children, and setPoints fills in the number and how much of the ring is
 * filled. onMeasure and onLayout size and place the children, putting the icon and texts at
 * heights taken from a 340-unit-high mockup. It extends ViewGroup directly instead of Tile, so it
 * gets none of Tile's sizing, padding or list links.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briratec.app.android.R;
import com.briratec.app.android.customviews.DividedRingCounterView;
import com.briratec.app.android.customviews.RingCounterView;
import com.briratec.app.android.customviews.TypefaceTextView;
import com.briratec.app.model.ActivityData;
import com.briratec.app.util.ScaleUtil;
import com.briratec.app.util.WalgreensUtil;

public class WalgreensPointsTile extends ViewGroup {
    private final TypefaceTextView titleTextView;
    private final RingCounterView ringCounterView;
    private final ImageView iconView;
    private final TypefaceTextView pointsNumberView;
    private final TypefaceTextView pointsWordView;
    private int goal = 100;

    public WalgreensPointsTile(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Added first, so with ViewGroup's default drawing order the icon and texts added later
        // draw over the ring.
        ringCounterView = new DividedRingCounterView(context, attrs, 5);
        ringCounterView.setColor(getResources().getColor(R.color.white));
        ringCounterView.setUnfilledRingColor(getResources().getColor(R.color.light_blue));
        addView(ringCounterView);

        titleTextView = new TypefaceTextView(context);
        titleTextView.setTypefaceFromName(TypefaceTextView.Font.OPEN_SANS_SEMI_BOLD.getName());
        titleTextView.setTextColor(getResources().getColor(R.color.white));
        titleTextView.setText(R.string.balance_rewards);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(titleTextView);

        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.icon_points);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView);

        pointsNumberView = new TypefaceTextView(context);
        pointsNumberView.setTypefaceFromName(TypefaceTextView.Font.OPEN_SANS_BOLD.getName());
        pointsNumberView.setTextColor(getResources().getColor(R.color.white));
        pointsNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 39);
        addView(pointsNumberView);

        pointsWordView = new TypefaceTextView(context);
        pointsWordView.setTypefaceFromName(TypefaceTextView.Font.OPEN_SANS_BOLD.getName());
        pointsWordView.setTextColor(getResources().getColor(R.color.white));
        pointsWordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        pointsWordView.setText(R.string.points);
        addView(pointsWordView);

        setBackgroundResource(R.drawable.bkgd_tile_points);
    }

    /**
     * Sets the points-view text and the ring's filled portion.
     *
     * @param activityData {@link com.briratec.app.model.ActivityData} to compute the points from.
     */
    public void setPoints(final ActivityData activityData) {
        int points = WalgreensUtil.getPointsForActivity(activityData);
        pointsNumberView.setText(String.valueOf(points));

        final double percentComplete = WalgreensUtil.getPercentCompleteForActivity(activityData);
        // Maps the fraction onto degrees and truncates, so 0.25 becomes 90 and 0.999 becomes 359.
        ringCounterView.setDegreesFilled((int) (360 * percentComplete));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The tile's own size comes from View's default handling of the specs, and the children
        // are sized from that result afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measured first because its height decides how much room the ring gets.
        titleTextView.measure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() * 2, MeasureSpec.getMode(widthMeasureSpec));
        // Ring height leaves room for top padding, the title and bottom padding twice, matching
        // the gap onLayout puts between title and ring; the width subtracts the left padding twice
        // as both side paddings.
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - (getPaddingTop() + titleTextView.getMeasuredHeight() + getPaddingBottom() + getPaddingBottom()), MeasureSpec.getMode(heightMeasureSpec));
        ringCounterView.measure(width, height);

        // Dimensions below are relative to a 340-high mockup
        int iconHeight = MeasureSpec.makeMeasureSpec(ScaleUtil.getScaledDimension(getMeasuredHeight(), 340, 50), MeasureSpec.EXACTLY);
        // Height is exactly 50 of 340 mockup units; width reuses the parent spec, and
        // CENTER_INSIDE keeps the image within those bounds without enlarging it.
        iconView.measure(widthMeasureSpec, iconHeight);

        pointsNumberView.measure(widthMeasureSpec, heightMeasureSpec);
        pointsWordView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getMeasuredWidth() / 2 - titleTextView.getMeasuredWidth() / 2;
        int y = getPaddingTop();
        titleTextView.layout(x, y, x + titleTextView.getMeasuredWidth(), y + titleTextView.getMeasuredHeight());

        int ringTop = getPaddingTop() + titleTextView.getMeasuredHeight() + getPaddingBottom();
        int ringLeft = getMeasuredWidth() / 2 - ringCounterView.getMeasuredWidth() / 2;
        // The ring's bottom is pinned to the bottom padding, so it fills the height measured for
        // it.
        ringCounterView.layout(ringLeft, ringTop, ringLeft + ringCounterView.getMeasuredWidth(), getMeasuredHeight() - getPaddingBottom());

        x = getMeasuredWidth() / 2 - iconView.getMeasuredWidth() / 2;
        // Icon, number and caption tops sit at 102, 142 and 230 of 340 mockup units, so they
        // overlap the ring area and follow the tile's height; each is centered horizontally on its
        // own measured width.
        y = ScaleUtil.getScaledDimension(getMeasuredHeight(), 340, 102);
        iconView.layout(x, y, x + iconView.getMeasuredWidth(), y + iconView.getMeasuredHeight());

        x = getMeasuredWidth() / 2 - pointsNumberView.getMeasuredWidth() / 2;
        y = ScaleUtil.getScaledDimension(getMeasuredHeight(), 340, 142);
        pointsNumberView.layout(x, y, x + pointsNumberView.getMeasuredWidth(), y + pointsNumberView.getMeasuredHeight());

        x = getMeasuredWidth() / 2 - pointsWordView.getMeasuredWidth() / 2;
        y = ScaleUtil.getScaledDimension(getMeasuredHeight(), 340, 230);
        pointsWordView.layout(x, y, x + pointsWordView.getMeasuredWidth(), y + pointsWordView.getMeasuredHeight());
    }
}
