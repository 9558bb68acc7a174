package com.briratec.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.app.android.agreements.AgreementsActivity;
import com.briratec.app.tiles.CustomerSupportTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Where the app sends its user outside itself: linked apps, web pages, email and the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aGalleryAppIsLinkedThroughTheAddressTheServerGave() {
        BriratecMainActivity main = TestUsers.signInWithAnAccount();
        TestUsers.openMenuRow(main, R.string.SLIDEOUT_APP_GALLERY);
        Host.click(main, main.getString(R.string.MYFITNESSPAL_TITLE));
        main.findViewById(R.id.link_button).performClick();
        String link = shadowOf((WebView) main.findViewById(R.id.link_web_view)).getLastLoadedUrl();
        assertTrue(link.startsWith("https://standin.example/post_MFP_link?client_id=tracker&scope=diary&state="
                + main.getCurrentUser().getExtra("appAccess").getString("token", null)));
    }

    @Test
    public void tipsFeedbackAndSupportOpenTheirPagesTheMailAndThePhone() {
        BriratecMainActivity main = TestUsers.signInWithAnAccount();
        TestUsers.openMenuRow(main, R.string.tips_and_tricks);
        assertEquals(main.getString(R.string.tips_app), shadowOf((WebView) main.findViewById(R.id.tipsWebview)).getLastLoadedUrl());

        TestUsers.openMenuRow(main, R.string.SLIDEOUT_FEEDBACK);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(main.getString(R.string.PAIRING_CONTACT_GENERAL), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        main.switchToFragment(BriratecMainActivity.FragmentType.TILES, null); // back home
        Host.idle();
        TestUsers.tapTile(main, CustomerSupportTile.class);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.support_phone_number), dial.getDataString());
    }

    @Test
    public void acceptingBothAgreementsIsKeptAndOpensTheMainScreen() {
        Activity agreements = Host.start(new Intent(context, AgreementsActivity.class));
        WebView page = (WebView) agreements.findViewById(R.id.web_view);
        assertEquals(context.getString(R.string.terms_of_service_url), shadowOf(page).getLastLoadedUrl());
        agreements.findViewById(R.id.acceptButton).performClick();
        assertEquals(context.getString(R.string.privacy_policy_url), shadowOf(page).getLastLoadedUrl());
        agreements.findViewById(R.id.acceptButton).performClick();
        assertTrue(context.getSharedPreferences("agreementsAccepted", 0).getBoolean("agreementsAccepted", false));
        assertTrue(Host.next(agreements) instanceof BriratecMainActivity);
    }
}
