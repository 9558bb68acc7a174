package com.briratec.app.tiles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.fragments.TilesFragment;

/**
 * Represents a single "tile" in the BriratecApp home screen. Each tile is either half width or full width.
 *
 * The actual UI and behavior of a tile is dependent on the type of the tile.
 */
public class Tile extends ViewGroup {
    /**
     * The width and height of each type of supported tile
     */
    public enum Size {
        /**
         * Ordinal plus one gives the column count: HALF_WIDTH is 1 and FULL_WIDTH is 2. Reordering
         * these constants changes tile heights.
         */
        HALF_WIDTH,
        FULL_WIDTH
    }

    // The margin between neighboring tiles
    static final int TILE_MARGIN = 6;

    // The length of time it takes for a tile to move in position
    private static final int ANIMATION_TIME = 150;

    // Each tile can have the following size depending on its type
    final int size;

    // Represent a double-linked list of tiles
    public Tile next;
    /**
     * A tile with no previous is the list head, and one with no next is the tail.
     */
    public Tile previous;

    // The target position for the next animation. Used for animations and interpolations
    Point targetPoint;

    /**
     * Construct a new Tile
     *
     * @param context The application context
     * @param attrs The attributes of this view
     * @param type The type of the tile
     */
    public Tile(Context context, AttributeSet attrs, Size type) {
        super(context, attrs);
        // Converts the enum to a column count through its ordinal.
        this.size = sizeToValue(type);
        this.next = null;
        this.previous = null;
        // The view has not been laid out yet at this point, so this is normally (0,0).
        this.targetPoint = new Point(getLeft(), getTop());
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Construct a new Tile
     *
     * @param context The application context
     * @param attrs The attributes of this view
     * @param size The size of the tile in relation to the device width
     */
    public Tile(Context context, AttributeSet attrs, int size) {
        super(context, attrs);
        this.size = size;
        this.next = null;
        this.previous = null;
        this.targetPoint = new Point(getLeft(), getTop());
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Relies on declaration order, so new constants must be appended in column-count order.
     */
    private int sizeToValue(Size size) {
        return size.ordinal() + 1;
    }

    /**
     * Measure the view and each subview's size.
     * <p/>
     * Derived classes should ensure the following:
     * <ul>
     * <li>Width should always be 'size' columns wide
     * <li>Height is a fraction of width for non-squares
     * <li>Any subclass that does not call this onMeasure must call setMeasuredDimension(w,h)
     * </ul>
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Height is the width divided by this value, so it must not be zero.
        int cols = size;  // set from constructor to either 1 or 2

        // Horizontal padding is the same on both sides
        int horizontalPadding;
        int verticalPadding;
        int bottomPadding;
        int width;
        int height;

        // Build-variant specific layout
        switch ("sbw") {
            case "acer":
                horizontalPadding = 0;
                verticalPadding = 0;
                bottomPadding = 0;
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, bottomPadding);
                height = (int) (widthSize / cols * .8);
                width = widthSize;
                setMeasuredDimension(width, height);
                break;
            default:
                // Padding is proportional to width; a 600-pixel width gives 19 pixels per side and
                // 15 at the bottom.
                horizontalPadding = (int)(widthSize * 0.0331);
                verticalPadding = horizontalPadding;
                bottomPadding = (int)(widthSize * 0.0265);
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, bottomPadding);
                // With a column count of 1 the tile is square; with 2 it is half as tall as it is
                // wide.
                height = widthSize / cols;
                width = widthSize;
                setMeasuredDimension(width, height);
        }
    }

    /**
     * Children are not positioned here, so subclasses that add views must override this method.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Inserts this Tile immediately after some other Tile.
     * Takes care of the doubly linked list bookkeeping.
     *
     * @param first the Tile to insert after
     */
    public void insertAfterTile(Tile first) {
        // first must not be null. Links are updated before the animation starts, so list order
        // never waits on it.
        previous = first;
        next = first.next;

        previous.next = this;
        if (next != null) {
            next.previous = this;
        }

        // Start animation code //
        // Set up all the animation settings
        AnimationSet animSet = new AnimationSet(true);
        // Shrinks from 133% to full size around the center. Fill-after holds the final 50% alpha
        // once the animation ends.
        ScaleAnimation scale = new ScaleAnimation(1.333f,1,1.333f,1,getWidth()/2,getHeight()/2);
        scale.setDuration(ANIMATION_TIME);

        // Create the animation
        AlphaAnimation alpha = new AlphaAnimation(1,0.5f);
        alpha.setDuration(ANIMATION_TIME);

        // Add it to the animationSet
        animSet.addAnimation(scale);
        animSet.addAnimation(alpha);

        // Attach it to the view
        animSet.setFillEnabled(true);
        animSet.setFillAfter(true);
        startAnimation(animSet);
        // End animation code //
    }

    /**
     * Inserts this Tile immediately before some other Tile.
     * Takes care of the doubly linked list bookkeeping.
     *
     * @param second the Tile to insert before
     */
    public void insertBeforeTile(Tile second) {
        // second must not be null; a null previous makes this tile the new head.
        next = second;
        previous = second.previous;

        next.previous = this;
        if (previous != null) {
            previous.next = this;
        }

        // Start animation code //
        // Set up all the animation settings
        AnimationSet animSet = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1.333f,1,1.333f,1,getWidth()/2,getHeight()/2);
        scale.setDuration(ANIMATION_TIME);



        // Create the animation
        AlphaAnimation alpha = new AlphaAnimation(1,0.5f);
        alpha.setDuration(ANIMATION_TIME);

        // Add it to the animationSet
        animSet.addAnimation(scale);
        animSet.addAnimation(alpha);

        // Attach it to the view
        animSet.setFillEnabled(true);
        animSet.setFillAfter(true);
        startAnimation(animSet);
        // End animation code //
    }

    /**
     * Remove a tile that already exists in the list
     */
    public void removeTile() {
        // Neighbors are joined around this tile, and then its own links are cleared so it cannot
        // be walked from.
        if (previous != null) {
            previous.next = next;
        }
        if (next != null) {
            next.previous = previous;
        }
        next = null;
        previous = null;

        // Start animation code //
        // Set up all the animation settings
        AnimationSet animSet = new AnimationSet(true);
        // The reverse of the insert animation. bringToFront keeps the growing tile above its
        // neighbors.
        ScaleAnimation scale = new ScaleAnimation(1,1.333f,1,1.333f,getWidth()/2,getHeight()/2);
        scale.setDuration(ANIMATION_TIME);

        // Create the animation
        AlphaAnimation alpha = new AlphaAnimation(0.5f,1);
        alpha.setDuration(ANIMATION_TIME);

        // Add it to the animationSet
        animSet.addAnimation(scale);
        animSet.addAnimation(alpha);

        // Attach it to the view
        animSet.setFillEnabled(true);
        animSet.setFillAfter(true);
        startAnimation(animSet);
        bringToFront();
        // End animation code //
    }

    /**
     * Move this tile to its target point
     * @param shouldAnimate Set to true to show an animation, false to update instantly
     */
    public void updatePositionsWithAnimations(boolean shouldAnimate) {

        // Get displacement values
        int deltaX = targetPoint.x - getLeft();
        int deltaY = targetPoint.y - getTop();

        // Create a translation animation
        TranslateAnimation posAnim = new TranslateAnimation(0,deltaX,0,deltaY);

        // Control it's speed
        if (shouldAnimate) {
            posAnim.setDuration(ANIMATION_TIME);
        } else {
            // A zero duration still goes through onAnimationEnd, so the final layout happens
            // either way.
            posAnim.setDuration(0);
        }

        // Attach it to the view
        posAnim.setFillEnabled(true);
        posAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout(targetPoint.x,targetPoint.y,targetPoint.x+getWidth(),targetPoint.y+getHeight());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(posAnim);
    }

    /**
     * Row-major order on target points: a lower y comes first, and x breaks ties. Equal points
     * count as coming before.
     */
    public boolean comesBeforeTile(Tile tileOther) {
        boolean thisComesBefore = true;
        if (tileOther.targetPoint.y < this.targetPoint.y) {
            thisComesBefore = false;
        }
        if (tileOther.targetPoint.y == this.targetPoint.y) {
            if (tileOther.targetPoint.x < this.targetPoint.x) {
                thisComesBefore = false;
            }
        }
        return thisComesBefore;
    }

    /**
     * Uses the target position rather than the current one, so hit tests follow a tile that is
     * still moving. Edges are exclusive.
     */
    public boolean containsPoint(int x, int y) {
        return (this.targetPoint.x < x
                && this.targetPoint.x + this.getWidth() > x
                && this.targetPoint.y < y
                && this.targetPoint.y + this.getHeight() > y);
    }

    /**
     * The launcher receives the type and bundle of this tile's subclass; the base class supplies
     * null for both.
     */
    public void onClick(final TilesFragment.FragmentLauncher fragmentLauncher) {
        fragmentLauncher.setFragmentType(getFragmentType());
        fragmentLauncher.setBundle(getBundle());
        fragmentLauncher.run();
    }

    public BriratecMainActivity.FragmentType getFragmentType() {
        return null;
    }

    public Bundle getBundle() {
        return null;
    }
}
