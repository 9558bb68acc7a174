/*
 * Draws one goal tile for an activity category: a coloured gradient header with the goal sentence,
 * a ring whose filled arc tracks progress against the goal, an icon, a title and the current value
 * in the centre. Callers must call setActivity first, because setGoal, updateProgress, onDraw and
 * getBundle all switch on the category it stores. updateProgress reads the category's value from
 * ActivityData, except sleep, which is read from SharedPreferences on a background task and
 * applied when that task returns. setProgress updates the ring and the cached centre text, and
 * onDraw renders everything from these cached fields.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.charts.ChartActivityType;
import com.briratec.app.android.charts.ChartFragment;
import com.briratec.app.android.customviews.RingCounterView;
import com.briratec.app.android.customviews.TypefaceTextView;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Goal;
import com.briratec.app.model.User;
import com.briratec.app.util.NumberFormatterUtil;
import com.briratec.app.util.SharedPreferencesUtil;

/**
 * Activity progress tile: steps, stairs, calories, etc.
 */
public class ActivityProgressTile extends Tile {

    @SuppressWarnings("unused")
    private static final String TAG = ActivityProgressTile.class.getSimpleName();

    /**
     * Scratch rectangle reused by onDraw for text bounds, so no Rect is allocated on each frame.
     */
    private final Rect measureRect = new Rect();

    /**
     * Starts at -1 so that the first real value, even 0, differs by more than the threshold in
     * setProgress and sets the centre text.
     */
    private double progress; // measured in hours for sleep, in other cases just "progress"
    /**
     * Goal in the same unit as progress; it is the divisor for the ring's fill angle.
     */
    private double goal;
    /**
     * Formatted centre value for the non-sleep categories; the sleep text is built from progress
     * in onDraw instead.
     */
    private String progressString;

    private String titleString;
    /**
     * Sentence drawn inside the coloured header; set by setGoal.
     */
    private String goalString;

    private final Paint goalTextPaint;
    private final Paint progressTextPaint;
    private final Paint progressSmallTextPaint; // For sleep, as we have to show minutes and hours
    private final Paint titleTextPaint;

    /**
     * Child view that draws the ring; this tile measures it and lays it out below the header.
     */
    private final RingCounterView activityProgress;

    /**
     * Null until setActivity runs, and a Java switch on a null enum throws, so setActivity must be
     * called before setGoal, updateProgress, drawing or getBundle.
     */
    Goal.Category currentCategory;

    private Drawable activityIconDrawable;
    /**
     * Both drawables are replaced on each setActivity call and used unconditionally by onDraw, so
     * they must be set before the first draw.
     */
    private GradientDrawable topSquareDrawable;

    public ActivityProgressTile(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
        final Resources resources = context.getResources(); // pixel density
        final DisplayMetrics metrics = resources.getDisplayMetrics();

        this.progress = -1;

        // ring counter that shows percent of goal completed
        activityProgress = new RingCounterView(context, attrs);
        addView(activityProgress);

        // title bar (e.g., Steps Goal, Stairs Goal)
        titleString = "";
        titleTextPaint = new Paint();
        Typeface typeface = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS_BOLD.getName());
        // Text sizes are in dp scaled by screen density, e.g. 12 dp becomes 36 px at density 3.
        titleTextPaint.setTextSize(12 * metrics.density);
        titleTextPaint.setColor(getResources().getColor(R.color.yet_another_shade_of_gray));
        titleTextPaint.setTypeface(typeface);
        titleTextPaint.setAntiAlias(true);

        // progress (e.g., 6,500)
        progressString = "";
        progressTextPaint = new Paint();
        Typeface typefaceLarge = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS_EXTRA_BOLD.getName());
        progressTextPaint.setTextSize(33 * metrics.density );
        progressTextPaint.setColor(getResources().getColor(R.color.mine_shaft));
        progressTextPaint.setTypeface(typefaceLarge);
        progressTextPaint.setAntiAlias(true);

        /*
         * Used in conjunction with progressTextPaint to show the hour and
         * minute symbols of the sleep progress.
         *
         * Currently hard-coded at 50.6% of progressTextPaint
         */
        progressSmallTextPaint = new Paint();
        progressSmallTextPaint.setTypeface(typefaceLarge);
        progressSmallTextPaint.setAntiAlias(true);
        progressSmallTextPaint.setColor(progressTextPaint.getColor());
        // Tied to the large paint, so it follows it: 33 dp × 0.506 gives about 16.7 dp.
        progressSmallTextPaint.setTextSize(progressTextPaint.getTextSize() * 0.506f);

        // goal (e.g., My Goal is 10,000 steps)
        goalString = "";
        goalTextPaint = new Paint();
        Typeface semiBoldTypeface = TypefaceTextView.getTypefaceFromName(context, TypefaceTextView.Font.OPEN_SANS_SEMI_BOLD.getName());
        goalTextPaint.setTextSize(16 * metrics.density);
        // White because this text is drawn inside the coloured header area.
        goalTextPaint.setColor(getResources().getColor(R.color.white));
        goalTextPaint.setTypeface(semiBoldTypeface);
        goalTextPaint.setAntiAlias(true);
    }

    /**
     * Initialize stored goal and goal string
     */
    public void setGoal(double goal) {
        // Only stored here; the ring angle that depends on it is recomputed on the next
        // setProgress call, not now.
        this.goal = goal;
        switch(this.currentCategory){
            case SLEEP:// Display decimal places for sleeps goal to indicate partial hours
                this.goalString = String.format(
                        getResources().getString(R.string.sleep_goal_format),
                        NumberFormatterUtil.formatDoubleWithCommasAndDecimals(goal));
                break;
            default:
                this.goalString = String.format(
                        getResources().getString(R.string.TILES_ACTIVITY_GOAL),
                        NumberFormatterUtil.formatDoubleWithCommasAndDecimals(goal));
        }
        // Requests a redraw so the header shows the new goal sentence.
        invalidate(); // TODO: needed?
    }

    /**
     * Picks the value for the current category and hands it to setProgress; for sleep it also
     * starts a background read whose result reaches setProgress later, on the main thread.
     */
    public void updateProgress(final ActivityData activityData, final User user) {
        double newProgress = 0;
        switch(currentCategory){
            case SLEEP:
                // Re-sends the current value so the ring is redrawn against the goal right away;
                // the text stays because the value has not changed.
                newProgress = this.progress; // Sleep count updated asynchronously
                // Sleep is stored in minutes in the SharedPreferences but goal is in hours
                final SharedPreferences sleepSharedPref;
                // Without a context no read is started, and sleep keeps showing its last value.
                if(getContext() != null){
                    sleepSharedPref = getContext().getSharedPreferences("user",Context.MODE_PRIVATE);
                    new AsyncTask<Void, Void, Integer>(){

                        @Override
                        protected Integer doInBackground(Void... voids) {
                            // Runs off the main thread, keeping the preference read out of the UI
                            // thread.
                            return SharedPreferencesUtil.getSleepMinutes(sleepSharedPref);
                        }

                        @Override
                        protected void onPostExecute(Integer sleepMinutes) {
                            // Minutes are turned into hours to match the goal's unit, e.g. 450
                            // minutes gives 7.5 hours.
                            double newSleep = ((float)sleepMinutes)/60.0f;
                            // onPostExecute runs on the main thread, so the view can be updated
                            // from here.
                            ActivityProgressTile.this.setProgress(newSleep, activityData, user);
                        }
                    }.execute(new Void[0]);
                }
                break;
            case STEP:
                newProgress = activityData.getStepCount();

                break;
            case STAIR:
                newProgress = (double) activityData.getStairCount();

                break;
            case DISTANCE:
                newProgress = activityData.getDistance();

                break;
            case ACTIVITY_MINUTES:
                // Seconds are turned into minutes, e.g. 1800 seconds gives 30.0.
                newProgress = activityData.getActivitySeconds()/60.0;

                break;
            case CALORIE:
                newProgress = activityData.getCalories();

                break;
        }
        // For sleep this runs before the background read finishes, with the previous value.
        setProgress(newProgress, activityData, user);
    }

    /**
     * Sets the ring angle as progress / goal × 360, truncated to int: 6,500 of 10,000 gives 234
     * degrees. The ring is updated on every call, but the cached value and text change only when
     * the value moves by more than 1e-6. The text is formatted from activityData and the category,
     * not from newProgress.
     */
    private void setProgress(double newProgress, ActivityData activityData, User user){
        // Progress expressed in number of DEGREES that should fill
        activityProgress.setDegreesFilled((int)(360 * newProgress / goal));
        // Update visual progress in center only if value changes
        // TODO: need small epsilon here?
        if (Math.abs(progress - newProgress) > 1e-6) {
            this.progress = newProgress;
            this.progressString = NumberFormatterUtil.formatForChallengeCard(getContext(), activityData, currentCategory, user);

            // An empty formatted value is replaced by the localised zero string so the centre is
            // never blank.
            if (progressString.compareTo("") == 0) {
                progressString = getResources().getString(R.string.zero);
            }

            invalidate(); // TODO: needed?
        }
    }

    public void setActivity(Goal.Category category, User user) {
        currentCategory = category;

        // Each case sets ring colour, header gradient, title and icon; the default case sets only
        // colour and gradient, leaving the title and icon from any earlier call.
        switch(category) {
            case SLEEP:
                activityProgress.setColor(getResources().getColor(R.color.sleep_circle));
                topSquareDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{getResources().getColor(R.color.sleep_start), getResources().getColor(R.color.sleep_end)});
                titleString = getResources().getString(R.string.TILES_SLEEP_TITLE);
                activityIconDrawable = getResources().getDrawable(R.drawable.sleep_icon);
                break;
            case STEP:
                activityProgress.setColor(getResources().getColor(R.color.steps_circle));
                topSquareDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{getResources().getColor(R.color.steps_start), getResources().getColor(R.color.steps_end)});
                titleString = getResources().getString(R.string.steps);
                activityIconDrawable = getResources().getDrawable(R.drawable.foot_icon);
                break;
            case STAIR:
                activityProgress.setColor(getResources().getColor(R.color.stairs_circle));
                topSquareDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{getResources().getColor(R.color.stairs_start), getResources().getColor(R.color.stairs_end)});
                titleString = getResources().getString(R.string.TILES_STAIRS_TITLE);
                activityIconDrawable = getResources().getDrawable(R.drawable.stairs_icon);
                break;
            case DISTANCE:
                activityProgress.setColor(getResources().getColor(R.color.distance_circle));
                topSquareDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{getResources().getColor(R.color.distance_start), getResources().getColor(R.color.distance_end)});
                // A units value of 1 selects the imperial title; a null user or profile, or any
                // other value, gives the metric title.
                if(user != null && user.getProfile() != null && user.getProfile().getUnits() == 1){
                    titleString = getResources().getString(R.string.TILES_DISTANCE_IMPERIAL_TITLE);
                }else{
                    titleString = getResources().getString(R.string.TILES_DISTANCE_METRIC_TITLE);
                }
                activityIconDrawable = getResources().getDrawable(R.drawable.distance_icon);
                break;
            case ACTIVITY_MINUTES:
                activityProgress.setColor(getResources().getColor(R.color.minutes_circle));
                topSquareDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{getResources().getColor(R.color.minutes_start), getResources().getColor(R.color.minutes_end)});
                titleString = getResources().getString(R.string.minutes);
                activityIconDrawable = getResources().getDrawable(R.drawable.minutes_icon);
                break;
            case CALORIE:
                activityProgress.setColor(getResources().getColor(R.color.calories_circle));
                topSquareDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{getResources().getColor(R.color.calories_start), getResources().getColor(R.color.calories_end)});
                titleString = getResources().getString(R.string.calories);
                activityIconDrawable = getResources().getDrawable(R.drawable.calorie_icon);
                break;
            default:
                activityProgress.setColor(0, 0, 0);
                topSquareDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{getResources().getColor(R.color.steps_start), getResources().getColor(R.color.steps_end)});
                break;
        }
    }

    public Goal.Category getActivity(){
        return currentCategory;
    } // Get goal category

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the tile first so that its measured size, and the header height derived from
        // it, exist before the child spec is built.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ring width is the measured width minus twice the left padding; the height spec removes
        // top padding, header height and bottom padding twice, matching the gap used in onLayout.
        // Both keep the parent's modes.
        final int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() * 2, MeasureSpec.getMode(widthMeasureSpec));
        final int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight()
                - (getPaddingTop() + getTopSquareHeight() + getPaddingBottom() + getPaddingBottom()), MeasureSpec.getMode(heightMeasureSpec));
        activityProgress.measure(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Set the activity progress ring immediately below our square header,
        // and center it horizontally within the tile
        final int top = getPaddingTop() + getTopSquareHeight() + getPaddingBottom();
        // Centres the ring horizontally: a 300 px tile with a 200 px ring gives left = 50.
        final int left = getMeasuredWidth() / 2 - (activityProgress.getMeasuredWidth() / 2);
        // The ring runs from just under the header gap down to the tile height minus bottom
        // padding.
        activityProgress.layout(left, top, left + activityProgress.getMeasuredWidth(), getMeasuredHeight() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw title bar (e.g., "Steps Goal")
        topSquareDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + getTopSquareHeight());
        topSquareDrawable.draw(canvas);

        // Draw icon
        // Keep drawn icon aspect ratio consistent between tiles (rather than have a fixed size),
        // so that the progress bars are of approximately the same width
        int iconHeight = getWidth() / 6;
        // Icon height is one sixth of tile width, and its width keeps the drawable's aspect ratio:
        // a 360 px tile gives 60 px high, and a 40×50 drawable then gives 48 px wide.
        int iconWidth = iconHeight * activityIconDrawable.getIntrinsicWidth() / activityIconDrawable.getIntrinsicHeight();
        // Centred horizontally on the ring.
        int left = activityProgress.getLeft() + activityProgress.getWidth() / 2 - iconWidth / 2;
        int top = activityProgress.getTop() + (int)(0.12 * activityProgress.getHeight()); // bias it to be toward the top
        activityIconDrawable.setBounds(left, top, left + iconWidth, top + iconHeight);
        activityIconDrawable.draw(canvas);

        // Draw goal (e.g., "My Goal is 10,000 steps")
        // left/top are for the bottom-left of the text so keep this in mind when calculating positions
        goalTextPaint.getTextBounds(goalString, 0, 4, measureRect);
        // x centres the text by its measured width; y is the header's middle plus half the height
        // of the first four characters' bounds, because drawText's y is the baseline.
        left = getWidth() / 2 - (int) (goalTextPaint.measureText(goalString)) / 2;
        top = getPaddingTop() + getTopSquareHeight() / 2 + measureRect.height() / 2;
        canvas.drawText(goalString, left, top, goalTextPaint);

        // Draw activity description (e.g. "Steps") which sits right above text of current progress (6,467)
        left = getWidth() / 2 - (int)(titleTextPaint.measureText(titleString)) / 2;
        top = (int)(getHeight() * 0.72f); // Background of tile is white from here down
        canvas.drawText(titleString, left, top, titleTextPaint);

        // Draw progress
        switch(this.currentCategory){
            case SLEEP:
                // Progress is expressed in hours; show it as hours and minutes,
                // with the unit symbols in smaller text:
                // hour text, hour symbol(h), minute text, minute symbol(m)
                final String hourText = ""+(int)(progress);
                final String hourSymbol = getResources().getString(R.string.hour_symbol);
                final String minuteText = ""+((int)(progress*60.0)%60);
                final String minuteSymbol = getResources().getString(R.string.minute_symbol);

                // Vertical offset of numbers above center is forced to be the same
                final int bigTextY = (int) (activityProgress.getTop() + activityProgress.getHeight() / 2 + progressTextPaint.getTextSize() / 4);
                // The symbols share the numbers' baseline, so the smaller text lines up with their
                // bottoms.
                final int littleTextY = bigTextY;

                // Get display positions from left to right
                final int hourTextWidth = (int)progressTextPaint.measureText(hourText);
                final int smallTextWidth = (int) progressSmallTextPaint.measureText(hourSymbol);
                final int minuteTextWidth = (int)progressTextPaint.measureText(minuteText);
                // Total width is hour, symbol, a 10 px gap, minute and symbol; the hour symbol's
                // width stands in for both symbols, and the same sum is used to centre and then to
                // step left.
                final int totalTextWidth = hourTextWidth+smallTextWidth+10+minuteTextWidth+smallTextWidth;
                left = ((getWidth()/2)-(totalTextWidth/2));

                // Display from left to right
                canvas.drawText(hourText, left, bigTextY, progressTextPaint);
                left += hourTextWidth;
                canvas.drawText(hourSymbol, left, littleTextY, progressSmallTextPaint);
                left += (smallTextWidth+10);
                canvas.drawText(minuteText, left, bigTextY, progressTextPaint);
                left += minuteTextWidth;
                canvas.drawText(minuteSymbol, left, littleTextY, progressSmallTextPaint);
                break;
            default:
                // left/top are for the bottom-left of the baseline so keep this in mind when calculating positions
                left = getWidth() / 2 - (int)(progressTextPaint.measureText(progressString)) / 2;
                // The baseline sits a quarter of the text size below the ring's middle, placing
                // the digits around the ring's centre.
                top = (int) (activityProgress.getTop() + activityProgress.getHeight() / 2 + progressTextPaint.getTextSize() / 4);
                canvas.drawText(progressString, left, top, progressTextPaint);
                break;
        }



    }

    private int getTopSquareHeight() {
        // Header height is 13.2% of the measured height, e.g. 500 px gives 66 px, so it is only
        // meaningful after measurement.
        return (int)(getMeasuredHeight() * 0.132);
    }

    @Override
    public BriratecMainActivity.FragmentType getFragmentType() {
        // Paired with getBundle, which selects the chart type for the current category.
        return BriratecMainActivity.FragmentType.CHART;
    }

    @Override
    public Bundle getBundle() {
        final Bundle bundle;

        // STAIR opens the same STEP chart as STEP, and any unlisted category returns a null
        // bundle.
        switch (currentCategory){
            case STAIR:
                bundle = ChartFragment.getBundleForChart(ChartActivityType.STEP); // FIXME
                break;
            case STEP:
                bundle = ChartFragment.getBundleForChart(ChartActivityType.STEP);
                break;
            case SLEEP:
                bundle = ChartFragment.getBundleForChart(ChartActivityType.SLEEP);
                break;
            case CALORIE:
                bundle = ChartFragment.getBundleForChart(ChartActivityType.CALORIES);
                break;
            case DISTANCE:
                bundle = ChartFragment.getBundleForChart(ChartActivityType.DISTANCE);
                break;
            case ACTIVITY_MINUTES:
                bundle = ChartFragment.getBundleForChart(ChartActivityType.MINUTE);
                break;
            default:
                bundle = null;
        }

        return bundle;
    }
}
