/*
 * Info dialog with a progress indicator: showProgress and hideProgress switch the layout's
 * progress view between VISIBLE and GONE, so hiding also frees its space.
 */
package com.briratec.app.android.dialogs;

import android.content.Context;
import android.view.View;

import com.briratec.app.android.R;

public class BriratecProgressDialog extends BriratecInfoDialog {
    public BriratecProgressDialog(Context context) {
        super(context, R.layout.briratec_progress_dialog_layout);
    }

    public void showProgress() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

}
