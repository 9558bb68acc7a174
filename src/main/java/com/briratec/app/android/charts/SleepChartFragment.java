/*
 * Shows one ViewPager page per night of sleep, drawing each night's log as a horizontal bar chart.
 * In that chart, width follows minutes and height and colour follow sleep type, with start and end
 * time labels and a marker at the next noon or midnight. The header shows the selected entry's
 * date, and getActivityProgress reports its total minutes. setSleepEntries must run before
 * onActivityCreated, because init hands the adapter to the pager and reads its count. The
 * selected-data listener must be set before any page change, since onPageSelected calls it
 * directly.
 */
package com.briratec.app.android.charts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepChartFragment extends Fragment {

    public static final String TAG = "fragment_CHART_SLEEP";

    /**
     * One night's record: the date for the header, a log of objects with "minutes" and "type", the
     * start time in epoch milliseconds, and the total minutes that scale both the end time and bar
     * widths.
     */
    static class Entry {
        private final Date date;
        private final JSONArray log;
        private final long startTime;
        private final int totalMinutes;

        public Entry(Date date, JSONArray log, long startTime, int totalMinutes) {
            this.date = date;
            this.log = log;
            this.startTime = startTime;
            this.totalMinutes = totalMinutes;
        }

        Date getDate() {
            return date;
        }

        int getTotalMinutes() {
            return totalMinutes;
        }

    }


    /**
     * A constant's ordinal is the log "type" value, so 0 is asleep, 1 restless and 2 awake.
     * Reordering the constants changes that mapping. heightWeight is the fraction of page height
     * the bar fills.
     */
    private enum SleepType {
        ASLEEP(R.color.asleep, 0.33f),
        RESTLESS(R.color.restless, 0.67f),
        AWAKE(R.color.awake, 1f);

        final int colorId;
        final float heightWeight;

        SleepType(int colorId, float heightWeight) {
            this.colorId = colorId;
            this.heightWeight = heightWeight;
        }

        public int getColorId() {
            return colorId;
        }

        public float getHeightWeight() {
            return heightWeight;
        }
    }

    private ChartFragment.SelectedDataChangedListener selectedDataChangedListener;
    private SleepPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private SimpleDateFormat mHeaderDateFormat;
    private TextView mHeaderView;
    /**
     * JSON dates are parsed with an English locale so they read the same on any device. Displayed
     * times use the device locale.
     */
    private final SimpleDateFormat mJsonDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is not attached here; the fragment host adds it to the container.
        View view = inflater.inflate(R.layout.sleep_chart_layout, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getView() != null) {
            mHeaderView = (TextView) getView().findViewById(R.id.daily_title);
            mHeaderDateFormat = DateUtil.getDayWithMonthFormatter();
            init();
        }
    }

    private void init() {
        // mPagerAdapter must already be non-null, which only setSleepEntries arranges.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The bounds check keeps a stale position from reading past the adapter's entries.
                if(mPagerAdapter.getCount() > position) {
                    setHeaderDate(mPagerAdapter.getDate(position));
                    selectedDataChangedListener.onSelectedDataChanged();
                }
            }
        });
        // The pager opens on the last entry. With no entries it stays at 0 and the header is never
        // set.
        if (mPagerAdapter.getCount() > 0) {
            mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
        }
    }

    public void setSelectedDataChangedListener(ChartFragment.SelectedDataChangedListener selectedDataChangedListener) {
        this.selectedDataChangedListener = selectedDataChangedListener;
    }

    /**
     * The pager only picks up this adapter in init, so calling this after onActivityCreated leaves
     * the pager showing the earlier adapter.
     */
    public void setSleepEntries(List<Entry> sleepEntries) {
        mPagerAdapter = new SleepPagerAdapter(sleepEntries);
    }

    public void updateHeader() {
        if (mViewPager.getCurrentItem() < mPagerAdapter.getCount()) {
            setHeaderDate(mPagerAdapter.getDate(mViewPager.getCurrentItem()));
        }
    }

    /**
     * Returns 0 until the pager and adapter both exist and the current page is in range.
     */
    public int getActivityProgress() {
        return (mViewPager != null && mPagerAdapter != null && mViewPager.getCurrentItem() < mPagerAdapter.getCount()) ? mPagerAdapter.getValue(mViewPager.getCurrentItem()) : 0;
    }

    /**
     * On a parse failure, the error is logged and the header keeps its previous text.
     */
    private void setHeaderDate(String date) {
        try{
            Date convertedDate = mJsonDateFormat.parse(date);
            mHeaderView.setText(mHeaderDateFormat.format(convertedDate));
        } catch (ParseException exception) {
            Log.e(TAG, exception.getMessage(), exception);
        }
    }

    private void setHeaderDate(Date date) {
        mHeaderView.setText(mHeaderDateFormat.format(date));
    }

    class SleepPagerAdapter extends PagerAdapter {
        /**
         * The entries are copied into the adapter's own list, so later changes to the caller's
         * list do not reach the pager.
         */
        final ArrayList<Entry> entries = new ArrayList<>();

        public SleepPagerAdapter(List<Entry> entries){
            this.entries.clear();
            this.entries.addAll(entries);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // If the log holds malformed JSON, the exception is logged and the partly built page
            // is still added.
            View view = View.inflate(getActivity(),
                                     R.layout.sleep_page, null);
            try {
                Entry entry = entries.get(position);
                buildGraph(view, entry);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            container.addView(view);
            return view;
        }

        private void buildGraph(View view, Entry entry) throws JSONException {
            LinearLayout horizontalLayout = (LinearLayout)view.findViewById(R.id.chart_container);
            int totalMinutes = entry.totalMinutes;
            long startTime = entry.startTime;
            // The end time is the start plus the total duration; for example, 480 minutes puts the
            // end label eight hours after the start.
            long endTime = startTime + TimeUnit.MINUTES.toMillis(totalMinutes);

            setTime((TextView)view.findViewById(R.id.moon_time), startTime);
            setTime((TextView)view.findViewById(R.id.sun_time), endTime);

            JSONArray logs = entry.log;

            JSONObject log = null;
            for (int i = 0; i < logs.length(); i++) {
                log = logs.getJSONObject(i);
                // A segment's width share is its minutes over the night's total; for example, 120
                // of 480 minutes gives a weight of 0.25.
                float weight = log.getInt("minutes") / (float)totalMinutes;

                int sleepTypeIndex = log.getInt("type");
                // Segments whose type has no matching SleepType draw no bar.
                if(sleepTypeIndex >= 0 && sleepTypeIndex < SleepType.values().length) {
                    SleepType sleepType = SleepType.values()[sleepTypeIndex];
                    View bar = buildBar(weight, sleepType);
                    horizontalLayout.addView(bar);
                }


            }

            setNoonOrMidnightTime(view, startTime, endTime);

        }

        private LinearLayout buildBar(float weight, SleepType type){
            // Zero width with a weight makes the bar's width come entirely from its weight share.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(layoutParams);

            linearLayout.setOrientation((LinearLayout.VERTICAL));

            View filler = new View(getActivity());
            // The filler takes the height the bar leaves free above it; for RESTLESS that is 0.33
            // above a 0.67 bar.
            filler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1 - type.getHeightWeight()));
            linearLayout.addView(filler);

            View bar = new View(getActivity());
            bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, type.getHeightWeight()));
            bar.setBackgroundResource(type.getColorId());
            linearLayout.addView(bar);

            return linearLayout;

        }

        private void setTime(TextView timeView, long milliseconds){
            Date date = new Date(milliseconds);

            timeView.setText(mTimeFormat.format(date));
        }

        private void setNoonOrMidnightTime(View view, long startTime, long endTime){
            TextView midnightView = (TextView)view.findViewById(R.id.midnight_view);

            Date startDate = new Date(startTime);
            Date midnight = getNoonOrMidnightDate(startDate);
            midnightView.setText(mTimeFormat.format(midnight));

            // These weights place the marker proportionally; for example, sleep from 10 PM to 6 AM
            // with a midnight marker gives 2 of 8 hours left (0.25) and 6 of 8 right (0.75).
            long startTimeDifference = midnight.getTime() - startTime;
            long endTimeDifference = endTime - midnight.getTime();
            long totalTime = endTime - startTime;
            float leftWeight = (float)startTimeDifference / totalTime;
            float rightWeight = (float)endTimeDifference / totalTime;

            view.findViewById(R.id.left_filler).setLayoutParams(new LinearLayout.LayoutParams(0, 1, leftWeight));
            view.findViewById(R.id.right_filler).setLayoutParams(new LinearLayout.LayoutParams(0, 1, rightWeight));
        }

        /**
         * An AM start maps to 12:00 PM the same day, and a PM start maps to 12:00 AM the next day,
         * because HOUR 0 with PM means noon. For example, 11:30 PM gives the following midnight
         * and 2:15 AM gives noon. The lenient Calendar rolls a year-end day into the next year.
         * Seconds and milliseconds keep the input's values.
         */
        private Date getNoonOrMidnightDate(Date date){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int ampm = calendar.get(Calendar.AM_PM);
            if(ampm == Calendar.AM){
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.AM_PM, Calendar.PM);
            } else {
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.AM_PM, Calendar.AM);
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
            }

            calendar.set(Calendar.MINUTE, 0);
            return calendar.getTime();
        }

        public Date getDate(int position) {
            return this.entries.get(position).date;
        }

        public int getValue(int i) {
            return this.entries.get(i).totalMinutes;
        }

        /**
         * Returns the entry's own JSON array, not a copy.
         */
        public JSONArray getLog(int i){
            return this.entries.get(i).log;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }

}
