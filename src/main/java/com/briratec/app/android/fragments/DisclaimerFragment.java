package com.briratec.app.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratec.app.android.BuildConfig;
import com.briratec.app.android.R;

/**
 * The disclaimer shown under the sign-up forms, unless the build hides it.
 */
public class DisclaimerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView disclaimer = new TextView(getActivity());
        disclaimer.setText(getString(R.string.disclaimer, getString(R.string.app_name)));
        disclaimer.setTextColor(getResources().getColor(R.color.grayish));
        disclaimer.setVisibility(BuildConfig.HIDE_DISCLAIMER ? View.GONE : View.VISIBLE);
        return disclaimer;
    }
}
