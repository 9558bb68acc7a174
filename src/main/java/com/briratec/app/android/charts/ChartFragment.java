/*
 * Shows a swipeable header of activity-type pages, each with a ring and a value, over one of two
 * child chart fragments: a standard chart and a sleep chart. onActivityCreated reads the user and
 * the starting type from the arguments, builds the calendar popup menu, shows a progress dialog
 * and starts loading. When the activity's current user has hasPebbleId(), sleep data is fetched
 * first and its daily totals are fed into the chart-data request; otherwise chart data is fetched
 * directly. Once chart data parses, initFragments adds the children, builds the pager and picks
 * the visible child. The menu's selected option (DAY or WEEK) is the shared state that decides
 * which child is shown and which one supplies the pager value and header.
 */
package com.briratec.app.android.charts;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.rest.BriratecRestService;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.customviews.ChartPopupMenu;
import com.briratec.app.android.customviews.ChartPopupMenu.Option;
import com.briratec.app.android.customviews.RingCounterView;
import com.briratec.app.android.customviews.BriratecPager;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.dialogs.BriratecProgressDialog;
import com.briratec.app.android.fragments.UpdatableFragment;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.api.APIResponseParser;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.User;
import com.briratec.app.util.DateUtil;
import com.briratec.app.util.PeripheralUtil;
import com.briratec.app.util.WeightsAndMeasuresUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to pager page changes through BriratecPagerListener, and to its children through
 * SelectedDataChangedListener.
 */
public class ChartFragment extends Fragment implements UpdatableFragment, BriratecPager.BriratecPagerListener {

    /**
     * Also used as the log tag for every Log call in this class.
     */
    public static final String FRAGMENT_TAG = "fragment_CHART";

    /**
     * Parameter key used to identify current chart category
     */
    private static final String INTENT_TYPE = "chart_type";

    /**
     * Fragments holding the charts
     */
    private StandardChartsFragment standardChartsFragment;

    /**
     * Stays null unless sleep entries were loaded, so each use outside changeFragment and
     * switchToFragment checks for null.
     */
    private SleepChartFragment sleepChartFragment;

    /**
     * Created only in initPagerAdapter, after chart data has arrived; until then the null checks
     * on the child fragments keep updateChartPager from reaching it.
     */
    private ChartPagerAdapter chartPagerAdapter;

    /**
     * Intent arguments reference
     */
    private Bundle arguments;

    /**
     * Reference to the current logged in user, taken from the fragment arguments
     */
    private User me;

    /**
     * Array that will hold all the chart data needed to render each chart
     */
    private ActivityData[] chartData;

    /**
     * Chart Range Best
     */
    private ActivityData chartRangeBest;

    /**
     * Current type of chart that is being viewed
     */
    private ChartActivityType currentType;

    /**
     * {@link com.briratec.app.android.dialogs.BriratecProgressDialog} reference to show and hide progress dialog when charts are loading
     */
    private BriratecProgressDialog dialog;

    /**
     * {@link com.briratec.app.android.dialogs.BriratecInfoDialog} reference used for error messages when chart data could not be loaded
     */
    private BriratecInfoDialog errorDialog;

    /**
     * Built in setUpMenu; its selected option picks the visible child and the source of pager and
     * header data.
     */
    private ChartPopupMenu menu;

    /**
     * Number formatter that helps to give consistent formatting to ring counter view numbers
     */
    private final NumberFormat formatter = new DecimalFormat("###,###.#");

    /**
     * Used only for distance values, e.g. 3.456 is shown as "3.46".
     */
    private final NumberFormat twoDecimalFormater = new DecimalFormat("###,###.##");

    /**
     * Used to handle click events of the different options in the Popup menu
     */
    private final ChartPopupMenu.OptionClickListener mOptionClickListener = new ChartPopupMenu.OptionClickListener() {
        @Override
        public void onOptionClicked() {
            changeFragment();
        }
    };

    /**
     * A {@link com.briratec.app.android.charts.ChartFragment.SelectedDataChangedListener} used by the child fragments to notify this {@link com.briratec.app.android.charts.ChartFragment}
     * that the header and pager has to be updated.
     */
    private final SelectedDataChangedListener mDataChangedListener = new SelectedDataChangedListener() {
        @Override
        public void onSelectedDataChanged() {
            // Child fragments call this when their selection changes, so the page value and ring
            // follow the selected data.
            updateChartPager();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that setNewArguments can merge later arguments into the same bundle before
        // onActivityCreated reads it.
        arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chart_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //get reference to logged in user
        me = (User) arguments.getSerializable("user");

        setUpMenu();

        // The stored value is an ordinal of ChartActivityType, written by getBundleForChart; a
        // missing key defaults to STEP, and the value must index a valid constant or values()
        // throws.
        int chartType = arguments.getInt(INTENT_TYPE, ChartActivityType.STEP.ordinal());


        currentType = ChartActivityType.values()[chartType];
        // a type the pager gives no page (heart rate, the journal's types) opens on the first page
        if (!hasPage(currentType)) {
            currentType = ChartActivityType.STEP;
        }

        // Runs before any data arrives; both children are still null here, so the pager and header
        // calls skip their work.
        updateDisplay();

        // Dismissed in initFragments on success or in showErrorDialog on failure, and cancelled in
        // onPause.
        dialog = new BriratecProgressDialog(getActivity());
        dialog.setMessage(R.string.loading_charts);
        dialog.show();

        //load chart data
        loadData();

    }

    @Override
    public void setNewArguments(Bundle arguments) {
        // Merging keeps keys of the existing bundle that the new one does not set, while keys in
        // the new bundle overwrite old ones; a null argument changes nothing.
        if (this.arguments != null && arguments != null) {
            this.arguments.putAll(arguments);
        } else if (arguments != null) {
            this.arguments = arguments;
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Each adapter position maps to the chart type its page was built for in initPagerAdapter.
        ChartActivityType type = chartPagerAdapter.getEntry(position).activityType;
        refreshChartWithType(type);
    }

    private void setUpMenu() {
        //set up popup menu
        final View calendarMenu = getActivity().findViewById(BriratecMainActivity.RightButton.CALENDAR.getViewId());
        // DAY and WEEK share one listener, so choosing either one reruns changeFragment, which
        // reads the selected option.
        menu = new ChartPopupMenu(getActivity());
        menu.setOnOptionClicked(Option.DAY, mOptionClickListener);
        menu.setOnOptionClicked(Option.WEEK, mOptionClickListener);
        calendarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the calendar button toggles the popup: it opens under the button, or
                // closes if already open.
                if (!menu.isShowing()) {
                    menu.showAsDropDown(calendarMenu);
                } else {
                    menu.dismiss();
                }
            }
        });
    }

    /**
     * Safe to call before onActivityCreated, since menu is null until setUpMenu runs.
     */
    public void dismissMenu() {
        if (menu != null) {
            menu.dismiss();
        }
    }

    /**
     * Order matters: currentType must be set first because changeFragment and updateDisplay both
     * read it.
     */
    private void refreshChartWithType(ChartActivityType type) {
        currentType = type;
        changeFragment();
        updateDisplay();
        if (standardChartsFragment != null) {
            // The standard child is told the type separately, since it keeps its own type, which
            // it first got from the "currentType" argument.
            standardChartsFragment.refreshChartWithType(type);
        }
    }

    /**
     * Hides both children and shows the chosen one in one transaction, then refreshes pager and
     * header for the newly visible child.
     */
    private void switchToFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.hide(standardChartsFragment);
        fragmentTransaction.hide(sleepChartFragment);
        fragmentTransaction.show(fragment);
        // Allows commit after state saving, so a switch that happens while the activity is saving
        // state does not throw.
        fragmentTransaction.commitAllowingStateLoss();
        updateDisplay();
    }

    private void updateDisplay() {
        updateChartPager();
        updateHeader();
    }

    /**
     * Used to return a {@link android.os.Bundle} with the passed in {@link com.briratec.app.android.charts.ChartActivityType}
     * for specifying which chart to initially show in a new {@link com.briratec.app.android.charts.ChartFragment}.
     *
     * @param type the initial chart type to show
     * @return Bundle with INTENT_TYPE information
     */
    public static Bundle getBundleForChart(ChartActivityType type) {
        Bundle bundle = new Bundle();
        // The ordinal is stored rather than the enum, and onActivityCreated maps it back with
        // values().
        bundle.putInt(INTENT_TYPE, type.ordinal());
        return bundle;
    }

    //region Initializing Fragments

    /**
     * Initializes all the fragments and adds them to the current view, after data has been loaded
     */
    private void initFragments(List<SleepChartFragment.Entry> sleepEntries) {

        // If the view is already gone when the response arrives, nothing is built.
        if (getView() != null) {
            Bundle bundle = new Bundle();
            // The standard child gets a copy of the arguments plus the loaded data, so adding
            // these keys does not change this fragment's own bundle.
            bundle.putAll(arguments);
            bundle.putSerializable("user", me);
            bundle.putSerializable("chartRangeBest", chartRangeBest);
            bundle.putSerializable("chartData", chartData);
            bundle.putInt("currentType", currentType.ordinal());

            standardChartsFragment = new StandardChartsFragment();
            standardChartsFragment.setArguments(bundle);
            standardChartsFragment.setSelectedDataChangedListener(mDataChangedListener);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            // A null list means sleep was never requested (see loadData), so no sleep child is
            // created.
            if (sleepEntries != null) {
                sleepChartFragment = new SleepChartFragment();
                // Unlike the standard child, the sleep child gets this fragment's own bundle, and
                // its entries are handed over directly.
                sleepChartFragment.setArguments(arguments);
                sleepChartFragment.setSelectedDataChangedListener(mDataChangedListener);
                sleepChartFragment.setSleepEntries(sleepEntries);
                fragmentTransaction.add(R.id.chart_frame, sleepChartFragment);
                // The sleep child starts hidden; the standard child, added after it, is the one
                // visible until changeFragment says otherwise.
                fragmentTransaction.hide(sleepChartFragment);
            }
            fragmentTransaction.add(R.id.chart_frame, standardChartsFragment);
            fragmentTransaction.commitAllowingStateLoss();

            initPagerAdapter();

            // The progress dialog closes only on this success path; failures close it in
            // showErrorDialog.
            dialog.dismiss();
            // Picks the child that matches the menu's selected option and the current type, now
            // that both children exist.
            changeFragment();
        }
    }
    //endregion

    //region Data Management

    private void loadData() {

        // Reads the user from the activity, not from the "user" argument held in me.
        User user = ((BriratecMainActivity) getActivity()).getCurrentUser();
        // With hasPebbleId() sleep is loaded first, and its request then starts the chart-data
        // request; otherwise only chart data is requested.
        if (user.hasPebbleId()) {
            loadSleepData();
        } else {
            loadGraphData(null);
        }
    }

    /**
     * Loads Sleep data, then the chart data that depends on it
     */
    private void loadSleepData() {
        // Receives the sleep request's result on a Handler created on the calling thread.
        ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(new Handler(), getActivity()) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                // Any code other than 200 shows the error dialog and stops; the chart data is then
                // never requested.
                switch (resultCode) {
                    default:
                        showErrorDialog();
                        Log.e(FRAGMENT_TAG, "error1");
                        break;
                    case 200:
                        final String result = BriratecRestService.getResponseStringFromBundle(resultData);
                        try {
                            // Both loops walk their arrays from the last element to the first, so
                            // entries end up in reverse JSON order, and createSleepMinutesMap
                            // groups them in that order.
                            ArrayList<SleepChartFragment.Entry> sleepEntries = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(result);
                            //retrieve JSONArray of sleep entries from returned json
                            JSONArray sleepArray = jsonObject.getJSONArray("sleep");

                            //get relevant data from each sleep activity
                            for (int i = sleepArray.length() - 1; i >= 0; i--) {
                                JSONObject object = sleepArray.getJSONObject(i);
                                JSONArray sleepLogs = object.getJSONArray("logs");
                                for (int j = sleepLogs.length() - 1; j >= 0; j--) {
                                    JSONObject sleepObject = sleepLogs.getJSONObject(j);
                                    int totalMinutes = sleepObject.getInt("totalMinutes");
                                    long startTimeLong = sleepObject.getLong("startTime");
                                    JSONArray data = sleepObject.getJSONArray("data");

                                    // isMillisEpoch decides whether startTime is already in
                                    // milliseconds; if not it is taken as seconds and converted,
                                    // so each Entry holds milliseconds.
                                    long startTime;
                                    //check time to see if currently in milliseconds or seconds
                                    if (DateUtil.isMillisEpoch(startTimeLong)) {
                                        startTime = startTimeLong;
                                    } else {
                                        startTime = TimeUnit.SECONDS.toMillis(startTimeLong);
                                    }
                                    // The start time goes in twice: once as a Date and once as the
                                    // raw millisecond value.
                                    SleepChartFragment.Entry entry = new SleepChartFragment.Entry(new Date(startTime), data, startTime, totalMinutes);
                                    sleepEntries.add(entry);
                                }

                            }
                            // Chart data is only requested once sleep has been parsed, because its
                            // daily sleep totals come from these entries. A JSONException stops
                            // here and shows the error dialog instead.
                            loadGraphData(sleepEntries);

                        } catch (JSONException e) {
                            //returned data was not valid
                            Crashlytics.getInstance().core.logException(e);
                            Log.e(FRAGMENT_TAG, "", e);
                            showErrorDialog();
                        }
                        break;
                }
            }
        };

        APIAccessUtil.getSleep(getActivity(), me, resultReceiver);
    }

    /**
     * Sums sleep minutes per calendar day, keyed by local-midnight milliseconds; a day is the day
     * on which an entry ends, i.e. start plus totalMinutes. A null or empty list gives an empty
     * map.
     */
    private LongSparseArray<Integer> createSleepMinutesMap(List<SleepChartFragment.Entry> entryList) {
        LongSparseArray<Integer> sleepMinutesMap = new LongSparseArray<>();
        if (entryList != null && entryList.size() > 0) {
            //get current date

            Date currentDate = entryList.get(0).getDate();
            // The first key is the first entry's start day, not its end day. For example, an entry
            // from 22:00 on day D lasting 480 minutes ends on D+1, so (D, 0) is stored and D+1
            // starts with 480; a later entry ending at 15:00 on D+1 lasting 60 minutes brings D+1
            // to 540.
            currentDate = getDateNoTimeFromDate(currentDate);
            int currentTotal = 0;
            for (int i = 0; i < entryList.size(); i++) {
                SleepChartFragment.Entry entry = entryList.get(i);
                Date thisDate = entry.getDate();
                // Minutes are turned into milliseconds so they can be added to the start time to
                // get the end time.
                long duration = TimeUnit.MINUTES.toMillis(entry.getTotalMinutes());
                Date thisDate1 = new Date(thisDate.getTime() + duration);
                // Truncates the end time to midnight in the default time zone so entries ending on
                // the same day compare equal.
                Date thisDate2 = getDateNoTimeFromDate(thisDate1);
                int thisMinutes = entry.getTotalMinutes();

                assert currentDate != null;
                assert thisDate2 != null;
                // Only consecutive entries on the same day are merged; if a day comes up again
                // after another day, its put replaces the earlier total for that key.
                if (currentDate.getTime() == thisDate2.getTime()) {
                    //add to currentTotal
                    currentTotal = currentTotal + thisMinutes;
                } else {
                    // Entering a new day stores the finished day's total, and the new day starts
                    // with this entry's minutes, not zero.
                    sleepMinutesMap.put(currentDate.getTime(), currentTotal);
                    currentDate = thisDate2;
                    currentTotal = thisMinutes;
                }
                // The last entry's day is stored here, since no later day change would store it.
                if (i == entryList.size() - 1) {
                    sleepMinutesMap.put(currentDate.getTime(), currentTotal);
                }
            }
        }
        return sleepMinutesMap;
    }

    /**
     * Does nothing until initFragments has created the standard child.
     */
    private void changeFragment() {
        if (standardChartsFragment != null) {

            // Only the sleep page offers the DAY option; on every other page DAY is hidden.
            switch (currentType) {
                case SLEEP:
                    // When setOptionVisibility returns true the popup is dismissed.
                    if (menu.setOptionVisibility(Option.DAY, View.VISIBLE)) {
                        menu.dismiss();
                    }
                    break;
                default:
                    if (menu.setOptionVisibility(Option.DAY, View.GONE)) {
                        menu.dismiss();
                    }
                    // Leaving the sleep page while DAY is selected falls back to WEEK, so a
                    // non-sleep type never shows the sleep child.
                    if (menu.getSelectedOption() == Option.DAY) {
                        menu.setChecked(Option.WEEK.getCheckId());
                    }
                    break;
            }

            // Shows the child that matches the selected option; switchToFragment refreshes pager
            // and header itself, so the method returns right after it.
            Option option = menu.getSelectedOption();
            switch (option) {
                case DAY:
                    menu.dismiss();
                    // The sleep child is shown only if it is currently hidden; if it is already
                    // visible, the switch is skipped.
                    if (sleepChartFragment.isHidden()) {
                        switchToFragment(sleepChartFragment);
                        return;
                    }
                    break;
                case WEEK:
                    menu.dismiss();
                    if (standardChartsFragment.isHidden()) {
                        switchToFragment(standardChartsFragment);
                        return;
                    }
                    break;
            }

            // CHART and LOG are hidden only when no switch took place, that is when the right
            // child was already visible.
            menu.setOptionVisibility(Option.CHART, View.GONE);
            menu.setOptionVisibility(Option.LOG, View.GONE);
        }
    }

    /**
     * Closes the popup and cancels both dialogs so that no window stays open while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        //release popup window
        menu.dismiss();

        // Each dialog is cancelled only if it exists and is showing.
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.cancel();
            }
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }

    /**
     * Does nothing once the fragment is detached from its activity. A null sleepEntries gives an
     * empty minutes map and no sleep child.
     */
    private void loadGraphData(final List<SleepChartFragment.Entry> sleepEntries) {
        if (getActivity() != null) {
            // The daily sleep totals are built before the request so the response handler can pass
            // them to the parser.
            final LongSparseArray<Integer> sleepMinutesMap = createSleepMinutesMap(sleepEntries);
            ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(new Handler(), getActivity()) {
                @Override
                public void onReceiveValidResult(int resultCode, Bundle resultData) {
                    String responseString = BaseRestService.getResponseStringFromBundle(resultData);
                    switch (resultCode) {
                        default:
                            showErrorDialog();
                            Log.e(FRAGMENT_TAG, "error2");
                            break;
                        case 200:
                            // A fresh ActivityData for each response, passed to the parser and
                            // then into the standard child's bundle.
                            chartRangeBest = new ActivityData();
                            try {
                                // The parser also receives the user and the daily sleep totals; a
                                // JSONException shows the error dialog, and no children are built.
                                chartData = APIResponseParser.parseChartResponses(responseString,
                                        chartRangeBest, me, sleepMinutesMap);
                                initFragments(sleepEntries);
                            } catch (JSONException e) {
                                Log.e(FRAGMENT_TAG, e.getMessage(), e);
                                showErrorDialog();
                            }
                            break;
                    }
                }
            };
            APIAccessUtil.getChartActivityData(getActivity(), me, resultReceiver);
        }
    }


    /**
     * Returns the date at local midnight by formatting it as year-month-day and parsing that back;
     * a parse failure is logged and gives null.
     */
    private Date getDateNoTimeFromDate(Date date) {
        Date date1;
        // A new formatter on each call, in the default locale and time zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            String dateString = dateFormatter.format(date);
            date1 = dateFormatter.parse(dateString);
        } catch (ParseException e) {
            date1 = null;
            Log.e(FRAGMENT_TAG, e.getMessage(), e);
        }
        return date1;
    }

    //endregion

    class ChartPagerAdapter extends PagerAdapter {

        /**
         * Caches the value and ring views of the page that was last updated, so views are looked
         * up again only when currentType changes.
         */
        private Holder holder;
        /**
         * One entry per page, in the order of ChartActivityType.values() filtered by hasPage.
         */
        private final ArrayList<Entry> entries = new ArrayList<>();

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Entry entry = entries.get(position);

            View view = View.inflate(getActivity(), R.layout.chart_pager_view, null);
            // The type's ordinal is set as the tag so that updatePage can find this page with
            // findViewWithTag.
            view.setTag(entry.activityType.ordinal());
            view.setBackgroundColor(getResources().getColor(entry.backgroundColorId));

            RingCounterView ringCounterView = (RingCounterView) view.findViewById(R.id.ring);
            ringCounterView.setColor(getResources().getColor(entry.activityType.getColorId()));

            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            iconView.setImageResource(entry.drawableId);

            TextView unitsView = (TextView) view.findViewById(R.id.units);
            unitsView.setText(entry.unitsId);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The last argument is a string resource id used as the page's units label.
         */
        public void addEntry(int colorId, int drawableId, ChartActivityType activityType, int text) {
            entries.add(new Entry(colorId, drawableId, activityType, text));
        }

        public Entry getEntry(int position) {
            return entries.get(position);
        }

        /**
         * Holds resource ids for one page and the chart type it shows.
         */
        private class Entry {
            final int backgroundColorId;
            final int drawableId;
            final ChartActivityType activityType;
            final int unitsId;

            public Entry(int backgroundColorId, int drawableId,
                         ChartActivityType activityType, int unitsId) {
                this.backgroundColorId = backgroundColorId;
                this.drawableId = drawableId;
                this.activityType = activityType;
                this.unitsId = unitsId;
            }
        }

        /**
         * Shows value on the page of currentType: the ring is filled in proportion to the type's
         * goal, and the text is formatted by type.
         */
        public void updatePage(double value) {

            if (holder == null) {
                holder = new Holder();
            }

            // Nothing is updated until a current type is set.
            if (currentType != null) {
                // The views are looked up again only when the type differs from the cached one.
                if (currentType != holder.activityType) {

                    View view = getView().findViewWithTag(currentType.ordinal());
                    // If the page has not been instantiated yet, the holder keeps its old type, so
                    // the next call looks the page up again.
                    if (view == null) {
                        Log.d(FRAGMENT_TAG, "view not yet instantiated");
                        return;
                    }
                    holder.activityType = currentType;
                    holder.valueView = (TextView) view.findViewById(R.id.value);
                    holder.valueView.setContentDescription(getString(R.string.chart_progress_main_cont_desc));
                    holder.ringCounterView = (RingCounterView) view.findViewById(R.id.ring);
                }

                if (holder.ringCounterView != null) {
                    // For example, 5000 against a goal of 10000 gives 360 * 0.5 = 180 degrees; the
                    // cast drops any fraction.
                    holder.ringCounterView
                            .setDegreesFilled((int) (360 * value / currentType.getGoal(me)));
                }
                if (holder.valueView != null) {
                    // Negative values are clamped only for the text, since the ring was already
                    // set above.
                    if (value < 0) {
                        value = 0.0;
                    }
                    switch (currentType) {
                        case DISTANCE:
                            // When the profile units are not 1 the value is converted with
                            // convertToMetricKm before formatting.
                            if (me != null && me.getProfile() != null && me.getProfile().getUnits() != 1) {
                                value = WeightsAndMeasuresUtil.convertToMetricKm(value);
                            }
                            holder.valueView.setText(twoDecimalFormater.format(value));
                            break;
                        case SLEEP:
                            if (getActivity() != null) {
                                holder.valueView.setText(DateUtil.getHoursAndMinutesFromMinutes(getActivity(), (int) value));
                            }
                            break;
                        default:
                            // Other types use one decimal place with grouping, e.g. 12345.67 is
                            // shown as "12,345.7".
                            holder.valueView.setText(formatter.format(value));
                    }
                }
            }
        }

        /**
         * The views cached for the page that was last updated, together with the type they belong
         * to.
         */
        private class Holder {
            ChartActivityType activityType;
            RingCounterView ringCounterView;
            TextView valueView;
        }
    }

    /**
     * The progress dialog is dismissed even if the activity is gone; the error dialog needs an
     * activity and is shown only when there is one.
     */
    private void showErrorDialog() {
        dialog.dismiss();
        if (getActivity() != null) {
            errorDialog = new BriratecInfoDialog(getActivity());
            errorDialog.setWarningMode();
            errorDialog.setMessage(R.string.chart_data_error);
            // The dialog's negative button closes it and then leaves the charts through the main
            // activity's back handling.
            errorDialog.setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    //handle pressing the back button
                    if (getActivity() != null) {
                        ((BriratecMainActivity) getActivity()).pressBackButton();
                    }
                }
            });
            errorDialog.show();
        }
    }

    /**
     * Sets the page value from the visible child: the sleep child's activity progress for DAY, the
     * standard child's middle value for WEEK.
     */
    public void updateChartPager() {

        // The popup is closed on every pager refresh.
        menu.dismiss();

        // Each case checks its child for null, so calls that come before the data is loaded do
        // nothing.
        Option option = menu.getSelectedOption();
        switch (option) {
            case DAY:
                if (sleepChartFragment != null) {
                    double progress = sleepChartFragment.getActivityProgress();
                    chartPagerAdapter.updatePage(progress);
                }
                break;
            case WEEK:
                if (standardChartsFragment != null) {
                    double middleValue = standardChartsFragment.getMiddleValue();
                    chartPagerAdapter.updatePage(middleValue);
                }
            default:
                break;
        }
    }

    /**
     * Asks the child that matches the selected option to redraw its header; it does nothing while
     * that child is null.
     */
    public void updateHeader() {
        Option option = menu.getSelectedOption();
        switch (option) {
            case DAY:
                if (sleepChartFragment != null) {
                    sleepChartFragment.updateHeader();
                }
                break;
            case WEEK:
                if (standardChartsFragment != null) {
                    standardChartsFragment.updateHeaderView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sleep is shown only with a Pebble id, and stairs only when the peripheral can count them.
     * Heart rate, pain, anxiety and sleep quality are never paged.
     */
    private boolean hasPage(ChartActivityType type) {
        // STAIRS needs a peripheral that can count stairs, judged from the user's pebble id; SLEEP
        // needs hasPebbleId().
        return (type != ChartActivityType.SLEEP || me.hasPebbleId())
                && (type != ChartActivityType.STAIRS || PeripheralUtil.hasStairCountingAbilities(me.getPebbleId()))
                && (type != ChartActivityType.HEART_RATE)
                && (type != ChartActivityType.PAIN)
                && (type != ChartActivityType.ANXIETY)
                && (type != ChartActivityType.SLEEP_QUALITY);
    }

    /**
     * Builds one page per chart type that is shown.
     */
    private void initPagerAdapter() {
        // Only builds the pager while the fragment's view exists.
        if (getView() != null) {
            BriratecPager briratecPager = (BriratecPager) getView().findViewById(R.id.briratec_pager);
            chartPagerAdapter = new ChartPagerAdapter();
            // Pages follow the enum's declared order, skipping each type hasPage rejects.
            for (ChartActivityType type : ChartActivityType.values()) {
                if (hasPage(type)) {
                    int titleId = type.getTitleId();
                    // The distance title depends on the profile units: 0 picks the metric title,
                    // and any other value picks the imperial one.
                    if (type == ChartActivityType.DISTANCE) {
                        if (me.getProfile().getUnits() == 0) {
                            titleId = R.string.TILES_DISTANCE_METRIC_TITLE;
                        } else {
                            titleId = R.string.TILES_DISTANCE_IMPERIAL_TITLE;
                        }
                    }
                    chartPagerAdapter.addEntry(type.getPageColorId(), type.getIconId(), type, titleId);
                }
            }
            // The listener is set before the starting page, so onPositionChanged can reach
            // currentType through the adapter.
            briratecPager.setPagerAdapter(chartPagerAdapter);
            briratecPager.setListener(this);
            // The starting page index is the position of the page built for currentType.
            int startIndex = 0;
            // onActivityCreated already replaced an unpaged starting type with STEP, so a match is
            // normally found; if not, index 0 is used.
            for (int i = 0; i < chartPagerAdapter.getCount(); i++) {
                if (chartPagerAdapter.getEntry(i).activityType == currentType) {
                    startIndex = i;
                    break;
                }
            }
            // Moves the pager to the page of currentType.
            briratecPager.setCurrentItem(startIndex);
        }
    }

    /**
     * {@link com.briratec.app.android.charts.ChartFragment.SelectedDataChangedListener}
     * interface used for communication between the current {@link com.briratec.app.android.charts.ChartFragment} and any of its child
     * fragments.
     */
    public interface SelectedDataChangedListener {
        /**
         * Used by a {@link android.support.v4.app.Fragment} to notify the {@link com.briratec.app.android.charts.ChartFragment}
         * to update its pager and header when the selected data changes.
         */
        void onSelectedDataChanged();
    }
}
