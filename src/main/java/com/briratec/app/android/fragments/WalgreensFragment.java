/*
 * Shows a points screen made of two HTML string resources rendered as tappable links, a button
 * that opens a URL taken from resources, and the current user's estimated point total.
 * onCreateView sets up the static text and the button. onActivityCreated fills in the points
 * afterwards, because that step needs the host activity's current user.
 */
package com.briratec.app.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.model.User;
import com.briratec.app.util.WalgreensUtil;

public class WalgreensFragment extends Fragment {

    public static final String FRAGMENT_TAG = "fragment_WALGREENS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.walgreens_layout, container, false);
        TextView clickForDetailsTextView = (TextView) view.findViewById(R.id.click_for_walgreens_details);

        // Html.fromHtml turns the markup into spans, and LinkMovementMethod makes their links
        // respond to taps; without it the links would be displayed but not open.
        Spanned clickForDetails = Html.fromHtml(getString(R.string.click_for_walgreens_details));
        clickForDetailsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        clickForDetailsTextView.setText(clickForDetails);

        View walgreensButton = view.findViewById(R.id.button_walgreens);
        walgreensButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on the parsed URL lets the system choose an app to open it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.WALGREENS_BUTTON_URL)));
                startActivity(browserIntent);
            }
        });

        TextView estimatedPointsDisclosureTextView = (TextView) view.findViewById(R.id.restriction_disclosure);
        Spanned estimatedPointsDisclosure = Html.fromHtml(getString(R.string.estimated_points_disclosure));
        estimatedPointsDisclosureTextView.setMovementMethod(LinkMovementMethod.getInstance());
        estimatedPointsDisclosureTextView.setText(estimatedPointsDisclosure);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is null if no view was created, so the points are filled only when the layout
        // exists; the host must be a BriratecMainActivity.
        if (getView() != null) {
            User user = ((BriratecMainActivity) getActivity()).getCurrentUser();
            TextView pointTextView = (TextView) getView().findViewById(R.id.points);
            // The result is shown in its plain string form, without number formatting.
            String estimatedPoints = String.valueOf(WalgreensUtil.getPointsForUser(user));
            pointTextView.setText(estimatedPoints);
        }
    }
}
