/*
 * Draws a square home-screen tile directly on its canvas: a banner across the top, a lemur and a
 * dragon image, and two lines of text, each placed by coordinates in a 300×300 mock space. init
 * loads the drawables, strings and paints once. onDraw then calls scaleAndDraw for each image and
 * scaleAndType for the text block; both convert mock units to pixels with ScaleUtil against the
 * current view width or height. A tap goes through Tile.onClick, which asks getFragmentType which
 * screen to open.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.customviews.TypefaceTextView;
import com.briratec.app.util.ScaleUtil;

public class MyLandTile extends Tile {
    /**
     * Mock coordinate space: every x and width passed to the drawing helpers is in units of this
     * width and is scaled against getWidth(), while MOCK_HEIGHT does the same for y and height
     * against getHeight().
     */
    private final int MOCK_WIDTH = 300;
    private final int MOCK_HEIGHT = 300;

    private Drawable banner;
    private Drawable lemur;
    private Drawable dragon;
    private String tapToPlay;
    private Paint tapToPlayPaint;
    private String fitnessGame;
    private Paint fitnessGamePaint;
    private Drawable coins;
    private Drawable plant;
    private Drawable energy;

    public MyLandTile(Context context, AttributeSet attrs) {
        // HALF_WIDTH maps to a size of 1 in Tile, and Tile.onMeasure divides the measured width by
        // that value to get the height.
        super(context, attrs, Size.HALF_WIDTH);
        init(context);
    }

    private void init(Context context) {
        Typeface typeface = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS_LIGHT.getName());
        banner = context.getResources().getDrawable(R.drawable.myland_banner);
        lemur = context.getResources().getDrawable(R.drawable.lemur_image);
        dragon = context.getResources().getDrawable(R.drawable.dragon_image);
        tapToPlay = context.getResources().getString(R.string.TILES_MYLAND_TAP);
        // No text size is set on either paint here; scaleAndType sets it from the view height on
        // every draw.
        tapToPlayPaint = new Paint();
        tapToPlayPaint.setColor(context.getResources().getColor(R.color.black));
        tapToPlayPaint.setTypeface(typeface);
        tapToPlayPaint.setAntiAlias(true);
        fitnessGame = context.getResources().getString(R.string.TILES_MYLAND_GAME);
        fitnessGamePaint = new Paint();
        fitnessGamePaint.setColor(context.getResources().getColor(R.color.gray));
        fitnessGamePaint.setTypeface(typeface);
        fitnessGamePaint.setAntiAlias(true);

        typeface = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS.getName());
        coins = context.getResources().getDrawable(R.drawable.coins);
        plant = context.getResources().getDrawable(R.drawable.plant);
        energy = context.getResources().getDrawable(R.drawable.energy_image);

        Paint coinsAndEnergyPaint = new Paint();
        coinsAndEnergyPaint.setColor(context.getResources().getColor(R.color.black));
        coinsAndEnergyPaint.setTypeface(typeface);
        coinsAndEnergyPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Banner spans mock x 12 to 288 and y 10 to 86, leaving a 12-unit margin on each side of
        // the 300-unit width; it is drawn after super.onDraw so it lies over the tile background.
        scaleAndDraw(canvas, banner, 12, 10, 276, 76);
        drawScreenOne(canvas);
    }

    private void drawScreenOne(Canvas canvas) {
        scaleAndDraw(canvas, lemur, 20, 134, 62, 100);
        scaleAndDraw(canvas, dragon, 152, 202, 135, 80);
        scaleAndType(canvas, new String[]{tapToPlay, fitnessGame}, new Paint[]{tapToPlayPaint, fitnessGamePaint}, 81,135,new float[] {27,24});
    }

    private void drawScreenTwo(Canvas canvas) {
        scaleAndDraw(canvas, coins, 26, 138, 44, 28);
        RectF bounds = makeScaledRectF(9, 115, 84, 190);
        drawCircle(canvas, bounds, R.color.blue, 8, 0, 360);

        scaleAndDraw(canvas, plant, 26, 230, 41, 40);
        bounds = makeScaledRectF(9, 213, 84, 283);
        drawCircle(canvas, bounds, R.color.briratec_green, 8, 339, 320);

        scaleAndDraw(canvas, energy, 68, 218, 10, 16);
        bounds = makeScaledRectF(60, 212, 87, 238);
        drawCircle(canvas, bounds, R.color.briratec_green, 4, 0, 360);
    }

    /**
     * x and width scale by the view width while y and height scale by the view height, so a
     * non-square tile stretches the image rather than keeping its aspect ratio. For example, the
     * lemur at (20,134) sized 62×100 ends at mock (82,234).
     */
    private void scaleAndDraw(Canvas canvas, Drawable drawable, float x, float y, float width, float height) {
        int scaledX = ScaleUtil.getScaledDimension(getWidth(), MOCK_WIDTH, x);
        int scaledY = ScaleUtil.getScaledDimension(getHeight(), MOCK_HEIGHT, y);
        int scaledWidth = ScaleUtil.getScaledDimension(getWidth(), MOCK_WIDTH, width);
        int scaledHeight = ScaleUtil.getScaledDimension(getHeight(), MOCK_HEIGHT, height);

        drawable.setBounds(scaledX, scaledY, scaledX + scaledWidth, scaledY + scaledHeight);
        drawable.draw(canvas);
    }

    /**
     * Parallel arrays: text.length drives the loop, so paint and height need at least as many
     * entries. Each string is laid out by a StaticLayout, so text wider than the available width
     * wraps onto more rows, and the next string starts below all of them.
     */
    private void scaleAndType(Canvas canvas, String text[], Paint paint[], float x, float y,float height[]) {
        int scaledX = ScaleUtil.getScaledDimension(getWidth(), MOCK_WIDTH, x);
        int scaledY = ScaleUtil.getScaledDimension(getHeight(), MOCK_HEIGHT, y);
        int totalScaledY = scaledY;

        // Moves the origin so each StaticLayout draws at (0,0); totalScaledY records every offset
        // applied so that the final translate puts the canvas back for later drawing.
        canvas.translate(scaledX, scaledY);
        for(int i = 0; i < text.length; i++) {
            float fontHeight = height[i];
            Paint p = paint[i];
            String c = text[i];
            int scaledFontHeight = ScaleUtil.getScaledDimension(getHeight(), MOCK_HEIGHT, fontHeight);
            // Sets the size on the caller's Paint itself, so tapToPlayPaint and fitnessGamePaint
            // keep the last drawn size between frames.
            p.setTextSize(scaledFontHeight);
            TextPaint textPaint = new TextPaint(p);
            StaticLayout sl = new StaticLayout(c, textPaint, canvas.getWidth()-scaledX, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            sl.draw(canvas);
            totalScaledY += sl.getHeight();
            canvas.translate(0, sl.getHeight());
        }
        // Undoes the first offset plus every line height; for example, scaledY 135 and two lines
        // of 37 and 33 pixels give a translate of -205.
        canvas.translate(0-scaledX, 0-totalScaledY);
    }

    private RectF makeScaledRectF(float x1, float y1, float x2, float y2) {
        return new RectF(ScaleUtil.getScaledDimension(getWidth(), MOCK_WIDTH, x1),
                ScaleUtil.getScaledDimension(getHeight(), MOCK_HEIGHT, y1),
                ScaleUtil.getScaledDimension(getWidth(), MOCK_WIDTH, x2),
                ScaleUtil.getScaledDimension(getHeight(), MOCK_HEIGHT, y2));
    }

    private void drawCircle(Canvas canvas, RectF bounds, int colorId, float width, int startAngle, int sweepAngle) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScaleUtil.getScaledDimension(getWidth(), MOCK_WIDTH, width));
        paint.setColor(getResources().getColor(colorId));
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
    }

    @Override
    public BriratecMainActivity.FragmentType getFragmentType() {
        // Tile.onClick hands this value to the FragmentLauncher, whereas the base Tile returns
        // null.
        return BriratecMainActivity.FragmentType.MY_LAND;
    }
}
