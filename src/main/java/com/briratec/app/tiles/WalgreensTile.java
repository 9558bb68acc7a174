/*
 * Shows one of two prebuilt child tiles inside a half-width tile and swaps between them by
 * category: UNSYNCED shows the unsynced tile and SYNCED shows the points tile. Both children are
 * created once and kept, so points set through setPoints survive a switch. The category also
 * decides the fragment type and bundle the tile reports. changeCatagory must therefore run before
 * getFragmentType or getBundle, because both switch on the category and would throw
 * NullPointerException while it is null.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.fragments.AppGalleryFragment;
import com.briratec.app.model.ActivityData;

public class WalgreensTile extends Tile{

	/**
	 * Stays null until the first changeCatagory call.
	 */
	private Category currentCategory;

	private final WalgreensPointsTile pointsTile;
	private final WalgreensUnsyncedTile unsyncedTile;


	/** The different types of catagories for the Walgreens Tile **/
	public enum Category{
		UNSYNCED,
		SYNCED
	}

	public WalgreensTile(Context context, AttributeSet attrs) {
		super(context, attrs, Size.HALF_WIDTH);

		pointsTile = new WalgreensPointsTile(context, attrs);
		unsyncedTile = new WalgreensUnsyncedTile(context, attrs);
		setBackgroundResource(android.R.color.transparent);

	}

	public void setPoints(ActivityData activityData){
		// Forwards to the points tile even while the unsynced tile is on screen, so the data is
		// ready once the category becomes SYNCED.
		pointsTile.setPoints(activityData);
	}

	public void changeCatagory(Category newCategory){
		// Passing the current category again does nothing, so the child is not removed and
		// re-added on every refresh.
		if(currentCategory == null || newCategory.ordinal() != currentCategory.ordinal()){

			currentCategory = newCategory;
			removeAllViews();

			switch(newCategory){
			case UNSYNCED:
				addView(unsyncedTile);
				break;
			case SYNCED:
				addView(pointsTile);
				break;
			}

			requestLayout();
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(getChildCount()>0){
			final ViewGroup child = (ViewGroup) getChildAt(0);
			// The padding is handed to the child and cleared here, so it insets the child's
			// content instead of shrinking the area the child fills.
			child.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
			setPadding(0, 0, 0, 0);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(getChildCount()>0){
			final View childView = getChildAt(0);
			// The child is placed at the origin and sized to this tile's full measured size.
			childView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	public BriratecMainActivity.FragmentType getFragmentType() {

		BriratecMainActivity.FragmentType fType = BriratecMainActivity.FragmentType.WALGREENS;
		switch(currentCategory){
		case UNSYNCED:
			fType = BriratecMainActivity.FragmentType.APP_LINK;
			break;
		}

		return fType;
	}

	/**
	 * Gives a bundle only for UNSYNCED and null otherwise. It casts the context to
	 * BriratecMainActivity, so the tile has to live in that activity.
	 */
	@Override
	public Bundle getBundle() {
		Bundle bundle = null;
		switch(currentCategory){
		case UNSYNCED:
			bundle = AppGalleryFragment.getBundleForWalgreens(getContext(), 
					((BriratecMainActivity)getContext()).getCurrentUser());
			break;
		}

		return bundle;
	}




}
