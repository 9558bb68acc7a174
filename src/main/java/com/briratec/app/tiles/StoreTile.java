/*
 * Builds a square store tile: a gradient band across the top with a centered white title drawn on
 * the canvas, and a cart image child filling the space below the band. onMeasure lets Tile size
 * the tile and set its padding, then sizes the image from what is left after the band. onLayout
 * centers the image horizontally under the band, and onDraw paints the band and title. The band
 * height is 13.2% of the measured height, so layout and drawing rely on measurement having run
 * first.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;

public class StoreTile extends Tile {
    // Text for the top square
    private final Paint topTextPaint;
    private final String title;
    /**
     * Reused by onDraw to receive text bounds, so no Rect is allocated per frame.
     */
    private final Rect measureRect = new Rect();

    // The cart image
    private final ImageView imageView;

    // The graphics for the top square
    private final GradientDrawable topSquareDrawable;

    /**
     * Construct a new Tile
     */
    public StoreTile(Context context, AttributeSet attrs) {
        super(context, attrs, Size.HALF_WIDTH);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        imageView = new ImageView(context, attrs);
        imageView.setImageResource(R.drawable.image_cart);
        addView(imageView);

        topSquareDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {getResources().getColor(R.color.store_tile_light),
                           getResources().getColor(R.color.store_tile_dark) });

        topTextPaint = new Paint();
        {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
            // 14 dp converted to pixels by the display density, for example 28 px at density 2.
            topTextPaint.setTextSize(14 * dm.density);
            topTextPaint.setColor(Color.rgb(255, 255, 255));
            topTextPaint.setTypeface(typeface);
            topTextPaint.setAntiAlias(true);
        }
        title = getResources().getString(R.string.TILES_STORE_TITLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() * 2,
                MeasureSpec.getMode(widthMeasureSpec));
        // Height left for the image: the total minus top padding, the band, and bottom padding
        // twice, once as the gap under the band and once at the tile's bottom. With a 300 px
        // square and Tile's default paddings (9 top, 7 bottom) the band is 39 and the image gets
        // 300 - 62 = 238.
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - (getPaddingTop() + getTopSquareHeight() + getPaddingBottom() + getPaddingBottom()),
                MeasureSpec.getMode(heightMeasureSpec));

        imageView.measure(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int ringTop = getPaddingTop() + getTopSquareHeight() + getPaddingBottom();
        int ringLeft = getMeasuredWidth()/2 - imageView.getMeasuredWidth()/2;
        // The top matches the gap used in onMeasure, so in that example the image spans 55 to 293,
        // exactly its measured 238.
        imageView.layout(ringLeft, ringTop, ringLeft + imageView.getMeasuredWidth(), getMeasuredHeight() - getPaddingBottom());
    }

    private int getTopSquareHeight() {
        return (int)(getMeasuredHeight() * 0.132);
    }
    /**
     * Draw the Tile
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the square part of the tile
        topSquareDrawable.setBounds(getPaddingLeft(),
                                    getPaddingTop(),
                                    getWidth() - getPaddingRight(),
                                    getPaddingTop() + getTopSquareHeight());
        topSquareDrawable.draw(canvas);

        // Draw the tile title in the square area
        topTextPaint.getTextBounds(title, 0, Math.min(4, title.length()), measureRect);
        // Centers horizontally using the full string width.
        int tx = (getWidth()/2) - (int)topTextPaint.measureText(title)/2;
        // The baseline sits half a glyph height below the band's middle; that height comes from
        // measureRect, which the line above fills from at most the first four characters of the
        // title.
        int ty = getPaddingTop() + (getTopSquareHeight()/2) + measureRect.height()/2;
        canvas.drawText(title, tx, ty, topTextPaint);
    }

    public BriratecMainActivity.FragmentType getFragmentType() {
        // Tile.onClick passes this value to the FragmentLauncher.
        return BriratecMainActivity.FragmentType.IN_APP_PURCHASES;
    }
}
