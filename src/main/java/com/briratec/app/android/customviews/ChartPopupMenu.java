/*
 * Shows a transparent popup with four options, each paired with a check mark view, and behaves as
 * a single-choice list. Clicking an option makes its check the only visible one, and the listener
 * is called only when the choice actually changed. The selected option is read back from whichever
 * check is visible. Hiding or showing an option remeasures the content so that the window size
 * follows it. Option also maps to and from lowercase strings.
 */
package com.briratec.app.android.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.briratec.app.android.R;

public class ChartPopupMenu extends PopupWindow {
    public enum Option {
        DAY(R.id.day, R.id.check_day, "daily"),
        WEEK(R.id.week, R.id.check_week, "weekly"),
        CHART(R.id.chart, R.id.check_chart, "chart"),
        LOG(R.id.logs, R.id.check_logs, "log"),
        ;

        final int optionId;
        final int checkId;
        final String jsonString;

        Option(int optionId, int checkId, String jsonString) {
            this.optionId = optionId;
            this.checkId = checkId;
            this.jsonString = jsonString;
        }

        public int getOptionId() {
            return this.optionId;
        }

        public int getCheckId() {
            return this.checkId;
        }

        /**
         * Matching ignores case, so "Weekly" gives WEEK. An unknown or null string returns null.
         */
        public static Option getOptionFromString(String jsonString) {
            for (Option option : Option.values()) {
                if (option.jsonString.equalsIgnoreCase(jsonString)) {
                    return option;
                }
            }
            return null;
        }
    }

    public interface OptionClickListener {
        void onOptionClicked();
    }

    public ChartPopupMenu(Context context) {
        super(context);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = View.inflate(context, R.layout.chart_menu_layout, null);
        this.setContentView(view);
        remeasure();
    }

    public void setOnOptionClicked(final Option option, final OptionClickListener listener) {
        getContentView().findViewById(option.getOptionId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setChecked(option.getCheckId())) {
                    listener.onOptionClicked();
                }
            }
        });
    }

    /**
     * Shows the matching check and hides all the others. Returns false only when that check was
     * already visible. An id that matches no option hides every check and still returns true.
     */
    public boolean setChecked(int checkId) {
        boolean changed = true;
        for (Option option : Option.values()) {
            if (option.getCheckId() == checkId) {
                View optionToCheck = getContentView().findViewById(option.getCheckId());
                if (optionToCheck.getVisibility() == View.VISIBLE) {
                    changed = false;
                } else {
                    optionToCheck.setVisibility(View.VISIBLE);
                }
            } else {
                getContentView().findViewById(option.getCheckId()).setVisibility(View.INVISIBLE);
            }
        }
        return changed;
    }

    public boolean setOptionVisibility(Option option, int visibility) {
        View optionView = getContentView().findViewById(option.getOptionId());
        // Returns whether the visibility changed, and the window is resized only when it did.
        if (optionView.getVisibility() != visibility) {
            getContentView().findViewById(option.getOptionId()).setVisibility(visibility);
            remeasure();
            return true;
        } else {
            return false;
        }
    }

    private void remeasure() {
        View view = getContentView();
        // Measures the content without limits so the window takes its natural size, for example
        // after an option is set to GONE.
        view.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        this.setWidth(view.getMeasuredWidth());
        this.setHeight(view.getMeasuredHeight());
    }

    public Option getSelectedOption() {
        // Checks the options in declaration order and returns the first one with a visible check,
        // or null if no check is visible.
        for (Option option : Option.values()) {
            if (getContentView().findViewById(option.getCheckId()).getVisibility() == View.VISIBLE) {
                return option;
            }
        }
        return null;
    }
}
