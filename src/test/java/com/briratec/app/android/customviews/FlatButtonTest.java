package com.briratec.app.android.customviews;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.briratec.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlatButtonTest {
    @Test
    public void aTapThatEndsOnTheButtonShowsItUnpressedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        FlatButton button = new FlatButton(context);
        button.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 200, 80);

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 40, 0));
        assertEquals(context.getResources().getColor(R.color.black), button.getCurrentTextColor());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 40, 0));
        assertEquals(context.getResources().getColor(R.color.white), button.getCurrentTextColor());
    }
}
