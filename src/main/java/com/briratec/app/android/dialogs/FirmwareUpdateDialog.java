/*
 * Offers a firmware update: it shows a message naming the device and a fixed time estimate, and on
 * Install it hands the file name to a callback before closing. The dialog cannot be cancelled with
 * the back key. When the stored force-update flag is set, the Later button is hidden as well. The
 * don't-show-again checkbox is saved to preferences whenever the dialog stops, which includes
 * dismissal through Later or Install.
 */
package com.briratec.app.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.util.SharedPreferencesUtil;

public class FirmwareUpdateDialog extends Dialog {

    private ProgressBar progressBar;
    private CheckBox dontShowCheck;

    private int nameId;
    private String fileName;
    private final FirmwareUpdateCallBack listener;

    public FirmwareUpdateDialog(Context context, String fileName, FirmwareUpdateCallBack listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.firmware_update_layout);
        setCancelable(false);
        this.fileName = fileName;
        this.listener = listener;
        build();
        // Applied after the content is set, so the dialog spans the full screen width.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Relies on build having assigned dontShowCheck, which the constructor always does.
        SharedPreferencesUtil.setDontShowUpdate(getContext(), dontShowCheck.isChecked());
    }

    private void build() {
        setSoftwareUpgradeMessage();
        setEstimatedTime();
        if(SharedPreferencesUtil.getForceUpdate(getContext())) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            findViewById(R.id.later).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInstall();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        dontShowCheck = (CheckBox) findViewById(R.id.dont_show);

        Typeface fontOpenSansRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        dontShowCheck.setTypeface(fontOpenSansRegular);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
        setSoftwareUpgradeMessage();
    }

    private void setSoftwareUpgradeMessage() {
        TextView textView = (TextView) findViewById(R.id.update_desc);
        // setNameId calls this again, so the device name can change after construction.
        String text = String.format(getContext().getString(R.string.OTA_NEW_VERSION_AVAILABLE), getDeviceNameFromId());
        textView.setText(text);
    }

    private void setEstimatedTime() {
        TextView textView = (TextView) findViewById(R.id.estimated_time);
        // Fixed estimate
        String time = "10";
        String text = String.format(getContext().getString(R.string.estimated_time), time);
        textView.setText(text);
    }

    private void startInstall() {
        // The second argument is always false here; the checkbox state reaches preferences through
        // onStop instead.
        listener.onInstall(fileName, false);
        dismiss();
    }

    private String getDeviceNameFromId() {
        // A nameId of 0, the default, falls back to the play string.
        return nameId > 0 ? getContext().getString(nameId) : getContext().getString(R.string.play);
    }

    public void setProgress(double progress) {
        progressBar.setMax(100);
        // Progress is a fraction scaled to a percent and truncated, so 0.375 shows as 37.
        progressBar.setProgress((int) (100 * progress));
    }


    public interface FirmwareUpdateCallBack {
        public void onInstall(String fileName, boolean dontShowAgain);
    }
}
