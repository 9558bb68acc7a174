package com.briratec.app.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.model.Extra;
import com.briratec.app.model.User;

/**
 * The APP_LINK screen: a partner app, what linking it does, and its link page, opened with the
 * user's access token in the place the link leaves for it.
 */
public class AppLinkFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_link_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        final View view = getView();
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(args.getInt("bundle_icon"));
        ((TextView) view.findViewById(R.id.title)).setText(args.getInt("bundle_title"));
        ((TextView) view.findViewById(R.id.desc_one)).setText(args.getString("bundle_desc_one"));
        ((TextView) view.findViewById(R.id.desc_two)).setText(args.getString("bundle_desc_two"));
        view.findViewById(R.id.link_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView webView = (WebView) view.findViewById(R.id.link_web_view);
                webView.setWebViewClient(new WebViewClient());
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(getLink(args));
            }
        });
    }

    static String getLink(Bundle args) {
        User user = (User) args.getSerializable("user");
        Extra appAccess = user == null ? null : user.getExtra("appAccess");
        String token = appAccess == null ? "" : appAccess.getString("token", "");
        return String.format(args.getString("bundle_link"), token);
    }
}
