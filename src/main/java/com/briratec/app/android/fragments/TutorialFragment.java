/*
 * Builds a swipeable tutorial from parallel resource arrays, with one page per index up to a count
 * that depends on the device type. onActivityCreated reads the arrays, fills a
 * TutorialPagerAdapter with one entry per page, attaches it to the pager and shows the first page.
 * The adapter inflates a page's view when the pager asks for it and removes it when the pager
 * discards it. The last page shows a button that records that the tutorial was seen and switches
 * to the default home fragment.
 */
package com.briratec.app.android.fragments;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.customviews.BriratecPager;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class TutorialFragment extends Fragment {
    public static final String FRAGMENT_TAG = "fragment_TUTORIAL";

    private BriratecPager briratecPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created in code with no attribute set and sized to fill its parent, so no layout file is
        // needed.
        briratecPager = new BriratecPager(getActivity(), null);
        briratecPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return briratecPager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Two circle drawables handed to the pager for its page indicator.
        briratecPager.setCircleId(R.drawable.small_green_circle, R.drawable.small_green_transparent_circle);
        TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter();

        Resources resources = getResources();
        String[] headers = resources.getStringArray(R.array.tutorial_headers);
        TypedArray drawables = resources.obtainTypedArray(R.array.tutorial_drawables);
        String[] titles = resources.getStringArray(R.array.tutorial_titles);
        String[] descriptions = resources.getStringArray(R.array.tutorial_descriptions);
        String[] contentDescriptions = resources.getStringArray(R.array.tutorial_content_descriptions);
        TypedArray padFromBottom = resources.obtainTypedArray(R.array.tutorial_padBottom);
        // Each string array must hold at least length items, or the loop below throws
        // ArrayIndexOutOfBoundsException.
        int length;
        switch (EnabledFeaturesUtil.getDeviceType()){
            case SH05_YF:
                length = resources.getInteger(R.integer.tutorial_screen_count_with_sh05);
                break;
            default:
                length = resources.getInteger(R.integer.tutorial_screen_count);
        }

        for(int i = 0; i < length; i++) {
            tutorialPagerAdapter.addEntry(headers[i], drawables.getDrawable(i), titles[i],
                                          descriptions[i], contentDescriptions[i],
                                          padFromBottom.getBoolean(i, true), (i == length - 1));
        }
        // Recycled after the loop, which is the only reader of both typed arrays; the Drawables
        // already taken stay in the entries.
        drawables.recycle();
        padFromBottom.recycle();

        briratecPager.setPagerAdapter(tutorialPagerAdapter);
        // Always starts on the first page.
        briratecPager.setCurrentItem(0);
    }

    class TutorialPagerAdapter extends PagerAdapter {
        /**
         * List order is page order; getCount and instantiateItem both index into it.
         */
        private final ArrayList<Entry> entries = new ArrayList<>();

        private class Entry {
            final String header;
            final Drawable drawable;
            final String title;
            final String description;
            final String contDesc;
            final boolean padFromBottom;
            final boolean lastPanel;

            public Entry(String header, Drawable drawable, String title, String description, String contDesc, boolean padFromBottom, boolean lastPanel) {
                this.header = header;
                this.drawable = drawable;
                this.title = title;
                this.description = description;
                this.contDesc = contDesc;
                this.padFromBottom = padFromBottom;
                this.lastPanel = lastPanel;
            }
        }

        public void addEntry(String header, Drawable drawable, String title, String description, String contDesc, boolean padFromBottom, boolean lastPanel) {
            entries.add(new Entry(header, drawable, title, description, contDesc, padFromBottom, lastPanel));
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page View itself as its key, so a plain identity check
            // matches a view to its key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Entry entry = entries.get(position);
            // Inflated with attachToRoot false and added to the container explicitly below;
            // destroyItem removes it again.
            View returnView = LayoutInflater.from(getActivity()).inflate(R.layout.tutorial_entry_layout, container, false);
            TextView headerTV = (TextView) returnView.findViewById(R.id.header);
            headerTV.setText(entry.header);
            ImageView imageView = (ImageView)returnView.findViewById(R.id.image);
            imageView.setImageDrawable(entry.drawable);
            imageView.setContentDescription(entry.contDesc);
            TextView titleTV = (TextView) returnView.findViewById(R.id.title);
            titleTV.setText(entry.title);
            TextView descTV = (TextView) returnView.findViewById(R.id.desc);
            descTV.setText(entry.description);

            if(entry.padFromBottom) {
                // 20 dp converted to pixels for this screen, e.g. 40 px at a density of 2.0; the
                // cast below expects the image's layout params to be FrameLayout params.
                int pixelsFromBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                ((FrameLayout.LayoutParams)imageView.getLayoutParams()).setMargins(0, 0, 0, pixelsFromBottom);
            }

            if(entry.lastPanel) {
                View letsDoThisTV = returnView.findViewById(R.id.lets_do_this);
                // Made visible only on the last page; on other pages it keeps the visibility from
                // the layout.
                letsDoThisTV.setVisibility(View.VISIBLE);
                letsDoThisTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Recorded before the switch, so the flag is already saved when the new
                        // fragment appears.
                        SharedPreferencesUtil.setHasSeenTutorial(getActivity());

                        BriratecMainActivity sma = ((BriratecMainActivity)getActivity());
                        Bundle bundle = new Bundle();
                        // The activity's fragment switch receives this flag with the default home
                        // type.
                        bundle.putBoolean("bundle_clear_stack", true);
                        sma.switchToFragment(BriratecMainActivity.FragmentType.getDefaultHomeType(), bundle);
                    }
                });
            }

            container.addView(returnView);
            return returnView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView done in instantiateItem for the same page.
            container.removeView((View) object);
        }
    }
}
