/*
 * Draws a radio button by hand: a checked or unchecked icon at the left padding, centred
 * vertically, then the button's text, cut with an ellipsis to fit the remaining width. The
 * constructor builds a private TextPaint from the XML text colour and a typeface name, loading the
 * font from the app's assets. onDraw paints with that TextPaint instead of the view's own text
 * paint.
 */
package com.briratec.app.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RadioButton;

import com.briratec.app.android.R;
import com.briratec.app.util.ScaleUtil;

public class BriratecRadioButton extends RadioButton {

    private static final String TAG = "BriratecRadioButton";
    private final TextPaint textPaint;
    private String text;
    private final Rect rect = new Rect();
    private int drawable_padding_px;
    private int left_padding_px;

    private final Drawable buttonDrawableChecked;

    private final Drawable buttonDrawableNotChecked;

    public BriratecRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both icons are loaded once here. onDraw only picks between them according to
        // isChecked().
        buttonDrawableChecked = getResources().getDrawable(R.drawable.checked_icon);

        buttonDrawableNotChecked = getResources().getDrawable(R.drawable.not_checked_icon);

        // Obtain the styled attributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[] {
                        android.R.attr.textColor,
                        R.attr.typeface
                }, 0, 0);

        textPaint = new TextPaint();
        textPaint.setTextSize(getTextSize());
        // When the typeface attribute is absent, getText(1) returns null and toString throws. The
        // catch logs this, leaving the colour already set but the default typeface and no
        // anti-aliasing.
        try {
            textPaint.setColor(
                    typedArray.getColor(
                            0,
                            context.getResources().getColor(R.color.black)
                    )
            );

            text = getText().toString();
            String typefaceName = typedArray.getText(1).toString();
            // For a typeface value of "Roboto", the font is read from "fonts/Roboto.ttf" in
            // assets.
            textPaint.setTypeface(Typeface.createFromAsset(
                    context.getAssets(),
                    String.format("fonts/%s.ttf", typefaceName))
            );
            textPaint.setAntiAlias(true);

        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            typedArray.recycle();
        }
        // Padding is captured once here, so padding changed later is not seen by onDraw.
        left_padding_px = getPaddingLeft();
        drawable_padding_px = getCompoundDrawablePadding();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        text = getText().toString();
        // measure the text bounds
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // center button drawable and text
        int center_y = getMeasuredHeight() / 2;

        Drawable buttonDrawable;
        if (isChecked())
            buttonDrawable = buttonDrawableChecked;
        else
            buttonDrawable = buttonDrawableNotChecked;

        int DRAWABLE_SIZE = ScaleUtil.getScaledDimension(getMeasuredHeight(), 21, 12);

        int left_draw = this.left_padding_px;
        int top_draw = center_y - (DRAWABLE_SIZE / 2);
        int right_draw = left_draw + DRAWABLE_SIZE;
        int bottom_draw = top_draw + DRAWABLE_SIZE;

        // The text may use the width left after the left padding, the icon and the gap between
        // them.
        int max_width = getMeasuredWidth() - left_draw - DRAWABLE_SIZE - drawable_padding_px;

        buttonDrawable.setBounds(left_draw, top_draw, right_draw, bottom_draw);
        buttonDrawable.draw(canvas);

        text = (String)TextUtils.ellipsize(text, textPaint, max_width, TextUtils.TruncateAt.END);

        // The baseline sits half the text-bounds height below the centre. For a measured height of
        // 48 and bounds 14 high, that is 24 + 7 = 31. The bounds were measured on the text before
        // ellipsizing.
        canvas.drawText(
                text,
                right_draw + drawable_padding_px,
                center_y + rect.height() / 2,
                textPaint);
    }
}
