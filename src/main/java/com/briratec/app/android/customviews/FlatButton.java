/*
 * Makes a text view act as a flat button with two looks. At rest it is a filled rectangle in the
 * primary colour with text in the secondary colour. While pressed it is a 4 dp outline with text,
 * both in the primary colour. The colours come from the FlatButton styled attributes, and default
 * to black and white when an attribute or the whole attribute set is missing.
 */
package com.briratec.app.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.briratec.app.android.R;

public class FlatButton extends TypefaceTextView {
    private final ShapeDrawable unpressedButton = new ShapeDrawable();
    private final ShapeDrawable pressedButton = new ShapeDrawable();
    private int primaryColor;
    private int secondaryColor;
    private boolean outside;

    public FlatButton(Context context) {
        super(context);
        init(context, null);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.FlatButton,
                    0, 0);
            // attribute index 0: primary color, index 1: secondary color
            primaryColor = getResources().getColor(attributeArray.getResourceId(0, R.color.black));
            secondaryColor = getResources().getColor(attributeArray.getResourceId(1, R.color.white));

            // The TypedArray is given back once both colours are read, and it must not be used
            // after this.
            attributeArray.recycle();
        } else {
            primaryColor = getResources().getColor(R.color.black);
            secondaryColor = getResources().getColor(R.color.white);
        }

        unpressedButton.setShape(new RectShape());
        unpressedButton.getPaint().setColor(primaryColor);
        unpressedButton.getPaint().setStyle(Paint.Style.FILL);

        pressedButton.setShape(new RectShape());
        pressedButton.getPaint().setColor(primaryColor);
        pressedButton.getPaint().setStyle(Paint.Style.STROKE);
        // Converts 4 dp to pixels for the screen density, for example 8 px at a density of 2.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pressedButton.getPaint().setStrokeWidth(strokeWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (!inside(event)) {
            outside = true;
        }

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press switches to the outline look and clears the outside flag for this
                // gesture.
                setBackground(pressedButton);
                setTextColor(primaryColor);
                outside = false;
                break;

            case MotionEvent.ACTION_UP:
                // The unpressed look is restored when the gesture ends, inside the bounds or
                // outside them.
                setBackground(unpressedButton);
                setTextColor(secondaryColor);
                break;
        }

        // Returns true for every event, whatever super returned, so this view keeps receiving the
        // rest of each gesture.
        return true;
    }

    private boolean inside(MotionEvent motionEvent) {
        return !(motionEvent.getX() < 0 || motionEvent.getX() > getMeasuredWidth() || motionEvent.getY() < 0 || motionEvent.getY() > getMeasuredHeight());
    }
}
