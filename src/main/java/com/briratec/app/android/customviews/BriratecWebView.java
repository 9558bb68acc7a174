/*
 * Extends WebView to show a progress dialog while pages load and to route mailto links either to
 * the app's feedback screen or to an email intent. It also opens PDF links through the Google Docs
 * viewer and logs load errors to Crashlytics. Its WebViewClient uses two flags, loadingFinished
 * and redirect, so a navigation started before the previous page finished does not dismiss the
 * dialog. goBack records the URL being left in escapeUrl, and when the next finished page has that
 * same URL, onPageFinished steps back once more. The hosting context must implement
 * DependencyInjector to supply the Feedback service.
 */
package com.briratec.app.android.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.android.DependencyInjector;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.dialogs.BriratecProgressDialog;
import com.briratec.app.feedback.Feedback;

public class BriratecWebView extends WebView {

    private final String TAG = "BriratecWebView";
    private BriratecProgressDialog dialog;
    private boolean loadingFinished = true;
    /**
     * Set when a new URL is requested while a load is still running. The next onPageFinished
     * consumes it and sets it back to false.
     */
    private boolean redirect = false;
	private boolean pdfWrapped = false;
	private String escapeUrl = null;

    public BriratecWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        build(context);
    }

    public BriratecWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public BriratecWebView(Context context) {
        super(context);
        build(context);
    }

    private void build(Context context) {
        dialog = new BriratecProgressDialog(context);

        // Construction fails outright without this dependency, so the view cannot be inflated
        // under any other context.
        if (!(context instanceof DependencyInjector))
            throw new IllegalStateException("Cannot retrieve dependency 'Feedback'.");

        final Feedback feedback = ((DependencyInjector) context).getFeedback();

        setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL means this client performs each navigation itself,
				// through the mail handling or loadUrl below.
				if (url.startsWith("mailto:"))
					handleMailToUrl(url);
				else {
					if (!loadingFinished)
						redirect = true;

					// The flag stops a second wrap, since the viewer URL built here still contains
					// ".pdf". Nothing in this class clears it, so only the first PDF link is
					// wrapped.
					if (url.contains(".pdf") && !pdfWrapped) {
						String googleDocPdfUrl = "https://docs.google.com/gview?embedded=true&url=";
						url = googleDocPdfUrl + url;
						pdfWrapped = true;
					}
					loadingFinished = false;
					loadUrl(url);
				}
				return true;
			}

            private void handleMailToUrl(String url) {

                String general = "mailto:" + getContext().getString(R.string.PAIRING_CONTACT_GENERAL);
                // The case-insensitive match opens the in-app feedback screen, with the current
                // user when hosted by the main activity.
                if (url.equalsIgnoreCase(general)) {
                    if (getContext() instanceof BriratecMainActivity) {
                        BriratecMainActivity mainActivity = (BriratecMainActivity) getContext();
                        feedback.showFeedback(getContext(), mainActivity.getCurrentUser(), null);
                    } else {
                        feedback.showFeedback(getContext(), null, null);
                    }
                } else {
                    // Any other mailto address is handed to the system through an ACTION_SENDTO
                    // intent.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                loadingFinished = false;
                if (dialog != null)
                    dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finish that follows a redirect leaves the dialog up, because the redirected
                // page is still loading.
                if (!redirect) {
                    loadingFinished = true;
                    if (dialog != null)
                        dialog.dismiss();

                }

                if (loadingFinished && !redirect) {
                    if (dialog != null) {
                        dialog.dismiss();
                        // Title and message are reset to 0 after each completed load, so custom
                        // texts set through setDialogTitle or setDialogMessage last for one load.
                        dialog.setTitle(0);
                        dialog.setMessage(0);
                    }
					// Landing again on the URL that goBack left steps back once more. Any other
					// page clears escapeUrl so a later load is not affected.
					if (url.equals(escapeUrl))
						BriratecWebView.this.goBack();
					else
						escapeUrl = null;
                } else {
                    redirect = false;
                }
            }

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (BriratecWebView.this.getContext() == null) {
					// without a context there is nothing to report
					return;
				}
				String error = "In BriratecWebView, we failed to load " + failingUrl + " for the following reason: errorCode:" + errorCode + ", and description:" + description;
				Log.e(TAG, error);
				// The error is wrapped in an exception only so Crashlytics records it as a
				// non-fatal report.
				Crashlytics.getInstance().core.logException(new IllegalStateException(error));
			}
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // The dialog is nulled after dismissal, so the null checks in the page callbacks skip it
        // after destroy.
        dialog.dismiss();
        dialog = null;
    }

	@Override
	public void goBack() {
		escapeUrl = getUrl();
		super.goBack();
	}

    public void setDialogTitle(int title) {
        dialog.setTitle(title);
    }

    public void setDialogMessage(int message) {
        dialog.setMessage(message);
    }
}
