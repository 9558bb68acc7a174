/*
 * Lays out a fixed icon and a right-aligned label over a tile background, with the icon in the
 * top-right corner and the label just below it. Both children are built in the constructor and
 * measured without size limits. onLayout then places them by hand from their measured sizes.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briratec.app.android.R;
import com.briratec.app.android.customviews.TypefaceTextView;

/** This is the tile that appears in the recessed area for a user who hasn't 
 * linked their user account with Walgreens. 
 **/

public class WalgreensUnsyncedTile extends ViewGroup{

	private final ImageView iconView;
	private final TypefaceTextView textView;
	
	private final int cornerMargins;


	public WalgreensUnsyncedTile(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Three density-independent pixels converted to pixels and truncated; at density 2.0 this
		// gives 6.
		cornerMargins = (int) (3 * getResources().getDisplayMetrics().density);

		iconView = new ImageView(context);
		iconView.setImageResource(R.drawable.icon_tile_walgreens);
		addView(iconView);

		textView = new TypefaceTextView(context);
		textView.setTypefaceFromName(TypefaceTextView.Font.OPEN_SANS_SEMI_BOLD.getName());
		textView.setText(R.string.balance_reward_points);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setGravity(Gravity.END);
		addView(textView);

		setBackgroundResource(R.drawable.bkgd_tile_walgreens);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// UNSPECIFIED mode lets each child report its natural size, which onLayout uses directly.
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
		final int childHeightSpec= MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED);

		iconView.measure(childWidthSpec, childHeightSpec);
		textView.measure(childWidthSpec, childHeightSpec);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Position icon in the top right with corner margins
		final int iconTop = getPaddingTop() + cornerMargins;
		// Example: a measured width of 300, right padding of 0 and cornerMargins of 6 give
		// iconRight 294, so a 48-pixel-wide icon starts at 246.
		final int iconRight = getMeasuredWidth() - getPaddingRight() - cornerMargins;
		final int iconBottom = iconTop + iconView.getMeasuredHeight();
		final int iconLeft = iconRight - iconView.getMeasuredWidth();
		iconView.layout(iconLeft, iconTop, iconRight, iconBottom);

		// Position text below the icon with corner margins 
		final int margin = (int) (5 * getResources().getDisplayMetrics().density);
		final int textTop = iconBottom + margin;
		final int textRight = getMeasuredWidth() - getPaddingRight() - cornerMargins;
		// The text shares the icon's right edge, so both line up against the same margin.
		final int textLeft = textRight - textView.getMeasuredWidth();
		textView.layout(textLeft, textTop, textRight, textTop + getMeasuredHeight());
	}

}
