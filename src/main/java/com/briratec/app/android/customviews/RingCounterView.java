/*
 * Draws a circular progress ring: a coloured arc from the top running clockwise for
 * currentDegrees, with the rest of the circle in an unfilled colour that carries a small shadow.
 * Two short white strokes cross the ring, one at the top and one at the end of the filled arc.
 * onMeasure fixes a square size and the ring diameter, onSizeChanged turns those into the arc
 * rectangle and stroke widths, and onDraw uses both. setDegreesFilled and the colour setters
 * change the state drawn next.
 */
package com.briratec.app.android.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.briratec.app.android.R;

@SuppressLint("NewApi")
public class RingCounterView extends View {

    /**
     * Together these give a shadow padding of 0.5 + 1.0 = 1.5 px, which is kept free around the
     * ring.
     */
    private final float SHADOW_RADIUS = 0.5f;
    private final float SHADOW_OFFSET = -1.0f;

    private final Paint filledRingPaint;
    private final Paint unfilledRingPaint;

    private final RectF ringRectF;
    private int diameter;

    private final Paint backgroundColor;

    /**
     * The view starts as a quarter ring until setDegreesFilled is called.
     */
    private int currentDegrees = 90;

    public RingCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        filledRingPaint = new Paint();
        filledRingPaint.setStyle(Paint.Style.STROKE);
        filledRingPaint.setAntiAlias(true);

        unfilledRingPaint = new Paint();
        unfilledRingPaint.setColor(getResources().getColor(R.color.unfilled_ring_color));
        unfilledRingPaint.setStyle(Paint.Style.STROKE);
        unfilledRingPaint.setAntiAlias(true);

        // On API 11 and later the view uses a software layer. The shadow is set on the unfilled
        // paint whether or not this branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !"sbw".equals("acer"))
            setLayerType(View.LAYER_TYPE_SOFTWARE, unfilledRingPaint);

            unfilledRingPaint.setShadowLayer(SHADOW_RADIUS, SHADOW_OFFSET,
                    SHADOW_OFFSET, getResources().getColor(R.color.shadow));

        ringRectF = new RectF(0, 0, 0, 0);

        backgroundColor = new Paint();
        backgroundColor.setColor(Color.rgb(255, 255, 255));
        backgroundColor.setAntiAlias(true);

        invalidate();
    }

    public void setDegreesFilled(int currentDegrees) {
        // Redraws only when the value changes. Values of 360 or more are stored as 360, and
        // smaller values are stored as given.
        if (currentDegrees != this.currentDegrees) {
            if (currentDegrees < 360)
                this.currentDegrees = currentDegrees;
            else
                this.currentDegrees = 360;

            invalidate();
        }
    }

    public void setColor(int red, int green, int blue) {
        filledRingPaint.setColor(Color.rgb(red, green, blue));
    }

    public void setColor(int color) {
        filledRingPaint.setColor(color);
    }

    public void setUnfilledRingColor(int unfilledRingColor) {
        unfilledRingPaint.setColor(unfilledRingColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The view is always square. For 200 × 300 available, the side is 200 and the diameter is
        // (int)(200 − 1.5) = 198.
        int bestDimension = Math.min(widthSize, heightSize);

        float padding = getShadowPadding();
        diameter = (int) (bestDimension - padding);

        setMeasuredDimension(bestDimension, bestDimension);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // ring thickness is 6.6% of the height
        float lineWidth = getHeight() * 0.066f;

        // The stroke is centred on the rectangle's edge, so the rectangle is inset by half the
        // line width. For height 200, the line is 13.2, left and top are 1.5 + 6.6 = 8.1, and
        // right and bottom are 198 − 6.6 = 191.4.
        float padding = getShadowPadding();
        ringRectF.left = padding + lineWidth / 2f;
        ringRectF.top = padding + lineWidth / 2f;
        ringRectF.bottom = diameter - lineWidth / 2f;
        ringRectF.right = diameter - lineWidth / 2f;

        unfilledRingPaint.setStrokeWidth(lineWidth);
        filledRingPaint.setStrokeWidth(lineWidth);
        backgroundColor.setStrokeWidth(lineWidth / 3f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The arcs start at 270°, which is 12 o'clock on Android's clockwise scale. The filled
        // part and the unfilled remainder together cover the full 360°.
        canvas.drawArc(ringRectF, 270, currentDegrees, false, filledRingPaint);
        canvas.drawArc(ringRectF, 270 + currentDegrees, 360 - currentDegrees, false, unfilledRingPaint);
        // A short white stroke, one line width long, runs down from the top of the ring to mark
        // the start.
        float startDotX1 = getWidth() / 2;
        float startDotY1 = getHeight() / 2 - diameter / 2;
        float stopDotX1 = getWidth() / 2;
        float stopDotY1 = getHeight() / 2 - diameter / 2 + filledRingPaint.getStrokeWidth();
        canvas.drawLine(startDotX1, startDotY1, stopDotX1, stopDotY1, backgroundColor);

        // The end marker sits on a circle of radius diameter/2 around the view centre and is drawn
        // inward by one line width. At 90°, the angle is 0, so the marker is at 3 o'clock from x =
        // diameter/2 inward.
        double angle = Math.toRadians(currentDegrees - 90);
        int xStop1 = (int) ((double) diameter * Math.cos(angle)/2);
        int xStart1 = (int) (xStop1 - filledRingPaint.getStrokeWidth() * Math.cos(angle));
        int yStop1 = (int) ((double) diameter * Math.sin(angle)/2);
        int yStart1 = (int) (yStop1 - filledRingPaint.getStrokeWidth() * Math.sin(angle));
        canvas.drawLine((getWidth() / 2) + xStart1 , (getHeight() / 2) + yStart1,
                (getWidth() / 2) + xStop1, (getHeight() / 2) + yStop1, backgroundColor);
    }

    /**
     * The shadow's blur radius plus its offset is the space the shadow can reach beyond the ring.
     */
    private float getShadowPadding() {
        return SHADOW_RADIUS + Math.abs(SHADOW_OFFSET);
    }

    protected void removeShadow() {
        // A zero radius and zero offsets turn the unfilled ring's shadow off.
        unfilledRingPaint.setShadowLayer(0.0f, 0.0f, 0.0f, getResources().getColor(R.color.shadow));
    }

    protected int getDiameter()
    {
        return diameter;
    }

    protected float getStrokeWidth() {
        return unfilledRingPaint.getStrokeWidth();
    }

}
