/*
 * Inflates a battery graphic layout into this frame and offers two changes to it.
 * setBatteryPercent splits a row between a filled view and an empty view by layout weight.
 * useBigBattery swaps in a larger battery image and enlarges the margins of the percentage area by
 * half. Both find children by id, so they rely on the layout that every constructor inflates
 * through build.
 */
package com.briratec.app.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briratec.app.android.R;

public class BatteryLayout extends FrameLayout {
	public BatteryLayout(Context context) {
		super(context);
		build(context);
	}
	
	public BatteryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		build(context);
	}
	
	public BatteryLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		build(context);
	}

	/**
	 * Every constructor calls this, so the inflated layout is the only child this frame adds
	 * itself.
	 */
	private void build(Context context) {
		this.addView(View.inflate(context, R.layout.battery_layout, null));
	}
	
	public void setBatteryPercent(int percentage) {
		View batteryPercent = findViewById(R.id.battery_percent);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) batteryPercent.getLayoutParams();
		// The two weights always sum to 100, so 30 gives the filled view 30 and the empty view 70,
		// splitting the row 30:70. Values outside 0 to 100 are not clamped.
		layoutParams.weight = percentage;
		batteryPercent.setLayoutParams(layoutParams);
		
		View notBatteryPercent = findViewById(R.id.not_battery_percent);
		layoutParams = (LinearLayout.LayoutParams) notBatteryPercent.getLayoutParams();
		layoutParams.weight = 100 - percentage;
		notBatteryPercent.setLayoutParams(layoutParams);
	}

	public void useBigBattery() {
		// change image
		ImageView batteryContainer = (ImageView) findViewById(R.id.battery_container);
		batteryContainer.setImageResource(R.drawable.battery_big);
		// change layout margins so the % fits
		View batteryPercent = findViewById(R.id.battery_percent_layout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) batteryPercent.getLayoutParams();
		// Each margin is multiplied by 1.5 and truncated, so a margin of 7 becomes 10.
		double scaleFactor = 1.5;
		layoutParams.leftMargin = (int) (layoutParams.leftMargin * scaleFactor);
		layoutParams.topMargin = (int) (layoutParams.topMargin * scaleFactor);
		layoutParams.rightMargin = (int) (layoutParams.rightMargin * scaleFactor);
		layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * scaleFactor);
	}
}
