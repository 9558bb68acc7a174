/*
 * Shows the store's in-app products in a list and starts a purchase when an unowned row is tapped.
 * It builds a request from the Product entries flagged as in store and queries the hosting
 * BriratecMainActivity's billing service on a background AsyncTask. The returned JSON rows become
 * Sku objects for InAppPurchasesAdapter. A tap maps the row's Sku back to a Product by id. An
 * unowned product is bought through a buy intent. An owned one, in debug mode only, is consumed
 * and its local receipt removed. Purchase state lives in mutable fields on the Product enum
 * constants, so it is shared process-wide with every other user of the enum.
 */
package com.briratec.app.android.fragments;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecApplication;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.adapters.InAppPurchasesAdapter;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.dialogs.BriratecProgressDialog;
import com.briratec.app.model.database.table.ReceiptTable;
import com.briratec.app.util.EnabledFeaturesUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchasesFragment extends ListFragment {

    /**
     * Request code for the buy flow. The intent sender is started through getActivity(), so the
     * purchase result reaches the hosting activity's onActivityResult, not this fragment.
     */
    public static final int PURCHASE_REQUEST_CODE = 1001;
    public static final String FRAGMENT_TAG = "InAppPurchasesFragment";

    /**
     * Stays null until a store query returns response 0, which is why notifyDataSetChanged checks
     * it before use.
     */
    private InAppPurchasesAdapter inAppPurchasesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_app_purchases_layout, container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The store query needs getActivity() to be a BriratecMainActivity with a billing service,
        // so it starts once the activity exists.
        loadInAppStore();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows hold Sku objects from the store response; the Product lookup by id is what carries
        // the local purchased and feature state.
        Sku item = inAppPurchasesAdapter.getItem(position);
        Product product = Product.getProductFromProductId(item.getProductId());
        if(product != null) {
            // A product counts as owned if it is flagged purchased or its feature is already
            // enabled. Outside debug mode, tapping an owned row does nothing.
            if(product.isPurchased() || product.getFeature().isEnabled()) {
                if(BriratecApplication.isDebugMode()) {
                    Log.d(FRAGMENT_TAG, product.getProductId() + " already bought " + product.purchaseToken);
                    String purchaseToken = product.purchaseToken;
                    // With no stored token, a token is built from the package name and product id
                    // so the consume call can still be attempted.
                    if(purchaseToken == null) {
                        purchaseToken = "inapp:" + getActivity().getPackageName() + ":" + product.productId;

                    }
                    try {
                        // This binder call runs synchronously on the click thread, unlike the
                        // store query and buy intent, which use AsyncTasks.
                        int response = ((BriratecMainActivity) getActivity()).getBillingService().consumePurchase(3, getActivity().getPackageName(), purchaseToken);
                        // Only response 0 clears the local flag and refreshes the rows. Any other
                        // code leaves the product marked owned and is only logged.
                        if(response == 0) {
                            product.setPurchased(false);
                            inAppPurchasesAdapter.notifyDataSetChanged();
                            new AsyncTask<String, Void, Void>() {
                                @Override
                                protected Void doInBackground(String... strings) {
                                    // The receipt is matched by product id and the current user's
                                    // id. It runs off the main thread because it touches the
                                    // database.
                                    ReceiptTable.removeReceiptIfFound(getActivity(), strings[0], ((BriratecMainActivity) getActivity()).getCurrentUser().getBriratecUserId());
                                    return null;
                                }
                            }.execute(product.getProductId());
                        } else {
                            Log.e(FRAGMENT_TAG, "unable to consume token:" + purchaseToken + " code:" + response);
                        }
                    } catch (RemoteException e) {
                        Log.e(FRAGMENT_TAG, e.getMessage(), e);
                        Crashlytics.getInstance().core.logException(e);
                    }
                }
            } else {
                buyItemFromStore(item.getProductId());
            }
        } else {
            // Ids the enum doesn't know are reported to Crashlytics and the tap is ignored, so no
            // purchase starts.
            Crashlytics.getInstance().core.logException(new RuntimeException("unknown productId " + item.getProductId()));
        }
    }

    /**
     * Lets other code refresh the rows after Product state changes. It is a no-op until the store
     * has loaded.
     */
    public void notifyDataSetChanged() {
        if(inAppPurchasesAdapter != null) {
            inAppPurchasesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread from onPostExecute, and only while the fragment still has an
     * activity.
     */
    private void loadStoreResult(Bundle skuDetails) {
        int response = skuDetails.getInt("RESPONSE_CODE");
        switch (response) {
            case 0:
                ArrayList< String > responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                // The array has one slot per returned detail string, filled in response order.
                Sku[] skus = new Sku[responseList.size()];
                int i = 0;

                try {
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        skus[i++] = new Sku(object);
                    }
                } catch (JSONException e) {
                    Log.e(FRAGMENT_TAG, e.getMessage(), e);
                }

                // Each successful load replaces the adapter, so rows always reflect the latest
                // query.
                inAppPurchasesAdapter = new InAppPurchasesAdapter(getActivity(), skus);
                this.setListAdapter(inAppPurchasesAdapter);
                break;
            // For any non-zero code the list stays empty and its empty view, which must be a
            // TextView, shows the store-unavailable text.
            default:
                Log.e(FRAGMENT_TAG, "unable to load store with response:" + response);
                ((TextView)getListView().getEmptyView()).setText(R.string.store_unavailable);
                break;
        }
    }

    /**
     * Shows a progress dialog while the billing service is queried, then hands a non-null result
     * to loadStoreResult.
     */
    private void loadInAppStore() {
        final BriratecProgressDialog briratecDialog = new BriratecProgressDialog(getActivity());

        // if product is marked as "in store" then we will show in the view
        ArrayList< String > skuList = new ArrayList<String>();
        // Only entries with inStore set are requested. With the enum as shown, that is
        // MEETING_NOTIFICATIONS and WEATHER, so the list holds two ids.
        for(Product product : Product.values()) {
            if(product.inStore) {
                skuList.add(product.getProductId());
            }
        }

        // package up the request to the store
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        // run it asynchronously
        new AsyncTask<Bundle, Void, Bundle>() {
            @Override
            protected void onPreExecute() {
                briratecDialog.show();
            }

            @Override
            protected Bundle doInBackground(Bundle... bundles) {
                Bundle skuDetails = null;

                // The activity may be gone by the time the background work runs. In that case no
                // query is made and null is returned.
                if(getActivity() != null) {
                    try {
                        // query the in app purchases details from the store
                        skuDetails = ((BriratecMainActivity) getActivity()).getBillingService().getSkuDetails(3, getActivity().getPackageName(),
                                "inapp", bundles[0]);
                    } catch (RemoteException e) {
                        Log.e(FRAGMENT_TAG, e.getMessage(), e);
                    }
                }

                return skuDetails;
            }

            @Override
            protected void onPostExecute(Bundle result) {
                // Dismissed before the result is checked, so the dialog closes on failure too.
                briratecDialog.dismiss();

                // A null result is only logged; the list's empty view keeps its layout text.
                if(result != null) {
                    if(getActivity() != null) {
                        loadStoreResult(result);
                    }
                } else {
                    Log.e(FRAGMENT_TAG, "unable to retrieve in app purchases data");
                }
            }
        }.execute(querySkus);
    }

    /**
     * Fetches a buy intent off the main thread, then launches it or reports why not, based on the
     * response code.
     */
    private void buyItemFromStore(final String productId) {
        new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... voids) {
                // purchase via the sku
                Bundle buyIntentBundle = null;

                if(getActivity() != null) {
                    try {

                        // send the user id as developer payload to identify the user that made the purchase
                        JSONObject jsonObject = new JSONObject();
                        // The payload is a JSON object such as {"userId": <current user's id>}, so
                        // the purchase can be tied to the signed-in user.
                        jsonObject.put("userId", ((BriratecMainActivity) getActivity()).getCurrentUser().getBriratecUserId());

                        String developerPayload = jsonObject.toString();

                        buyIntentBundle = ((BriratecMainActivity) getActivity()).getBillingService().getBuyIntent(3, getActivity().getPackageName(),
                                productId, "inapp", developerPayload);

                    } catch (RemoteException e) {
                        Log.e(FRAGMENT_TAG, e.getMessage(), e);
                    } catch (JSONException e) {
                        Log.e(FRAGMENT_TAG, e.getMessage(), e);
                    }
                }

                return buyIntentBundle;
            }

            @Override
            protected void onPostExecute(final Bundle result) {
                // Null means the activity was gone, or the billing call or JSON building threw.
                if(result == null) {
                    Log.e(FRAGMENT_TAG, "unable to retrieve buy intent");
                    return;
                }
                int response = result.getInt("RESPONSE_CODE");
                switch (response) {
                    case 0:
                        // The pending intent is launched with PURCHASE_REQUEST_CODE and no extra
                        // fill-in data or flags.
                        PendingIntent pendingIntent = result.getParcelable("BUY_INTENT");

                        try {
                            getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE,
                                    new Intent(), 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(FRAGMENT_TAG, e.getMessage(), e);
                        }
                        break;
                    case 7:
                        // item already owned
                        if(getActivity() != null) {
                            // The error text's format string is filled with the app name string
                            // and a contact string.
                            String errorMessage = String.format(getString(R.string.already_purchased_error),
                                    getString(R.string.briratec), getString(R.string.PAIRING_CONTACT_GENERAL));
                            BriratecInfoDialog.showErrorDialog(getActivity(), R.string.error, errorMessage, false);
                            Log.e(FRAGMENT_TAG, "result came back with response:" + response);
                        }
                        break;
                    default:
                        Log.e(FRAGMENT_TAG, "result came back with response:" + response);
                        break;
                }
            }
        }.execute();
    }

    /**
     * One store listing parsed from a details JSON row. Every field is kept as the raw string.
     * Because org.json's getString throws when a key is missing, a row lacking any of the seven
     * keys fails the whole constructor.
     */
    public class Sku {
        private String productId;
        private String type;
        private String price;
        private String priceAmountMicros;
        private String priceCurrencyCode;
        private String title;
        private String description;

        /**
         * Leaves every field null.
         */
        public Sku() {
        }

        public Sku(JSONObject jsonObject) throws JSONException {
            this.productId = jsonObject.getString("productId");
            this.type = jsonObject.getString("type");
            this.price = jsonObject.getString("price");
            this.priceAmountMicros = jsonObject.getString("price_amount_micros");
            this.priceCurrencyCode = jsonObject.getString("price_currency_code");
            this.title = jsonObject.getString("title");
            this.description = jsonObject.getString("description");
        }

        public String getProductId() {
            return productId;
        }

        public String getType() {
            return type;
        }

        public String getPrice() {
            return price;
        }

        public String getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Local catalogue of purchasable items. Each entry pairs a store product id with an icon,
     * whether it is queried from the store, the feature it unlocks and a store URL string id.
     */
    public enum Product {
        MEETING_NOTIFICATIONS("meeting_reminders", R.drawable.icon_meetings, true, EnabledFeaturesUtil.Feature.MEETING_REMINDERS, R.string.store_url_meeting_reminders),
        GENERAL_NOTIFICATIONS("general_notifications",R.drawable.icon_general, false, EnabledFeaturesUtil.Feature.GENERAL_NOTIFICATIONS, R.string.store_url_app_notifications),
        MUSIC("music_control", R.drawable.icon_music, false, EnabledFeaturesUtil.Feature.MUSIC_CONTROL, R.string.store_url_music),
        WEATHER("weather", R.drawable.icon_purchase_weather, true, EnabledFeaturesUtil.Feature.WEATHER, R.string.store_url_weather),

        // test items reserved by Google Play for testing
        TEST_PURCHASED("android.test.purchased", R.drawable.icon_meetings, false, EnabledFeaturesUtil.Feature.MUSIC_CONTROL, R.string.store_url_music),
        TEST_CANCELED("android.test.canceled", R.drawable.icon_meetings, false, EnabledFeaturesUtil.Feature.MUSIC_CONTROL, R.string.store_url_music),
        TEST_REFUNDED("android.test.refunded", R.drawable.icon_meetings, false, EnabledFeaturesUtil.Feature.MUSIC_CONTROL, R.string.store_url_music),
        TEST_UNAVAILABLE("android.test.item_unavailable", R.drawable.icon_meetings, false, EnabledFeaturesUtil.Feature.MUSIC_CONTROL, R.string.store_url_music);

        private final String productId;
        private final int iconResId;
        private final boolean inStore;
        private final transient EnabledFeaturesUtil.Feature feature;
        private final int urlId;
        /**
         * Mutable state on enum constants: it starts false/null and persists for the process, seen
         * by every caller.
         */
        private boolean purchased;
        private String purchaseToken;

        Product(String productId, int iconResId, boolean inStore, EnabledFeaturesUtil.Feature feature, int urlId) {
            this.productId = productId;
            this.iconResId = iconResId;
            this.inStore = inStore;
            this.feature = feature;
            this.urlId = urlId;
            this.purchased = false;
            this.purchaseToken = null;
        }

        public String getProductId() {
            return productId;
        }

        public int getIconResId() {
            return iconResId;
        }

        public EnabledFeaturesUtil.Feature getFeature() {
            return feature;
        }

        public int getUrlId() {
            return urlId;
        }

        /**
         * Linear scan by exact id. A null or unknown id returns null, since equals(null) is false.
         */
        public static Product getProductFromProductId(String productId) {
            for(Product product : Product.values()) {
                if(product.productId.equals(productId)) {
                    return product;
                }
            }
            return null;
        }

        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }

        public boolean isPurchased() {
            return purchased;
        }

        /**
         * Stored so the debug consume path can pass the real token instead of the built fallback.
         */
        public void setPurchaseToken(final String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }

        /**
         * Clears only the purchased flags; stored purchase tokens stay as they were.
         */
        public static void resetAllPurchases() {
            for(Product product : Product.values()) {
                product.purchased = false;
            }
        }
    }
}
