/*
 * Builds a paging widget: a ViewPager filling the frame, with a row of dot images laid over its
 * bottom centre, one dot per adapter page. The dots are created when an adapter is set. Each page
 * selection the ViewPager reports repaints them, so only the selected page's dot uses the opaque
 * drawable and the rest use the transparent one. The two drawable ids are shared state, read both
 * when dots are created and when they are repainted, so a change takes effect on the next creation
 * or selection. An optional listener is told each new position after the dots are updated.
 */
package com.briratec.app.android.customviews;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briratec.app.android.R;

public class BriratecPager extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private int circleId;
    private int transparentCircleId;
    private int pageCount = 0;

    public interface BriratecPagerListener {
        void onPositionChanged(int position);
    }

    public BriratecPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public BriratecPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        build(context);
    }

    /**
     * Both constructors run this. It must finish before setPagerAdapter or setListener, because
     * both use viewPager and dotsLayout.
     */
    private void build(Context context) {
        RelativeLayout container = new RelativeLayout(context);
        viewPager = new ViewPager(context);

        //setting up container
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);

        //setting up viewpager
        RelativeLayout.LayoutParams viewPagerParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewPagerParams);
        container.addView(viewPager);

        //setting up dot layout
        dotsLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams dotsLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        dotsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        dotsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        dotsLayout.setLayoutParams(dotsLayoutParams);
        // The dots layout is added after the pager, so the RelativeLayout draws it above the pages
        // rather than beside them.
        container.addView(dotsLayout);

        addView(container);

        // This default listener keeps the dots in step with swipes when no BriratecPagerListener
        // has been given. setListener installs a replacement.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setDotOpaque(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // These are the default dot images. setCircleId can replace them, but dots already created
        // keep their images until the next selection.
        this.circleId = R.drawable.small_white_circle;
        this.transparentCircleId = R.drawable.small_white_transparent_circle;
    }

    public void setPagerAdapter(android.support.v4.view.PagerAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);

        // The dot count comes from getCount() at the time of this call, so it matches the pages
        // present now.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            addDot();
        }
    }

    public void setListener(final BriratecPagerListener listener) {
        // setOnPageChangeListener holds a single listener, so this replaces the one from build.
        // The dot update is therefore repeated here before the caller's callback.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setDotOpaque(position);
                listener.onPositionChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int currentItem) {
        viewPager.setCurrentItem(currentItem);
    }

    public void setCircleId(int circleId, int transparentCircleId) {
        this.circleId = circleId;
        this.transparentCircleId = transparentCircleId;
    }

    private void addDot() {
        ImageView dot = new ImageView(getContext());
        // Only the first dot added to an empty row is opaque, which matches page 0 being shown
        // first.
        dot.setImageResource(dotsLayout.getChildCount() <= 0 ? circleId : transparentCircleId);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin on each side is half the drawable's width. For an 8 px dot that is 4 px all
        // round, so dot centres sit 16 px apart.
        int dimenValue = dot.getDrawable().getIntrinsicWidth();
        params.setMargins(dimenValue / 2, dimenValue / 2, dimenValue / 2, dimenValue / 2);
        dot.setLayoutParams(params);

        dotsLayout.addView(dot);
    }

    /**
     * Every dot is reset on each call. A position with no matching dot leaves them all
     * transparent.
     */
    private void setDotOpaque(int position) {
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            ImageView dot = (ImageView) dotsLayout.getChildAt(i);
            dot.setImageResource(i == position ? circleId : transparentCircleId);
        }
    }
}
