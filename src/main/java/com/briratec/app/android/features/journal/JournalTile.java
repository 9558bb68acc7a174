/*
 * Shows today's value for one journal type as a half-width tile, with a header and icon picked by
 * type, a ring, a description and the value. The constructor inflates the layout, registers the
 * tile with the JournalManager and asks it for today's data. Each value delivered to
 * onNewValueAvailable then updates the text and the ring. Detaching from the window removes the
 * listener. getFragmentType and getBundle point at the chart screen for the same type.
 */
package com.briratec.app.android.features.journal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.charts.ChartActivityType;
import com.briratec.app.android.charts.ChartFragment;
import com.briratec.app.android.customviews.RingCounterView;
import com.briratec.app.model.User;
import com.briratec.app.tiles.Tile;

public class JournalTile extends Tile implements TodayJournalListener {
    private final JournalManager journalManager;
    private final JournalType journalType;

    private final RingCounterView ringCounterView;
    private final TextView descriptionView;
    private final TextView valueView;

    public JournalTile(Context context, JournalType journalType,
                       JournalManager manager, User user) {
        super(context, null, Tile.Size.HALF_WIDTH);
        this.journalType = journalType;
        journalManager = manager;

        final View view = inflate(context, R.layout.journal_tile, null);
        addView(view);

        TextView header = (TextView) findViewById(R.id.header);
        header.setText(getHeaderTextId());

        ringCounterView = (RingCounterView) view.findViewById(R.id.ring_view);
        ringCounterView.setColor(getResources().getColor(R.color.navy_blue));
        // The ring starts full; onNewValueAvailable later sets it to either 360 or 0 degrees.
        ringCounterView.setDegreesFilled(360);

        ImageView iconView = (ImageView) view.findViewById(R.id.icon_view);
        iconView.setImageResource(getIconId());

        descriptionView = (TextView) findViewById(R.id.description_view);
        valueView = (TextView) findViewById(R.id.value_view);

        // The listener is added before the fetch is requested, so any value the manager reports
        // for this fetch finds the tile already registered.
        manager.addListener(this);
        manager.fetchTodayData(context, user, getType());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(0);

        // The single child is measured to exactly the tile's measured size minus padding. For a
        // 300 px wide tile with 10 px padding on each side, the child is measured at exactly 280
        // px.
        final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() +
                getMeasuredWidth(), getPaddingTop() + getMeasuredHeight());
    }

    @Override
    public JournalType getType() {
        return journalType;
    }

    @Override
    public void onNewValueAvailable(int value) {
        // -1 marks a day with no entries: the description switches to the no-logs text, the value
        // is blanked and the ring is emptied. Any other value is shown as the level with a full
        // ring.
        if (value != -1) {
            descriptionView.setText(R.string.level);
            valueView.setText(String.valueOf(value));
            ringCounterView.setDegreesFilled(360);
        } else {
            descriptionView.setText(R.string.no_logs_today);
            valueView.setText("");
            ringCounterView.setDegreesFilled(0);
        }

        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering stops the manager from pushing later values into a tile that is no longer
        // attached.
        journalManager.removeListener(this);
    }

    @Override
    public BriratecMainActivity.FragmentType getFragmentType() {
        return BriratecMainActivity.FragmentType.CHART;
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = null;
        // Each journal type maps to its chart type, and SLEEP uses the sleep-quality chart. A type
        // with no case leaves the bundle null.
        switch (getType()) {
        case PAIN:
            bundle = ChartFragment.getBundleForChart(ChartActivityType.PAIN);
            break;
        case ANXIETY:
            bundle = ChartFragment.getBundleForChart(ChartActivityType.ANXIETY);
            break;
        case SLEEP:
            bundle = ChartFragment.getBundleForChart(ChartActivityType.SLEEP_QUALITY);
            break;
        default:
            break;
        }
        return bundle;
    }

    /**
     * Like getIconId, this maps the tile's type to a resource id and leaves 0 for a type with no
     * case.
     */
    private int getHeaderTextId() {
        int id = 0;
        switch (journalType) {
        case PAIN:
            id = R.string.pain_log;
            break;
        case ANXIETY:
            id = R.string.anxiety_log;
            break;
        case SLEEP:
            id = R.string.sleep_quality_log;
            break;
        default:
            break;
        }
        return id;
    }

    private int getIconId() {
        int id = 0;
        switch (journalType) {
        case PAIN:
            id = R.drawable.icon_pain;
            break;
        case ANXIETY:
            id = R.drawable.icon_anxiety;
            break;
        case SLEEP:
            id = R.drawable.icon_sleep_quality;
            break;
        default:
            break;
        }
        return id;
    }
}
