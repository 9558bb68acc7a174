package com.briratec.app.android.fragments;

import com.briratec.app.android.BriratecMainActivity;

/**
 * A screen that is asked first when the user presses Back.
 */
public interface BackableFragment {
    /**
     * @return true when the screen handled the press itself
     */
    boolean onBackPressed(BriratecMainActivity activity);
}
