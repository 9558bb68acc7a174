/*
 * Draws a ring counter split into equal sections by short radial lines in the tile colour, and
 * stops the filled arc short of those lines. The line paint takes the ring's stroke width whenever
 * the size changes.
 */
package com.briratec.app.android.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.briratec.app.android.R;

public class DividedRingCounterView extends RingCounterView {

    private final Paint backgroundColorPaint = new Paint();
    private final int sectionCount;

    public DividedRingCounterView(Context context, AttributeSet attrs, int sections) {
        super(context, attrs);
        backgroundColorPaint.setColor(getResources().getColor(R.color.blue_tile));
        backgroundColorPaint.setAntiAlias(true);
        this.sectionCount = sections;
        removeShadow();
    }

    @Override
    public void setDegreesFilled(int degrees) {
        // With 4 sections and a stroke of 20, the boundaries are 90, 180, 270 and 360. A value of
        // 85 is cut to 80, 60 passes unchanged, and 360 or more passes through. sectionCount must
        // be non-zero.
        for (int i = 1; i <= sectionCount; i++) {
            int section = (360 / sectionCount) * i;
            if (degrees < section) {
                int cutoff = section - (int)backgroundColorPaint.getStrokeWidth() / 2;
                super.setDegreesFilled(degrees > cutoff ? cutoff : degrees);
                return;
            }
        }
        super.setDegreesFilled(degrees);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        backgroundColorPaint.setStrokeWidth(getStrokeWidth());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i <= sectionCount; i++) {
            drawLine(canvas, (360 / sectionCount) * i);
        }
    }

    private void drawLine(Canvas canvas, int currentDegrees) {
        // Subtracting 90 puts 0 degrees at the top. Each segment ends on the outer radius and
        // starts one stroke width closer to the centre.
        double rad = Math.toRadians(currentDegrees - 90);
        int xFinal = (int) (getDiameter() * Math.cos(rad) / 2);
        int xStart = (int) (xFinal - getStrokeWidth() * Math.cos(rad));
        int yFinal = (int) (getDiameter() * Math.sin(rad) / 2);
        int yStart = (int) (yFinal - getStrokeWidth() * Math.sin(rad));
        canvas.drawLine(getWidth() / 2 + xStart, getHeight() / 2 + yStart, getWidth() / 2 + xFinal,
                getHeight() / 2 + yFinal, backgroundColorPaint);
    }
}
