/*
 * Shows a chat title text view at the top-left and, drawn directly in onDraw, a chat bubble with
 * the new-message count centred inside it. Bubble position, size and text size are given against a
 * 300 by 300 reference layout and scaled to the tile's real size on every draw.
 * setNewMessagesAmount only swaps the string and asks for a redraw.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.customviews.TypefaceTextView;
import com.briratec.app.util.ScaleUtil;

/**
 * The chat tile, showing the number of new messages in a chat bubble.
 */
public class ChatTile extends Tile {

    /**
     * Scratch bounds for the count text, reused on each draw.
     */
    private final Rect rect = new Rect();

    private TextView chatTextView;
    private Drawable chatBubbleDrawable;
    /**
     * Text drawn inside the bubble; an empty string shows an empty bubble.
     */
    private String newMessagesAmountString = "0";
    private Paint newMessagesAmountPaint;

    public ChatTile(Context context, AttributeSet attrs) {
        super(context, attrs, Tile.Size.HALF_WIDTH);
        initViews(context);
    }

    private void initViews(Context context){
        // Chat title
        Typeface typeface = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS_LIGHT.getName());
        chatTextView = new TextView(context);
        chatTextView.setTypeface(typeface);
        chatTextView.setText(R.string.CHAT_TITLE);
        // The float overload of setTextSize takes scaled pixels (sp).
        chatTextView.setTextSize(24f);
        chatTextView.setTextColor(getResources().getColor(android.R.color.black));
        addView(chatTextView);

        // Number of new messages in chat bubble
        newMessagesAmountPaint = new Paint();
        newMessagesAmountPaint.setTypeface(typeface);
        newMessagesAmountPaint.setColor(getResources().getColor(R.color.blue));
        newMessagesAmountPaint.setAntiAlias(true);

        chatBubbleDrawable = getResources().getDrawable(R.drawable.chat_bubble);
    }

    /**
     * Set the number of new messages visible inside the chat bubble
     */
    public void setNewMessagesAmount(int amount){
        // Zero or negative counts give an empty string, so the bubble is drawn with no number.
        newMessagesAmountString = amount > 0 ? String.valueOf(amount) : "";
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int heightChatTextView = Math.min(chatTextView.getHeight(), heightMeasureSpec);
        chatTextView.measure(widthMeasureSpec, heightChatTextView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Start at the top-left of the tile
        chatTextView.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + chatTextView.getMeasuredWidth(),
                getPaddingTop() + chatTextView.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reference size for the positions below; each value is passed together with the real
        // width or height to ScaleUtil.getScaledDimension.
        final int mockUpWidth = 300;
        final int mockUpHeight = 300;
        final int left = ScaleUtil.getScaledDimension(getWidth(), mockUpWidth, 45f);
        final int top = ScaleUtil.getScaledDimension(getHeight(), mockUpHeight, 75f);
        final int width = ScaleUtil.getScaledDimension(getWidth(), mockUpWidth, 208f);
        final int height = ScaleUtil.getScaledDimension(getHeight(), mockUpHeight, 182f);

        chatBubbleDrawable.setBounds(left, top, left + width, top + height);
        chatBubbleDrawable.draw(canvas);

        // Text height scales with tile height at 69/300 of it, e.g. a 600 px tile gives 138 px.
        newMessagesAmountPaint.setTextSize((int)(getHeight() * (69f / mockUpHeight)));
        newMessagesAmountPaint.getTextBounds(newMessagesAmountString, 0, newMessagesAmountString.length(), rect);
        final float numberTextWidth = newMessagesAmountPaint.measureText(newMessagesAmountString);
        final float numberTextHeight = rect.height();

        // Peculiarities of the chat bubble drawable -- its tail causes the "content" of the bubble -- the border --
        // to have an asymmetric center. Here we normalize it
        final int tailHeight = ScaleUtil.getScaledDimension(getHeight(), mockUpHeight, 26f);

        // Centred horizontally on the bubble, and vertically on the bubble minus its tail, with
        // half the text height added because drawText's y is the baseline.
        canvas.drawText(newMessagesAmountString,
                left + (width / 2) - (numberTextWidth / 2f), top + ((height - tailHeight) / 2) + (numberTextHeight / 2f), newMessagesAmountPaint);
    }

    @Override
    public BriratecMainActivity.FragmentType getFragmentType() {
        return BriratecMainActivity.FragmentType.CHAT_THREADS;
    }
}
