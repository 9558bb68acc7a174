/*
 * Builds the goal settings list for the user passed in the fragment arguments. It shows one
 * tappable row per goal: steps, active minutes, distance and calories, plus sleep and stairs
 * depending on the paired device's abilities. Tapping a row opens an input dialog prefilled with
 * the current goal. Confirming parses the text with the locale number format and hands the value
 * to setGoals, which range-checks it, writes it into the shared User and refreshes that row's
 * text; pushChangesToServer then sends all six goals to the background service. The User, the two
 * formats and each row's view are shared by every dialog listener.
 */
package com.briratec.app.android.features.settings;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.dialogs.BriratecInputDialog;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.model.Goal;
import com.briratec.app.model.User;
import com.briratec.app.util.NumberFormatterUtil;
import com.briratec.app.util.PeripheralUtil;
import com.briratec.app.util.WeightsAndMeasuresUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class GoalSettingsFragment extends SettingsFragment {
    public static final String FRAGMENT_TAG = "fragment_GOAL_SETTINGS";
    /**
     * Upper bound that setGoals enforces for every category, compared in the stored unit:
     * kilometres for distance and minutes for sleep, so a sleep goal is capped at 10,000,000
     * minutes, not hours. The check is strict, so exactly 10,000,000 is accepted.
     */
    private static final long maxGoalValue = 10000000;
    /**
     * User read from the arguments. Every row reads its goal from it and setGoals changes it in
     * place, so pushChangesToServer sends the latest edits.
     */
    private User me;
    /**
     * Locale grouping format used for row text and for parsing input. By default it keeps at most
     * three fraction digits, so 10000 shows as "10,000" in an English locale and 2.34567 shows as
     * "2.346".
     */
    private NumberFormat numberFormat;
    /**
     * Prefill format with no grouping and up to six fraction digits, so the dialog shows "10000"
     * or "2.5" rather than grouped text.
     */
    private DecimalFormat decimalFormat;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments carrying a Serializable User under "user"; every later call on me
        // depends on it.
        me = (User) getArguments().getSerializable("user");
        // Both formats are created before populateList because every row formats its value while
        // it is being built.
        numberFormat = NumberFormat.getInstance();
        decimalFormat = new DecimalFormat("#.######");
        populateList();
    }

    /**
     * Rows appear in the order they are added. The sleep row needs a device id with sleep ability;
     * the stair row is decided by PeripheralUtil from getPebbleId alone.
     */
    private void populateList() {
        addView(makeStepGoalEntry());
        addView(makeMinutesGoalEntry());
        addView(makeDistanceGoalEntry());
        addView(makeCaloriesGoalEntry());

        if (me.hasPebbleId() && PeripheralUtil.hasSleepCountingAbilities(me.getPebbleId())) {
            addView(makeSleepGoalEntry());
        }

        if (PeripheralUtil.hasStairCountingAbilities(me.getPebbleId())) {
            addView(makeStairGoalEntry());
        }
    }

    /**
     * Row for the daily step goal. The click listener builds a new dialog on each tap, so the
     * prefill always reflects the current value in me.
     */
    private RelativeLayout makeStepGoalEntry() {
        final RelativeLayout entry = makeEntryTemplate();
        setEntryTitle(entry, getString(R.string.GOAL_SETTINGS_STEPS));
        // we currently just set a long and don't save double precision, so we should format like long.
        setEntryValue(entry, numberFormat.format(me.getGoalSteps()), getString(R.string.goals_steps_cont_desc));

        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BriratecInputDialog dialog = new BriratecInputDialog(getActivity());
                dialog.setTitle(R.string.set_goals);
                String headerString = String.format(getString(R.string.set_your_goal_message), getString(R.string.goal_for_steps));
                final EditText stepsGoalBox = dialog.getNewEditTextFieldWithHeader(headerString, decimalFormat.format(me.getGoalSteps()));
                // Number-class input offers no decimal key, which matches the whole-number step
                // goal.
                stepsGoalBox.setInputType(InputType.TYPE_CLASS_NUMBER);
                stepsGoalBox.setContentDescription(getString(R.string.goals_steps_cont_desc));

                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // parse reads the leading number and throws ParseException only when
                            // the text does not start with one. longValue drops any fraction, so
                            // "8000.7" is stored as 8000.
                            long stepsValue = numberFormat.parse(stepsGoalBox.getText().toString()).longValue();
                            setGoals(Goal.Category.STEP, stepsValue, entry, numberFormat.format(stepsValue), R.string.goals_steps_cont_desc);
                        } catch (ParseException pe) {
                            BriratecInfoDialog.showNumberFormatExceptionErrorDialog(getActivity());
                        }
                        // Runs after the try, so the goals are sent even when parsing failed and
                        // nothing changed; the dialog closes either way.
                        pushChangesToServer();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        if ("sbw".equals("acer")) {
            setEntryIcon(entry, R.drawable.ic_goal_steps);
        }

        return entry;
    }

    /**
     * Row for the active-minutes goal, which is stored as a double.
     */
    private RelativeLayout makeMinutesGoalEntry() {
        final RelativeLayout entry = makeEntryTemplate();
        setEntryTitle(entry, getString(R.string.GOAL_SETTINGS_TIME));
        // goalMinutes is a double, so we format it like a double.
        setEntryValue(entry, numberFormat.format(me.getGoalMinutes()), getString(R.string.goals_minutes_cont_desc));

        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BriratecInputDialog dialog = new BriratecInputDialog(getActivity());
                dialog.setTitle(R.string.set_goals);
                String headerString = String.format(getString(R.string.set_your_goal_message), getString(R.string.goal_for_minutes));
                final EditText goalBox = dialog.getNewEditTextFieldWithHeader(headerString, decimalFormat.format(me.getGoalMinutes()));
                // Phone-class input keeps a numeric keypad that also offers punctuation, so
                // fractional values such as 30.5 can be typed.
                goalBox.setInputType(InputType.TYPE_CLASS_PHONE);
                goalBox.setContentDescription(getString(R.string.goals_minutes_cont_desc));

                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            double minutesValue = numberFormat.parse(goalBox.getText().toString()).doubleValue();
                            setGoals(Goal.Category.ACTIVITY_MINUTES, minutesValue, entry, numberFormat.format(minutesValue), R.string.goals_minutes_cont_desc);
                        } catch (ParseException pe) {
                            BriratecInfoDialog.showNumberFormatExceptionErrorDialog(getActivity());
                        }
                        pushChangesToServer();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        if ("sbw".equals("acer")) {
            setEntryIcon(entry, R.drawable.ic_goal_activity);
        }

        return entry;
    }

    /**
     * Distance row. The row and the prefill show getConvertedGoalDistance, while the stored goal
     * is in kilometres.
     */
    private RelativeLayout makeDistanceGoalEntry() {
        final RelativeLayout entry = makeEntryTemplate();
        setEntryTitle(entry, getString(R.string.GOAL_SETTINGS_DISTANCE));
        double distance = me.getConvertedGoalDistance();
        setEntryValue(entry, numberFormat.format(distance), getString(R.string.goals_distance_cont_desc));

        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BriratecInputDialog dialog = new BriratecInputDialog(getActivity());
                dialog.setTitle(R.string.set_goals);
                int units = me.getProfile().getUnits();
                // A profile units value of 0 is treated as kilometres and any other value as
                // miles; the header names the unit the user types in.
                final String milesOrKilometers = getString(units == 0 ? R.string.kilometers_word : R.string.miles_word);
                String headerString = String.format(getString(R.string.set_your_goal_message), milesOrKilometers);
                double distance = me.getConvertedGoalDistance();
                final EditText goalBox = dialog.getNewEditTextFieldWithHeader(headerString, decimalFormat.format(distance));
                goalBox.setInputType(InputType.TYPE_CLASS_PHONE);
                goalBox.setContentDescription(getString(R.string.goals_distance_cont_desc));

                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Units are read again when OK is pressed rather than captured
                            // earlier, so the conversion matches the profile at confirm time.
                            int units = me.getProfile().getUnits();
                            double unconvertedDistance = numberFormat.parse(goalBox.getText().toString()).doubleValue();
                            // Kilometre input is stored as typed; mile input goes through
                            // convertToMetricKm first. The row text uses the typed value, so the
                            // row stays in the user's unit.
                            double distance = units == 0 ? unconvertedDistance : WeightsAndMeasuresUtil.convertToMetricKm(unconvertedDistance);
                            setGoals(Goal.Category.DISTANCE, distance, entry, numberFormat.format(unconvertedDistance), R.string.goals_distance_cont_desc);
                        } catch (ParseException pe) {
                            BriratecInfoDialog.showNumberFormatExceptionErrorDialog(getActivity());
                        }
                        pushChangesToServer();
                        dialog.dismiss();

                    }
                });
                dialog.show();
            }
        });
        if ("sbw".equals("acer")) {
            setEntryIcon(entry, R.drawable.ic_goal_distance);
        }

        return entry;
    }

    /**
     * Calories row, with the same flow as minutes; the value is stored as a double.
     */
    private RelativeLayout makeCaloriesGoalEntry() {
        final RelativeLayout entry = makeEntryTemplate();
        setEntryTitle(entry, getString(R.string.GOAL_SETTINGS_CALORIES));
        setEntryValue(entry, numberFormat.format(me.getGoalCalories()), getString(R.string.goals_calories_cont_desc));

        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BriratecInputDialog dialog = new BriratecInputDialog(getActivity());
                dialog.setTitle(R.string.set_goals);
                String headerString = String.format(getString(R.string.set_your_goal_message), getString(R.string.goal_for_calories));
                final EditText goalBox = dialog.getNewEditTextFieldWithHeader(headerString, decimalFormat.format(me.getGoalCalories()));
                goalBox.setInputType(InputType.TYPE_CLASS_PHONE);
                goalBox.setContentDescription(getString(R.string.goals_calories_cont_desc));

                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            double caloriesValue = numberFormat.parse(goalBox.getText().toString()).doubleValue();
                            setGoals(Goal.Category.CALORIE, caloriesValue, entry, numberFormat.format(caloriesValue), R.string.goals_calories_cont_desc);
                        } catch (ParseException pe) {
                            BriratecInfoDialog.showNumberFormatExceptionErrorDialog(getActivity());
                        }
                        pushChangesToServer();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        if ("sbw".equals("acer")) {
            setEntryIcon(entry, R.drawable.ic_goal_calories);
        }

        return entry;
    }

    /**
     * Sleep row. The goal is kept in minutes but is shown and entered in hours through
     * NumberFormatterUtil.getHoursForSleepGoal.
     */
    private RelativeLayout makeSleepGoalEntry() {
        final RelativeLayout entry = makeEntryTemplate();
        setEntryTitle(entry, getString(R.string.GOAL_SETTINGS_SLEEP));
        setEntryValue(entry, NumberFormatterUtil.getHoursForSleepGoal(me.getGoalSleep()), getString(R.string.goals_sleep_cont_desc));

        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BriratecInputDialog dialog = new BriratecInputDialog(getActivity());
                dialog.setTitle(R.string.set_goals);
                String headerString = String.format(getString(R.string.set_your_goal_message), getString(R.string.goal_for_sleep));
                final EditText goalBox = dialog.getNewEditTextFieldWithHeader(headerString, NumberFormatterUtil.getHoursForSleepGoal(me.getGoalSleep()));
                goalBox.setInputType(InputType.TYPE_CLASS_PHONE);
                goalBox.setContentDescription(getString(R.string.goals_sleep_cont_desc));

                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Uses a fresh locale NumberFormat, which parses the same way as
                            // numberFormat.
                            double sleepHours = NumberFormat.getInstance().parse(goalBox.getText().toString()).doubleValue();
                            double sleepGoal = sleepHours * 60; // value is stored in minutes
                            // For input 7.5 the stored goal is 450 minutes, while the row shows
                            // "7.5".
                            setGoals(Goal.Category.SLEEP, sleepGoal, entry, numberFormat.format(sleepHours), R.string.goals_sleep_cont_desc);
                        } catch (ParseException pe) {
                            BriratecInfoDialog.showNumberFormatExceptionErrorDialog(getActivity());
                        }
                        pushChangesToServer();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        if ("sbw".equals("acer")) {
            setEntryIcon(entry, R.drawable.ic_goal_sleep);
        }

        return entry;
    }

    /**
     * Stair row, built like the step row: whole-number input that longValue truncates.
     */
    private RelativeLayout makeStairGoalEntry() {
        final RelativeLayout entry = makeEntryTemplate();
        setEntryTitle(entry, getString(R.string.GOAL_SETTINGS_STAIRS));
        // we currently just set a long and don't save double precision, so we should format like long.
        setEntryValue(entry, numberFormat.format(me.getGoalStairs()), getString(R.string.goals_stairs_cont_desc));

        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BriratecInputDialog dialog = new BriratecInputDialog(getActivity());
                dialog.setTitle(R.string.set_goals);
                String headerString = String.format(getString(R.string.set_your_goal_message), getString(R.string.goal_for_stairs));
                final EditText goalBox = dialog.getNewEditTextFieldWithHeader(headerString, decimalFormat.format(me.getGoalStairs()));
                goalBox.setInputType(InputType.TYPE_CLASS_NUMBER);
                goalBox.setContentDescription(getString(R.string.goals_stairs_cont_desc));

                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            long stairsValue = numberFormat.parse(goalBox.getText().toString()).longValue();
                            setGoals(Goal.Category.STAIR, stairsValue, entry, numberFormat.format(stairsValue), R.string.goals_stairs_cont_desc);
                        } catch (ParseException pe) {
                            BriratecInfoDialog.showNumberFormatExceptionErrorDialog(getActivity());
                        }
                        pushChangesToServer();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        return entry;
    }

    /**
     * Shared write path for every dialog. Values above maxGoalValue get the same error dialog as a
     * parse failure and leave me and the row unchanged. Otherwise the value is stored in the field
     * for type, cast to long for steps and stairs (which drops fractions), and only then is the
     * row's text and description updated.
     */
    private void setGoals(Goal.Category type, double value, RelativeLayout entry, String newEntryText, int desc) {
        if( value > maxGoalValue ) {
            BriratecInfoDialog.showNumberFormatExceptionErrorDialog(getActivity());
            return;
        }

        switch (type) {
            case STEP:
                me.setGoalSteps((long)value);
                break;
            case ACTIVITY_MINUTES:
                me.setGoalMinutes(value);
                break;
            case DISTANCE:
                me.setGoalDistance(value); // assumed to be in metric system here
                break;
            case CALORIE:
                me.setGoalCalories(value);
                break;
            case SLEEP:
                me.setGoalSleep(value);
                break;
            case STAIR:
                me.setGoalStairs((long)value);
                break;
            default:
                // An unknown category is reported and logged, and the method returns before the
                // row text changes.
                Crashlytics.getInstance().core.logException(new IllegalArgumentException("Entered an invalid goal type: " + type));
                Log.e(FRAGMENT_TAG, "Entered an invalid goal type: " + type);
                return;
        }
        // The fragment may be detached by the time the dialog is confirmed, which is why the
        // description goes through getStringIfAdded.
        setEntryValue(entry, newEntryText, getStringIfAdded(desc));
    }

    /**
     * getString on a detached fragment throws IllegalStateException, so the fixed description
     * "Goal" is used in that case.
     */
    private String getStringIfAdded(int resId) {
        return isAdded() ? getString(resId) : "Goal";
    }

    /**
     * Sends every goal, not only the edited one, in a Bundle tagged SAVE_GOALS through the host
     * activity to the background service. "steps" and "stairs" are longs and the other keys are
     * doubles. Nothing is sent without an activity, and the host must be a BriratecMainActivity or
     * the cast throws.
     */
    @Override
    public void pushChangesToServer() {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("steps", me.getGoalSteps());
            bundle.putDouble("distance", me.getGoalDistance());
            bundle.putDouble("time", me.getGoalMinutes());
            bundle.putDouble("calories", me.getGoalCalories());
            bundle.putDouble("sleep", me.getGoalSleep());
            bundle.putLong("stairs", me.getGoalStairs());

            Message message = new Message();
            message.what = AndroidConstants.SAVE_GOALS;
            message.setData(bundle);

            ((BriratecMainActivity) getActivity()).sendMessageToBackgroundService(message);
        }
    }
}
