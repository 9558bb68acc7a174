/*
 * Stand-in for the Play store app's in-app billing service (version 3), which can't be had here.
 * It lists the products asked for, and its purchase screen answers every purchase unpaid (the
 * buyer cancels) unless a test's own call, payFor, has paid for that product. A product bought
 * stays owned until it is consumed.
 */
package com.briratec.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PlayStore extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;
    private static final String PURCHASE = "com.android.vending.billing.PURCHASE";
    private static PlayStore current;

    private final Context application;
    private final Set<String> paid = new HashSet<>();
    /** Purchase token to product, for what is owned. */
    private final Map<String, String> owned = new HashMap<>();
    /** The purchase the last buy intent asks for. */
    private Intent purchase;

    private PlayStore(Context application) {
        this.application = application;
    }

    /**
     * The store of this app's phone, serving the billing service's bind intent.
     */
    public static PlayStore install() {
        Context application = RuntimeEnvironment.getApplication();
        if (current == null || current.application != application) {
            current = new PlayStore(application);
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", "InAppBillingService"), current);
        }
        return current;
    }

    /** The buyer pays for this product at its next purchase. */
    public void payFor(String productId) {
        paid.add(productId);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            try {
                details.add(new JSONObject().put("productId", productId).put("type", type).put("price", "$0.99")
                        .put("price_amount_micros", "990000").put("price_currency_code", "USD")
                        .put("title", productId.replace('_', ' ')).put("description", productId.replace('_', ' '))
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (owned.containsValue(sku)) {
            answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return answer;
        }
        purchase = new Intent(PURCHASE).putExtra("productId", sku).putExtra("developerPayload", developerPayload)
                .putExtra("packageName", packageName);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    /**
     * The store's purchase screen, opened by the activity with a buy intent: it answers the
     * activity, paid for when payFor named the product, else cancelled.
     */
    public void showPurchaseScreen(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        String productId = purchase.getStringExtra("productId");
        Intent result = new Intent();
        if (!paid.remove(productId)) {
            result.putExtra("RESPONSE_CODE", USER_CANCELED);
            shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, result);
            return;
        }
        String token = UUID.randomUUID().toString();
        owned.put(token, productId);
        try {
            String data = new JSONObject().put("orderId", "GPA." + token).put("packageName", purchase.getStringExtra("packageName"))
                    .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", purchase.getStringExtra("developerPayload")).put("purchaseToken", token).toString();
            result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
    }
}
