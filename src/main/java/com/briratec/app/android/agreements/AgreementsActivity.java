package com.briratec.app.android.agreements;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.briratec.app.android.DependencyInjector;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.charts.ChartUtil;
import com.briratec.app.android.features.journal.JournalManager;
import com.briratec.app.feedback.EmailFeedback;
import com.briratec.app.feedback.Feedback;
import com.briratec.app.rootUrl.RootUrl;

/**
 * Shows the Terms of Service and Privacy Policy, with options to accept or decline.
 *
 * Uses a WebView to show the ToS and Privacy Policy pages, but requires a manual action (clicking the
 * Accept button in the ToS page) to show the Privacy Policy. Accepting the Privacy Policy as well
 * records the acceptance in SharedPreferences and opens the main Activity.
 */
public class AgreementsActivity extends Activity implements DependencyInjector {

    // Shows which agreement page was clicked to launch this Activity. If this is
    // present, then this Activity will only show the clicked Page instead of go through the
    // ToS --> PP agreement flow.
    public final static String STRING_SHOW_PAGE = "string_show_page";

    // Indicates the ToS and PP pages have been accepted by the user. This is
    // stored as a boolean value in SharedPreferences.
    public final static String AGREEMENTS_ACCEPTED = "agreementsAccepted";
    // Page values for STRING_SHOW_PAGE.
    public final static String PAGE_TERMS_OF_SERVICE = "terms_of_service";
    public final static String PAGE_PRIVACY_POLICY = "privacy_policy";

    /**
     * Created in onCreate and returned through getRootUrl, so it is null until onCreate has run.
     */
    private RootUrl rootUrl;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreements_layout);

        webView = (WebView) findViewById(R.id.web_view);
        rootUrl = new RootUrl();
        rootUrl.loadUrlMapFromSharedPrefs(this);

        // Setup detail page navigation
        final View declineButton = findViewById(R.id.declineButton);
        final View acceptButton = findViewById(R.id.acceptButton);

        // If STRING_SHOW_PAGE is present, only show the designated page and allow the user to
        // navigate back to where it came. This behaves differently from if the Activity is launched
        // through startup logic.
        if (getIntent().hasExtra(STRING_SHOW_PAGE)) {
            String page = getIntent().getStringExtra(STRING_SHOW_PAGE);
            // An unknown page value matches no case and leaves the WebView empty. A null extra
            // makes the string switch throw.
            switch(page) {
                case PAGE_TERMS_OF_SERVICE:
                    showToS();
                    break;
                case PAGE_PRIVACY_POLICY:
                    showPP();
                    break;
            }

            // In view-only mode there is no choice to make: the accept button just closes the page
            // and nothing is recorded.
            declineButton.setVisibility(View.GONE);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // Startup logic
            showToS();

            // Declining closes the Activity.
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPP();

                    // Accepting the Privacy Policy records the acceptance and opens the main Activity.
                    acceptButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The preferences file and the key share the AGREEMENTS_ACCEPTED name,
                            // so readers must open the file with that name. Mode 0 is
                            // MODE_PRIVATE.
                            final SharedPreferences sharedPreferences = getSharedPreferences(
                                    AGREEMENTS_ACCEPTED, 0);
                            // apply() writes asynchronously; the in-memory value is updated right
                            // away, before the main Activity starts.
                            sharedPreferences.edit().putBoolean(AGREEMENTS_ACCEPTED, true).apply();

                            final Intent intent = new Intent();
                            intent.setClass(AgreementsActivity.this, BriratecMainActivity.class);
                            startActivity(intent);

                            // finish() removes this screen from the back stack, so pressing back
                            // from the main Activity does not return to the agreements.
                            finish();
                        }
                    });
                }
            });
        }
    }

    private void showToS() {
        webView.loadUrl(getString(R.string.terms_of_service_url));
    }

    private void showPP() {
        webView.loadUrl(getString(R.string.privacy_policy_url));
    }

    /**
     * Returns null; callers of this Activity as a DependencyInjector must handle the missing
     * ChartUtil and JournalManager.
     */
    @Override
    public ChartUtil getChartUtil() {
        return null;
    }

    @Override
    public Feedback getFeedback() {
        return new EmailFeedback();
    }

    @Override
    public JournalManager getJournalManager() {
        return null;
    }

    @Override
    public RootUrl getRootUrl() {
        return this.rootUrl;
    }
}
