/*
 * Provides an abstract base for settings screens: it inflates a fixed layout, and subclasses build
 * rows with makeEntryTemplate and the setEntry helpers or with makeGap, then append them through
 * addView, which puts a divider line after each one. It also offers ready-made version and rate
 * rows, and the version row can count taps toward a debug mode for sandbox accounts. When the
 * fragment stops it posts a push-changes message to the host activity's background service, with
 * isLogout choosing one of its arguments. Several methods cast the host to BriratecMainActivity,
 * so the fragment only works inside that activity.
 */
package com.briratec.app.android.features.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briratec.app.android.AppRater;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.model.User;
import com.briratec.app.util.EmailValidator;

public abstract class SettingsFragment extends Fragment {
    /**
     * Taps on the version row since this fragment instance was created; it is never reset, so the
     * countdown carries across taps.
     */
    private int debugClickCount = 0;
    /**
     * Read by pushChangesToServer to choose arg2: true sends 0 and false sends 1; subclasses are
     * the ones that set it.
     */
    protected boolean isLogout = false;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_layout, container, false);
    }

    /**
     * Returns the inner R.id.container rather than the root, so every helper that adds or inflates
     * rows works against that container; null before onCreateView has produced a view or after it
     * is torn down.
     */
    @Override public LinearLayout getView(){
        return super.getView() == null ? null : (LinearLayout) super.getView().findViewById(R.id.container);
    }

    /**
     * Silently drops the row when there is no view yet; otherwise each row is followed by a
     * divider, so rows and lines alternate in the container.
     */
    protected void addView(View view) {
        if (getView() != null) {
            getView().addView(view);
            getView().addView(makeLine());
        }
    }

    private View makeLine() {
        View line = new View(getActivity());

        // Full width, 2 px tall.
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        int col = R.color.settings_divider;
        int leftmost = 0;
        // Inset the divider except on the acer build
        switch ("sbw"){
            case "acer":
                break;
            default:
                leftmost = 20;
        }
        // With the literal switched on above, the default branch runs, so the line starts 20 px in
        // from the left edge.
        layoutParams.setMargins(leftmost, 0, 0, 0);


        line.setLayoutParams(layoutParams);
        line.setBackgroundColor(getResources().getColor(col));

        return line;
    }

    protected View makeGap(String gapText){
        TextView gap = new TextView(getActivity());

        // A fixed 90 px tall band used as a section header between groups of rows.
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 90);

        layoutParams.setMargins(0, 0, 0, 0);

        gap.setLayoutParams(layoutParams);
        gap.setBackgroundColor(getResources().getColor(R.color.gallery_gray));
        gap.setText(gapText);
        gap.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Converts 10 dp to pixels, rounding to nearest: at density 2.0 this gives (int) 20.5 =
        // 20, and at 1.5 it gives (int) 15.5 = 15.
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (10 * scale + 0.5f);
        gap.setGravity(Gravity.CENTER_VERTICAL);

        //Set left padding
        gap.setPadding(pixels, 0, 0, 0);

        return gap;
    }

    protected RelativeLayout makeEntryTemplate() {
        // Passes the container only so the row's layout params resolve; the row is not attached,
        // so callers must still hand it to addView.
        return (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.settings_entry, getView(), false);
    }

    protected void setEntryTitle(View entry, String text) {
        TextView textView = (TextView)entry.findViewById(R.id.header_text);
        textView.setText(text);
    }

    /**
     * Makes the detail text visible as well as filling it, so rows that never call this keep
     * whatever visibility the layout gives that text.
     */
    protected void setEntryValue(View entry, String text, String contDesc) {
        TextView textView = (TextView)entry.findViewById(R.id.detail_text);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setContentDescription(contDesc);
    }

    protected void setEntryIcon(View entry, int resId) {
        ImageView icon = (ImageView) entry.findViewById(R.id.entry_icon);
        icon.setImageResource(resId);
    }

    protected void pushChangesToServer() {
        Message msg = Message.obtain();

        msg.what = AndroidConstants.SETTINGS_MSG_PUSH_CHANGES;
        msg.arg1 = 0;

        if(isLogout){
            msg.arg2 = 0;
        }
        else{
            msg.arg2 = 1;
        }

        // Assumes the host is BriratecMainActivity; a null or other host throws here.
        BriratecMainActivity activity = ((BriratecMainActivity) getActivity());
        activity.sendMessageToBackgroundService(msg);
    }

    /**
     * Pushes before the superclass stop, so each time the screen stops, the current settings state
     * is sent.
     */
    @Override public void onStop() {
        pushChangesToServer();
        super.onStop();
    }

    protected View makeVersionEntry() {
        RelativeLayout entry = makeEntryTemplate();

        setEntryTitle(entry, getString(R.string.APP_SETTINGS_VERSION));
        // If the package lookup fails, the error is logged and the row keeps its title with no
        // value shown.
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            setEntryValue(entry, versionName, getString(R.string.app_version_cont_desc));
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("fragment_APP_SETTINGS", e.getMessage(), e);
        }

        // Only sandbox usernames get a tappable version row: taps 1 to 4 show nothing, taps 5 to 9
        // show a toast counting down from 5 to 1, and the tenth calls enableTestFragmentAndRestart
        // on the host.
        if (EmailValidator.isValidSandboxEmail(((BriratecMainActivity) getActivity()).getCurrentUser().getUsername())) {
            entry.setClickable(true);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    debugClickCount++;
                    if (debugClickCount == 10) {
                        ((BriratecMainActivity) getActivity()).enableTestFragmentAndRestart();
                    } else if (debugClickCount >= 5) {
                        Toast.makeText(getActivity(), String.format("%d clicks until debug mode enabled", 10 - debugClickCount), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return entry;
    }

    protected View makeRateEntry() {
        RelativeLayout entry = makeEntryTemplate();

        // The title string takes the app name as its format argument.
        setEntryTitle(entry, getString(R.string.rate_briratec, getString(R.string.app_name)));
        entry.setContentDescription(getString(R.string.rate_app_cont_desc));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.startRateActivity(getActivity());
            }
        });

        return entry;
    }

    protected User getCurrentUser() {
        return ((BriratecMainActivity)getActivity()).getCurrentUser();
    }
}
