/*
 * A half-width tile that inflates its content from a layout resource and, when tapped, opens the
 * phone dialer with the support number instead of launching a fragment. Its one child is measured
 * to exactly the padded content area and placed at the padding offset.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.briratec.app.android.R;
import com.briratec.app.android.fragments.TilesFragment;

/**
 * The customer support tile, visible on the Tiles screen.
 */
public class CustomerSupportTile extends Tile {

    public CustomerSupportTile(Context context) { // No attrs, as this isn't part of the layout inflation
        super(context, null, Tile.Size.HALF_WIDTH);
        // With a null root the inflated view is not attached during inflation; it is added as the
        // only child by addView.
        final View view = inflate(context, R.layout.customer_support_tile, null);
        addView(view);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The inflated layout is the tile's only child, so index 0 is it.
        final View view = getChildAt(0);
        view.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + getMeasuredWidth(), getPaddingTop() + getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childViewWidthMeasure = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        // EXACTLY forces the child to fill the area inside the padding, whatever its own layout
        // params ask for.
        final int childViewHeightMeasure = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        final View view = getChildAt(0);
        view.measure(childViewWidthMeasure, childViewHeightMeasure);
    }

    @Override
    public void onClick(TilesFragment.FragmentLauncher fragmentLauncher) {
        // Instead of launching a fragment, just launch the phone application
        String phone = getResources().getString(R.string.support_phone_number);
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The tel: scheme is what lets the dialer read the number from the intent data.
        intent.setData(Uri.parse("tel:" + phone));
        getContext().startActivity(intent);
    }
}
