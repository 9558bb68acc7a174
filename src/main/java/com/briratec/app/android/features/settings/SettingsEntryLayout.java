/*
 * A RelativeLayout for one settings row that checks, after each measure pass, whether the title
 * (or icon) and the detail text fit side by side. If they do not, it drops vertical centring and
 * places the detail text below the title. When space returns, it restores the centred layout. The
 * repositioned flag records which layout is active, so the rules are rewritten only on a change.
 */
package com.briratec.app.android.features.settings;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.briratec.app.android.R;

public class SettingsEntryLayout extends RelativeLayout {
    private boolean repositioned = false;
    private View entryDescription;

    public SettingsEntryLayout(Context context) {
        super(context);
    }

    public SettingsEntryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsEntryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // onMeasure relies on this view, so a row without R.id.detail_text fails there.
        this.entryDescription = findViewById(R.id.detail_text);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // removeRule exists only from API 17, so older devices keep the inflated layout unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View leftView = findEntryTitleView();
            // Example: a width of 400 with 16 padding on each side leaves 368. A 200-wide
            // description with 8 plus 8 margins leaves 152. A 160-wide title then gives -8, so the
            // description moves below the title.
            int remainingWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            remainingWidth -= getTotalWidth(entryDescription);
            boolean needsMoreSpace = remainingWidth - getTotalWidth(leftView) <= 0;
            // changeRules flips the flag, so it is called only on a transition. The new params
            // trigger another layout, and the now-matching flag stops that pass from flipping
            // back.
            if (needsMoreSpace != this.repositioned) {
                changeRules(needsMoreSpace, leftView, entryDescription);
            }
        }
    }

    /**
     * Adds the measured width and the left and right margins; the view's params must be
     * RelativeLayout.LayoutParams.
     */
    private int getTotalWidth(View view) {
        int width = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        width += view.getMeasuredWidth();
        width += layoutParams.rightMargin;
        width += layoutParams.leftMargin;
        return width;
    }

    /**
     * Takes the first visible child that is not the description as the left view, and throws when
     * there is none.
     */
    private View findEntryTitleView() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.getId() != entryDescription.getId()) {
                return child;
            }
        }
        throw new IllegalStateException("all Settings Entries must have an entry title or icon view set");
    }

    private void changeRules(boolean needsMoreSpace, View leftView, View rightView) {
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftView.getLayoutParams();
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightView.getLayoutParams();

        if (needsMoreSpace) {
            leftParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            rightParams.removeRule(RelativeLayout.CENTER_VERTICAL);

            rightParams.addRule(RelativeLayout.BELOW, leftView.getId());
        } else {
            leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL);

            rightParams.removeRule(RelativeLayout.BELOW);
        }

        leftView.setLayoutParams(leftParams);
        rightView.setLayoutParams(rightParams);
        repositioned = !repositioned;
    }
}
