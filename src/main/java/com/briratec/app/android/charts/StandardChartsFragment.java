/*
 * Shows one scrollable chart of ActivityData entries, measured by the metric a ChartActivityType
 * selects, and reports values from it. Fragment arguments carry the user, the chart entries, the
 * best entry of the range and the type as an ordinal. onActivityCreated builds a ChartArrayAdapter
 * from these and wires it, with the listener, into the ChartHorizontalListView.
 * refreshChartWithType later switches the metric on the same adapter and list, and getMiddleValue
 * reads the metric of the entry at the list's middle position. setSelectedDataChangedListener has
 * to be called before onActivityCreated, because the listener is handed to the list only there.
 */
package com.briratec.app.android.charts;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.customviews.ChartHorizontalListView;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Motion;
import com.briratec.app.model.User;

public class StandardChartsFragment extends Fragment {

	public static final String BUNDLE_CHART_RANGE_BEST = "chartRangeBest";
	public static final String BUNDLE_CHART_DATA = "chartData";
	public static final String BUNDLE_CURRENT_TYPE = "currentType";

	private User me;
	private ChartArrayAdapter chartAdapter;

	private ChartHorizontalListView graphHorizontalListView;

	private ChartActivityType currentType;
	/**
	 * Passed to the list only in onActivityCreated, so a listener set after that point never
	 * reaches the list.
	 */
	private ChartFragment.SelectedDataChangedListener selectedDataChangedListener;
	/**
	 * Entry holding the best values of the charted range; getRelevantBest reads the divisor for
	 * the average line from it.
	 */
	private ActivityData chartRangeBest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.standard_chart_layout, container, false);
		// Kept for onActivityCreated and the public methods, which check it for null because they
		// may run before the view exists.
		graphHorizontalListView = (ChartHorizontalListView) view.findViewById(R.id.hlvCustomList);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		me = (User) getArguments().getSerializable("user");
		chartRangeBest = (ActivityData) getArguments().getSerializable(BUNDLE_CHART_RANGE_BEST);
		ActivityData[] chartData = (ActivityData[]) getArguments().getSerializable(BUNDLE_CHART_DATA);
		chartAdapter = new ChartArrayAdapter(getActivity(), chartData, chartRangeBest, me);
		// The argument is an ordinal into ChartActivityType.values(), so it must follow the enum's
		// order; an out-of-range number throws here.
		currentType = ChartActivityType.values()[getArguments().getInt(BUNDLE_CURRENT_TYPE)];

		if (getView() != null) {
			TextView label = (TextView) getView().findViewById(R.id.daily_title);
			graphHorizontalListView.setHeaderView(label);
		}

		// Type and listener are set before setAdapter, so the list already has them when it first
		// binds rows.
		chartAdapter.setMotionType(currentType);
		graphHorizontalListView.addListener(selectedDataChangedListener);
		graphHorizontalListView.setCurrentType(currentType);
		graphHorizontalListView.setAdapter(chartAdapter);
		graphHorizontalListView.scrollToEnd();

		/*
		 * Forces the chart to scroll all the way to the right again as soon as possible
		 */
		hackSnap();
	}

	private void hackSnap() {
		Handler handler = new Handler();
		// Posts to the calling thread's looper with a 1 ms delay, so the second scrollToEnd runs
		// on a later turn of the message loop, after the work already queued there.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				graphHorizontalListView.scrollToEnd();
			}
		}, 1L);
	}

	/**
	 * Updates the existing chart adapter and listview with a different type without new data.
	 * @param newType ChartActivityType to switch to
	 */
	public void refreshChartWithType(ChartActivityType newType) {
		currentType = newType;
		// Without a list only currentType is stored, and onActivityCreated later replaces it with
		// the type from the arguments.
		if (graphHorizontalListView != null) {

			graphHorizontalListView.setCurrentType(currentType);
			updateDisplayFromType(newType);

			// The daily average has to exist before getRelevantAverage, which dereferences this
			// whole chain without checks.
			if (me != null &&
					me.getMotionState() != null &&
					me.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE) != null) {

				double average = getRelevantAverage(newType);
				if (average > 0) {
					// The line sits at the average as a fraction of the range best. For example,
					// an average of 6000 steps against a best of 12000 gives 0.5. For MINUTE both
					// values are in seconds, so the ratio needs no conversion.
					graphHorizontalListView.setLineSuperScript((float) average / (float) getRelevantBest(newType));
				}
			}

			if (chartAdapter != null) {
				chartAdapter.setMotionType(newType);
				graphHorizontalListView.refreshViews();
			}
		}
	}

	private void updateDisplayFromType(ChartActivityType newType) {
	}

	public void updateHeaderView() {
		if (graphHorizontalListView != null) {
			graphHorizontalListView.updateHeaderView();
		}
	}

	public void setSelectedDataChangedListener(ChartFragment.SelectedDataChangedListener mSelectedDataChangedListener) {
		selectedDataChangedListener = mSelectedDataChangedListener;
	}

	public double getMiddleValue() {
		double value = -1.0;
		if (graphHorizontalListView != null) {
			int pos = graphHorizontalListView.getMiddlePosition();
			// A middle position outside the adapter's rows leaves the result at -1.0, the same
			// value returned when the list does not exist yet.
			if (pos >= 0 && pos < chartAdapter.getCount()) {
				ActivityData data = chartAdapter.getItem(graphHorizontalListView.getMiddlePosition());


				switch (currentType) {
					case STEP:
						value = data.getStepCount();
						break;
					case DISTANCE:
						value = data.getDistance();
						break;
					case CALORIES:
						value = data.getCalories();
						break;
					case MINUTE:
						// Activity is stored in seconds and reported in minutes; for example, 1530
						// seconds gives 25.5.
						value = data.getActivitySeconds() / 60.0;
						break;
					case SLEEP:
						value = data.getSleepMinutes();
						break;
					case STAIRS:
						value = data.getStairCount();
						break;
				}
			}
		}
		return value;
	}

	/**
	 * Requires that me, its motion state and its daily-average data are non-null, which
	 * refreshChartWithType checks. A type matching no case returns -1.0, and MINUTE is returned in
	 * seconds, unlike in getMiddleValue.
	 */
	private double getRelevantAverage(ChartActivityType type) {
		double value = -1.0;

		switch (type) {
			case STEP:
				value = me.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE).getStepCount();
				break;
			case DISTANCE:
				value = me.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE).getDistance();
				break;
			case CALORIES:
				value = me.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE).getCalories();
				break;
			case MINUTE:
				value = me.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE).getActivitySeconds();
				break;
			case SLEEP:
				value = me.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE).getSleepMinutes();
				break;
			case STAIRS:
				value = me.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE).getStairCount();
				break;
		}

		return value;
	}

	/**
	 * Returns -1.0 when there is no range best or no type.
	 */
	private double getRelevantBest(ChartActivityType type) {
		double value = -1.0;

		if (chartRangeBest != null && type != null) {
			switch (type) {
				case STEP:
					value = chartRangeBest.getStepCount();
					break;
				case DISTANCE:
					value = chartRangeBest.getDistance();
					break;
				case CALORIES:
					value = chartRangeBest.getCalories();
					break;
				case MINUTE:
					value = chartRangeBest.getActivitySeconds();
					break;
				case SLEEP:
					value = chartRangeBest.getSleepMinutes();
					break;
				case STAIRS:
					value = chartRangeBest.getStairCount();
					break;
			}
		}

		return value;
	}
}
