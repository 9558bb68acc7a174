/*
 * Builds the app settings list. A version entry and a rate entry are always added, and
 * terms-of-use and privacy-policy entries are added only when the build's agreement level is
 * REQUIRE. Tapping an agreement entry opens AgreementsActivity at the page key given for that
 * entry.
 */
package com.briratec.app.android.features.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.briratec.app.android.BuildConfig;
import com.briratec.app.android.R;
import com.briratec.app.android.agreements.AgreementsActivity;
import com.briratec.app.android.datastructures.AgreementLevel;

public class AppSettingsFragment extends SettingsFragment {
    public static final String FRAGMENT_TAG = "fragment_APP_SETTINGS";

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.addView(makeVersionEntry());
        this.addView(makeRateEntry());
        if (BuildConfig.AGREEMENT_LEVEL
                .equals(AgreementLevel.REQUIRE)) {
            this.addView(makeAgreementsEntry(R.string.terms_of_use,
                    "terms_of_service"));
            this.addView(makeAgreementsEntry(R.string.privacy_policy,
                    "privacy_policy"));
        }
    }

    /**
     * The page key is final so the click listener can capture it, and each entry carries its own
     * key.
     */
    private View makeAgreementsEntry(int titleResource,
            final String startPage) {
        RelativeLayout settingEntry = this.makeEntryTemplate();
        this.setEntryTitle(settingEntry, this.getString(titleResource));
        settingEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAgreementsActivity(startPage);
            }
        });
        return settingEntry;
    }

    private void startAgreementsActivity(final String startPage) {
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(),
                AgreementsActivity.class);
        // The page key travels in the string_show_page extra, and the intent targets
        // AgreementsActivity explicitly by class.
        intent.putExtra("string_show_page", startPage);
        startActivity(intent);
    }
}
