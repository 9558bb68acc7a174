package com.briratec.app.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.constants.IntentConstants;
import com.briratec.app.model.User;
import com.briratec.app.model.database.table.ReceiptTable;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.standin.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store screen against the store's billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPurchaseAnsweredUnpaidChangesNothingAndAPaidOneSwitchesItsFeatureOn() throws Exception {
        Host.newProcess();
        User user = TestUsers.signIn(context, null);
        BriratecMainActivity main = (BriratecMainActivity) Host.start(
                new Intent(context, BriratecMainActivity.class).putExtra(IntentConstants.FROM_LOGIN, true));
        main.switchToFragment(BriratecMainActivity.FragmentType.IN_APP_PURCHASES, null);
        Host.idle();
        assertEquals(2, ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount()); // those in store

        TestUsers.buy(main, "weather");
        assertFalse(EnabledFeaturesUtil.Feature.WEATHER.isEnabled());
        assertEquals(0, ReceiptTable.getReceiptsNeedingSync(context, user.getBriratecUserId()).length);

        PlayStore.install().payFor("weather");
        TestUsers.buy(main, "weather");
        assertTrue(EnabledFeaturesUtil.Feature.WEATHER.isEnabled());
        assertTrue(InAppPurchasesFragment.Product.WEATHER.isPurchased());
        assertEquals(1, ReceiptTable.getReceiptsNeedingSync(context, user.getBriratecUserId()).length);
    }
}
