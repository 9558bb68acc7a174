/*
 * Shows a gallery of four linkable outside apps, each as a row with an icon, a title and a
 * description. Every row carries a bundle with the icon, title, description texts, a link built
 * from entries in the host's root URL map, and an app tag; tapping a row asks the host activity to
 * switch to its APP_LINK fragment with that bundle. Row visibility is set in onLinkedAppsLoaded,
 * which runs once as the view is built and again whenever AppLinkUtil calls back its listener. The
 * fourth bundle builder is static and takes a context and a user, so code outside this fragment
 * can call it; the other builders read the host activity.
 */
package com.briratec.app.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.app.android.DependencyInjector;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.model.User;
import com.briratec.app.util.AppLinkUtil;
import com.briratec.app.util.EnabledFeaturesUtil;

public class AppGalleryFragment extends Fragment implements AppLinkUtil.AppLinkUtilListener {
    public static final String FRAGMENT_TAG = "fragment_APP_GALLERY";

    /**
     * Kept as fields so onLinkedAppsLoaded can show or hide each row after it has been built.
     */
    private View mfpView,
            rkView,
            emView,
            wgView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout;

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.app_gallery_layout, container, false);
        linearLayout = (LinearLayout) view.findViewById(R.id.container);

        // Each call inflates a row and builds its bundle right away, so the links are fixed when
        // the view is created.
        mfpView = makeEntry(view, R.drawable.app_icon_mfp, R.string.MYFITNESSPAL_TITLE, getString(R.string.my_fitness_pal_description), getBundleForMyFitnessProfile());
        rkView = makeEntry(view, R.drawable.app_icon_rk, R.string.RUNKEEPER_TITLE, String.format(getString(R.string.run_keeper_description), getString(R.string.app_name)), getBundleForRunKeeper());
        emView = makeEntry(view, R.drawable.app_icon_em, R.string.EVERYMOVE_TITLE, getString(R.string.every_move_description), getBundleForEveryMove());

        // Assumes the host implements both BriratecMainActivity and DependencyInjector and has a
        // current user.
        wgView = makeEntry(view, R.drawable.app_icon_walgreens, R.string.WALGREENS_TITLE, getString(R.string.walgreens_description), getBundleForWalgreens(getActivity(), ((BriratecMainActivity)getActivity()).getCurrentUser()));

        // Rows are added in this order; hidden rows take no space, since onLinkedAppsLoaded uses
        // GONE.
        linearLayout.addView(mfpView);
        linearLayout.addView(rkView);
        linearLayout.addView(emView);
        linearLayout.addView(wgView);

        // Registers before the first refresh so a later load notice reaches this fragment; the
        // direct call sets visibility from whatever AppLinkUtil reports at this moment.
        AppLinkUtil.setListener(this);
        onLinkedAppsLoaded();

        return view;
    }

    /**
     * Inflates with the container for layout params but does not attach; the caller adds the row.
     * The bundle is final so each row's click sends its own bundle.
     */
    private LinearLayout makeEntry(ViewGroup container, int drawableId, int titleId, String description, final Bundle bundle) {
        LinearLayout entry = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_gallery_entry, container, false);
        ((ImageView) entry.findViewById(R.id.icon)).setImageResource(drawableId);
        ((TextView) entry.findViewById(R.id.header)).setText(titleId);
        ((TextView) entry.findViewById(R.id.description)).setText(description);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BriratecMainActivity) getActivity()).switchToFragment(BriratecMainActivity.FragmentType.APP_LINK, bundle);
            }
        });
        return entry;
    }

    private Bundle getBundleForMyFitnessProfile() {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_icon", R.drawable.app_icon_mfp);
        bundle.putInt("bundle_title", R.string.MYFITNESSPAL_TITLE);
        bundle.putString("bundle_desc_one", getString(R.string.mfp_desc_one));
        bundle.putString("bundle_desc_two", String.format(getString(R.string.mfp_desc_two), getString(R.string.app_name)));

        String redirectURI = ((DependencyInjector)getActivity()).getRootUrl().getUrlFromMap("MFP_redirect");
        // The state value is left as a %s placeholder, so bundle_link holds a format string rather
        // than a finished address.
        String otherBasePost = ((DependencyInjector)getActivity()).getRootUrl().getUrlFromMap("post_MFP_link") + "&scope=diary&state=%s&display=mobile&redirect_uri=" + redirectURI + "&access_type=offline&response_type=code";

        bundle.putString("bundle_link", otherBasePost);
        bundle.putString("bundle_app_tag", AppLinkUtil.LinkedApp.MY_FITNESS_PAL.getTag());

        return bundle;
    }

    private Bundle getBundleForRunKeeper() {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_icon", R.drawable.app_icon_rk);
        bundle.putInt("bundle_title", R.string.RUNKEEPER_TITLE);
        bundle.putString("bundle_desc_one", String.format(getString(R.string.rk_desc_one), getString(R.string.app_name)));
        bundle.putString("bundle_desc_two", String.format(getString(R.string.rk_desc_two), getString(R.string.app_name)));

        String redirectURI = ((DependencyInjector)getActivity()).getRootUrl().getUrlFromMap("RK_redirect");
        // Query tail with a %s placeholder for state; the redirect URI from the map is appended
        // after redirect_uri=.
        String fixBasePost = "&state=%s&response_type=code&redirect_uri=";

        String otherBasePost = ((DependencyInjector)getActivity()).getRootUrl().getUrlFromMap("post_RK_link") + fixBasePost + redirectURI;

        bundle.putString("bundle_link", otherBasePost);
        bundle.putString("bundle_app_tag", AppLinkUtil.LinkedApp.RUN_KEEPER.getTag());

        return bundle;
    }

    private Bundle getBundleForEveryMove() {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_icon", R.drawable.app_icon_em);
        bundle.putInt("bundle_title", R.string.EVERYMOVE_TITLE);
        bundle.putString("bundle_desc_one", getString(R.string.em_desc_one));
        bundle.putString("bundle_desc_two", String.format(getString(R.string.em_desc_two), getString(R.string.app_name)));

        // Here the only placeholder is the token, appended straight after the base entry with no
        // separator.
        String otherBasePost = ((DependencyInjector)getActivity()).getRootUrl().getUrlFromMap("post_EM_link") + "token=%s";
        bundle.putString("bundle_link", otherBasePost);
        bundle.putString("bundle_app_tag", AppLinkUtil.LinkedApp.EVERY_MOVE.getTag());

        return bundle;
    }

    /**
     * Requires a context that implements DependencyInjector. Unlike the other builders, this sets
     * no bundle_desc_two and writes the user's id into state directly instead of a placeholder; a
     * user id of 42 gives a link ending in &state=42&channel=5&transaction_id= with nothing after
     * it.
     */
    public static Bundle getBundleForWalgreens(final Context context, final User user) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_icon", R.drawable.app_icon_walgreens);
        bundle.putInt("bundle_title", R.string.WALGREENS_TITLE);
        bundle.putString("bundle_desc_one", context.getString(R.string.WALGREENS_LINK));
        final String redirectURI = ((DependencyInjector)context).getRootUrl().getUrlFromMap("WG_redirect");
        final String vendorScope = "steps";
        final String state = String.valueOf(user.getBriratecUserId());
        final String otherBasePost = ((DependencyInjector)context).getRootUrl().getUrlFromMap("post_WG_link") + "&redirect_uri=" + redirectURI + "&scope=" + vendorScope + "&state=" + state + "&channel=5&transaction_id=";
        bundle.putString("bundle_link", otherBasePost);
        bundle.putString("bundle_app_tag", AppLinkUtil.LinkedApp.WALGREENS.getTag());

        return bundle;
    }

    /**
     * The first three rows follow each app's isAvailable flag, while the fourth is shown only when
     * EnabledFeaturesUtil reports the matching vendor, whatever its availability.
     */
    @Override public void onLinkedAppsLoaded() {
        mfpView.setVisibility(AppLinkUtil.LinkedApp.MY_FITNESS_PAL.isAvailable() ? View.VISIBLE : View.GONE);
        rkView.setVisibility(AppLinkUtil.LinkedApp.RUN_KEEPER.isAvailable() ? View.VISIBLE : View.GONE);
        emView.setVisibility(AppLinkUtil.LinkedApp.EVERY_MOVE.isAvailable() ? View.VISIBLE : View.GONE);
        wgView.setVisibility(EnabledFeaturesUtil.getVendor() == EnabledFeaturesUtil.Vendor.WALGREENS ? View.VISIBLE : View.GONE);
    }
}
