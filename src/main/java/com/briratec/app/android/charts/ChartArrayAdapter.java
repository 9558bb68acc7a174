/*
 * Turns an array of daily activity records into list rows, each showing the day, a value and a bar
 * scaled against a chart-range best record. getView inflates or reuses a row and caches its views
 * in a Holder. It fills the date labels, then picks the metric for the current chart type and
 * passes the value and its ratio to convertViewHelper. That helper sets the text and splits the
 * row's layout weight between bar and filler. The chart type is shared mutable state set through
 * setMotionType, and it has to be set before rows are drawn because getView reads it with no
 * fallback.
 */
package com.briratec.app.android.charts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.android.R;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.User;
import com.briratec.app.util.DateUtil;
import com.briratec.app.util.NumberFormatterUtil;
import com.briratec.app.util.WeightsAndMeasuresUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class ChartArrayAdapter extends ArrayAdapter<ActivityData> {

    private static final String TAG = "ChartArrayAdapter";
    /**
     * Allows at most one decimal place, with thousands grouping, for metrics without a special
     * format; for example 1234.56 prints as "1,234.6".
     */
    private final NumberFormat formatter = new DecimalFormat("###,###.#");
    /**
     * Allows at most two decimal places and is used only for distance.
     */
    private final NumberFormat twoDecimalFormat = new DecimalFormat("###,###.##");

    /**
     * Denominator for every bar ratio: each row's metric is divided by the same field of this
     * record.
     */
    private final ActivityData chartRangeBestActivityData;
    private final LayoutInflater mInflater;
    private final User user;

    private ChartActivityType currentType;

    public ChartArrayAdapter(Context context, ActivityData[] values, ActivityData chartRangeBest, User user) {

        super(context, R.layout.chart_data_view, values);

        this.chartRangeBestActivityData = chartRangeBest;

        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.user = user;
    }

    /**
     * Only stores the type; rows already drawn keep their colours and bars until getView runs for
     * them again.
     */
    public void setMotionType(ChartActivityType chartActivityType) {
        currentType = chartActivityType;
    }

    @SuppressWarnings("build")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        double activityNumber;
        float barPercentage;

        Resources resources = getContext().getResources();

        // Only a freshly inflated row does the findViewById lookups; a recycled row already
        // carries its Holder in the tag.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.chart_data_view, parent, false);

            Holder holder = new Holder();

            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.dayOfMonthView = (TextView) convertView.findViewById(R.id.dayOfMonthView);
            holder.dayOfWeekView = (TextView) convertView.findViewById(R.id.dayOfWeekView);
            holder.barView = convertView.findViewById(R.id.barView);
            holder.fillerView = convertView.findViewById(R.id.fillerView);
            // The day layout's background has to be a LayerDrawable, because its background_bar
            // layer is swapped for each row further down.
            holder.backgroundBar = (LayerDrawable) convertView.findViewById(R.id.day_layout).getBackground();
            holder.circleView = convertView.findViewById(R.id.circle_background);
            convertView.setTag(holder);
        }

        Holder holder = (Holder) convertView.getTag();
        TextView textView = holder.textView;

        textView.setTextColor(resources.getColor(currentType.getTextColorId()));

        ActivityData activityData = getItem(position);

        // A date that fails to parse is only logged, so a recycled row keeps the day-of-month text
        // it showed before.
        try {

            Date activityDate = activityData.getActivityDateObject();

            String dayOfMonth = DateUtil.getDayMonthFormatter().format(activityDate);
            holder.dayOfMonthView.setText(dayOfMonth);

        } catch (ParseException e) {
            Log.e(TAG, "problem with date", e);
        }

        try {
            holder.dayOfWeekView.setText(DateUtil.getDayOfWeekInitial(activityData.getActivityDateObject(), Locale.getDefault()));
        } catch (ParseException e) {
            // The fallback takes the first letter of the stored day-of-week name and reports the
            // parse failure to Crashlytics.
            holder.dayOfWeekView.setText(activityData.getDayOfWeek().substring(0, 1));
            Crashlytics.getInstance().core.logException(e);
        }

        holder.barView.setBackgroundResource(currentType.getDrawableTransparentBarId());
        holder.circleView.setBackgroundResource(currentType.getCircleId());

        // Each case divides the row's value by the same field of the best record. For example,
        // 5,000 steps against a best of 10,000 gives 0.5. MINUTE converts seconds to minutes on
        // both sides, so 1,800 seconds shows as 30.
        switch (currentType) {
            case CALORIES:
                activityNumber = activityData.getCalories();
                barPercentage = (float) activityNumber / (float) chartRangeBestActivityData.getCalories();
                break;
            case DISTANCE:

                activityNumber = activityData.getDistance();

                barPercentage = (float) activityNumber / (float) chartRangeBestActivityData.getDistance();
                break;
            case MINUTE:
                activityNumber = activityData.getActivitySeconds() / 60.0;

                barPercentage = (float) activityNumber / (float) ((chartRangeBestActivityData.getActivitySeconds() / 60.0));
                break;
            case SLEEP:

                activityNumber = activityData.getSleepMinutes();

                barPercentage = (float) activityNumber / (float) chartRangeBestActivityData.getSleepMinutes();
                break;
            case STAIRS:
                activityNumber = activityData.getStairCount();

                barPercentage = (float) activityNumber / (float) chartRangeBestActivityData.getStairCount();
                break;
            case STEP:
            default:
                activityNumber = activityData.getStepCount();
                barPercentage = (float) activityNumber / (float) chartRangeBestActivityData.getStepCount();
        }

        convertViewHelper(holder, activityNumber, barPercentage);

        LayerDrawable ld = holder.backgroundBar;
        // A positive value puts the type's bar drawable into the background layer; zero or a
        // negative value puts the blank drawable there.
        ld.setDrawableByLayerId(R.id.background_bar, resources.getDrawable((activityNumber > 0) ? currentType.getDrawableBarId() : R.drawable.blank_drawable));

        // Records the position this row now shows, for callers of Holder.getPosition.
        holder.position = position;

        return convertView;
    }


    /**
     * Sets the value label and the bar length for one row, using the current chart type to choose
     * the number format.
     */
    private void convertViewHelper(Holder holder, double activityNumber, float barPercentage) {

        LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) holder.barView.getLayoutParams();
        LinearLayout.LayoutParams fillerParams = (LinearLayout.LayoutParams) holder.fillerView.getLayoutParams();

        // Comparing raw bits is true only for positive zero, so only an exact zero hides the
        // label; INVISIBLE keeps its space so the rows stay aligned.
        if (Double.doubleToRawLongBits(activityNumber) == 0) {
            holder.textView.setVisibility(View.INVISIBLE);

        } else {
            holder.textView.setVisibility(View.VISIBLE);

            String toDisplay;

            switch (currentType) {
                case STEP:
                    // Steps and sleep are truncated to whole numbers before formatting.
                    toDisplay = NumberFormatterUtil.formatStepsForChart(getContext(), (int) activityNumber);
                    break;
                case DISTANCE:
                    // units value 1 keeps the distance as stored; any other unit system shows kilometres
                    if (user == null || user.getProfile() == null || user.getProfile().getUnits() == 1) {
                        toDisplay = twoDecimalFormat.format(activityNumber);
                    } else {
                        double km = WeightsAndMeasuresUtil.convertToMetricKm(activityNumber);
                        toDisplay = twoDecimalFormat.format(km);
                    }
                    break;
                case SLEEP:
                    toDisplay = DateUtil.getHoursAndMinutesFromMinutes(getContext(), (int) activityNumber);
                    break;
                default:
                    toDisplay = formatter.format(activityNumber);
            }

            holder.textView.setText(toDisplay);
        }

        // Bar and filler share the row by weight. A ratio of 0.3 gives the bar 0.3 and the filler
        // 0.7, so the bar fills the same share of the row.
        barParams.weight = barPercentage;
        holder.barView.setLayoutParams(barParams);

        fillerParams.weight = 1 - barParams.weight;
        holder.fillerView.setLayoutParams(fillerParams);
    }

    /**
     * Caches a row's child views and layered background so a reused row skips the lookups, and
     * records which adapter position the row last showed.
     */
    public static class Holder {
        private TextView textView;
        private TextView dayOfMonthView;
        private TextView dayOfWeekView;
        private View barView;
        private View fillerView;
        private LayerDrawable backgroundBar;
        private int position;
        private View circleView;

        public int getPosition() {
            return position;
        }
    }
}
