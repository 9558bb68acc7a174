/*
 * Draws a one-unit heart-rate tile directly on the canvas: a gradient band with a header, a heart
 * icon, the rate with its unit, and a last-updated line at the bottom. The rate and update time
 * start from the "user" shared preferences. updateHeartRateData replaces them and redraws the
 * tile. getFragmentType and getBundle name the chart fragment and a heart-rate chart bundle for
 * this tile.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.charts.ChartActivityType;
import com.briratec.app.android.charts.ChartFragment;
import com.briratec.app.android.customviews.TypefaceTextView;
import com.briratec.app.util.DateUtil;
import com.briratec.app.util.SharedPreferencesUtil;

import java.util.Date;

public class HeartrateTile extends Tile {

	private static final String TAG = "HeartrateTile";

    /**
     * Measured in place of the drawn text when no rate is known.
     */
    private static final String defaultTextSizeString = "0";
	
	private final GradientDrawable topSquareDrawable;
	private final Drawable iconDrawable;
	
	private final Paint headerTextPaint;
	private final Paint heartrateTextPaint;
	private final Paint unitTextPaint;
	private final Paint lastUpdatedTextPaint;
	
	private final Rect measureRect = new Rect();
	
	private final String headerString;
	/**
	 * "--" when the rate is zero, otherwise the number.
	 */
	private String heartRateString;
	private final String unitTextString;
	private final String lastUpdatedString;
	private String updateTimeString;
	/**
	 * Zero stands for no reading.
	 */
	private int heartRate;

	private long lastUpdated;

    private static final long ONE_HOUR = 60 * 60 * 1000;

	public HeartrateTile(Context context, AttributeSet attrs) {
		// Size 1: the tile takes one grid unit.
		super(context, attrs, 1);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		topSquareDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int [] {this.getResources().getColor(R.color.heartrate_start), this.getResources().getColor(R.color.heartrate_end)});
		
		iconDrawable = this.getResources().getDrawable(R.drawable.icon_tile_heart);
		
		Typeface typeface = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS_SEMI_BOLD.getName());
		
		headerTextPaint = new Paint();
		// 16dp converted to pixels
		headerTextPaint.setTextSize(dm.density * 16.0f);
		headerTextPaint.setColor(this.getResources().getColor(R.color.white));
		headerTextPaint.setTypeface(typeface);
		headerTextPaint.setAntiAlias(true);
		
		heartrateTextPaint = new Paint();
		
		typeface = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS_EXTRA_BOLD.getName());
		// 33dp converted to pixels
		heartrateTextPaint.setTextSize(dm.density * 33.0f);
		heartrateTextPaint.setColor(this.getResources().getColor(R.color.mine_shaft));
		heartrateTextPaint.setTypeface(typeface);
		heartrateTextPaint.setAntiAlias(true);
		
		unitTextPaint = new Paint();
		
		typeface = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS_BOLD.getName());
		// 12dp converted to pixels
		unitTextPaint.setTextSize(dm.density * 12.0f);
		unitTextPaint.setColor(this.getResources().getColor(R.color.yet_another_shade_of_gray));
		unitTextPaint.setTypeface(typeface);
		unitTextPaint.setAntiAlias(true);
		
		lastUpdatedTextPaint = new Paint();
		// 13dp converted to pixels
		lastUpdatedTextPaint.setTextSize(dm.density * 13.0f);
		lastUpdatedTextPaint.setColor(this.getResources().getColor(R.color.heartrate_text));
		// The last-updated text reuses the bold typeface set for the unit text.
		lastUpdatedTextPaint.setTypeface(typeface);
		lastUpdatedTextPaint.setAntiAlias(true);
		
		headerString = this.getResources().getString(R.string.heartrate_tile_header);

		// Both the rate and the update time come from the "user" preferences, and a stored rate of
		// zero shows "--".
		this.heartRate = SharedPreferencesUtil.getMedianHeartRateValue(getContext().getSharedPreferences("user", Context.MODE_PRIVATE));
        this.heartRateString = this.heartRate == 0 ? "--" : String.format("%d", this.heartRate);

		long timeInMillis = SharedPreferencesUtil.getHeartRateLastUpdated(getContext().getSharedPreferences("user", Context.MODE_PRIVATE));
		updateTimeString = DateUtil.getHeartrateLastUpdatedString(new Date(timeInMillis), getContext());
		
		unitTextString = this.getResources().getString(R.string.heartrate_tile_bpm);
		lastUpdatedString = this.getResources().getString(R.string.heartrate_tile_last_updated_colon);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The band spans the padded width and starts at the top padding, with a height of 13.2% of
		// the tile.
		topSquareDrawable.setBounds(this.getPaddingLeft(), this.getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getPaddingTop() + this.getTopSquareHeight());
		topSquareDrawable.draw(canvas);

        // 1/4 of the width
        int width = this.getWidth() / 4;
        // The width keeps the icon's aspect ratio while the height stays a quarter of the tile
        // width: a 508 px tile with a 100 × 80 icon gives 127 × 100 / 80 = 158 wide by 127 high.
        width = width * iconDrawable.getIntrinsicWidth() / iconDrawable.getIntrinsicHeight();
        int height = this.getWidth() / 4;

        int left = this.getWidth() / 2 - width / 2;
        // The icon sits one padding below the band.
        int top = this.getPaddingTop() + this.getTopSquareHeight() + this.getPaddingTop();
        iconDrawable.setBounds(left, top, left + width, top + height);
        iconDrawable.draw(canvas);

		// Only the first four characters set the height used to centre the header vertically in
		// the band.
		headerTextPaint.getTextBounds(headerString, 0, 4, measureRect);
		
		int x = this.getWidth() / 2 - (int) headerTextPaint.measureText(headerString) / 2;
		int y = this.getPaddingTop() + this.getTopSquareHeight() / 2 + measureRect.height() / 2;

        // Shrink the header until it fits inside the top square
        while (x < topSquareDrawable.getBounds().left) {
            // headerTextPaint keeps the reduced size, so shrinking happens on the first draw and
            // later draws start from the smaller size.
            headerTextPaint.setTextSize(headerTextPaint.getTextSize() - 1);
            x = this.getWidth() / 2 - (int) headerTextPaint.measureText(headerString) / 2;
        }

		canvas.drawText(headerString, x, y, headerTextPaint);

        if (heartRate == 0) {
            heartrateTextPaint.getTextBounds(defaultTextSizeString, 0, defaultTextSizeString.length(), measureRect);
            x = this.getWidth() / 2 - (int) heartrateTextPaint.measureText(defaultTextSizeString) / 2;
        } else {
            heartrateTextPaint.getTextBounds(heartRateString, 0, heartRateString.length(), measureRect);
            x = this.getWidth() / 2 - (int) heartrateTextPaint.measureText(heartRateString) / 2;
        }

		// The rate's baseline sits one text height plus one padding below the icon.
		y = iconDrawable.getBounds().bottom + measureRect.height() + this.getPaddingTop();
		canvas.drawText(heartRateString, x, y, heartrateTextPaint);
		
		unitTextPaint.getTextBounds(unitTextString, 0, unitTextString.length(), measureRect);
		x = this.getWidth() / 2 - (int) unitTextPaint.measureText(unitTextString) / 2;
		// The unit line follows with the same spacing below the rate.
		y += measureRect.height() + this.getPaddingTop();
		canvas.drawText(unitTextString, x, y, unitTextPaint);
		
		lastUpdatedTextPaint.getTextBounds(updateTimeString, 0, updateTimeString.length(), measureRect);
		x = this.getWidth() / 2 - (int) lastUpdatedTextPaint.measureText(updateTimeString) / 2;
		// The update time is anchored two paddings above the bottom, and its label is drawn one
		// text height above it.
		y = this.getHeight() - this.getPaddingTop() * 2;
		canvas.drawText(updateTimeString, x, y, lastUpdatedTextPaint);
		
		x = this.getWidth() / 2 - (int) lastUpdatedTextPaint.measureText(lastUpdatedString) / 2;
		y -= measureRect.height();
		canvas.drawText(lastUpdatedString, x, y, lastUpdatedTextPaint);
	}
	
	private int getTopSquareHeight() {
		// Example: a 508 px tall tile gives a band of (int) 67.056 = 67 px.
		return (int) (this.getMeasuredHeight() * 0.132);
	}

    @Override
    public BriratecMainActivity.FragmentType getFragmentType() {
        return BriratecMainActivity.FragmentType.CHART;
    }

    @Override
    public Bundle getBundle() {
        return ChartFragment.getBundleForChart(ChartActivityType.HEART_RATE);
    }

    /**
     * Replaces the in-memory rate and update time and schedules a redraw with invalidate; a zero
     * rate again shows "--".
     */
    public void updateHeartRateData(long updateTime, int heartRateValue) {
        this.heartRate = heartRateValue;
        this.heartRateString = this.heartRate == 0 ? "--" : String.format("%d", heartRateValue);
        updateTimeString = DateUtil.getHeartrateLastUpdatedString(new Date(updateTime), getContext());

        invalidate();
    }
}
