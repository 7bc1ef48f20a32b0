/*
 * Handles buying the single remove-ads product through the in-app billing service. Binding the
 * service starts a background thread once connected. That thread asks for the owned in-app items
 * and, if the remove-ads SKU is among them, stores the removed status and notifies the callback on
 * the main thread. Each bind also raises a persisted use counter, which shouldShowReminder
 * combines with the ad status, a one-time flag and CarrierInfo to schedule UpgradeReminderDialog;
 * that dialog's button calls requestPurchase. The host activity must forward onActivityResult so a
 * finished purchase gets recorded, and must call unbindBillingService when it is done.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.velsavan.kamusinggrisoff.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseManager implements Serializable {
    /**
     * Null until onServiceConnected runs, so requestPurchase and PurchaseStatusThread rely on the
     * service having connected first.
     */
    protected InAppBillingService billingService;
    private ServiceConnection serviceConnection;
    private String removeAdsSku;
    private String developerPayload = "malesngetik";

    private AppCompatActivity activity;
    private PurchaseCallback purchaseCallback;
    private boolean serviceConnected;
    private SharedPreferences preferences;

    /**
     * Persisted under USING_COUNT; it is loaded in the constructor and goes up by one per
     * bindBillingService call.
     */
    private int usingCount;

    public InAppPurchaseManager(AppCompatActivity activity, PurchaseCallback callback) {
        this.activity = activity;
        this.purchaseCallback = callback;

        removeAdsSku = activity.getString(R.string.remove_ads_sku);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        usingCount = preferences.getInt("USING_COUNT", 0);
    }

    public void bindBillingService() {
        serviceConnection = new BillingServiceConnection();

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Each bind counts as one use, so six binds starting from 0 bring the count to 6, which
        // satisfies shouldShowReminder's usage condition.
        usingCount++;
        preferences.edit().putInt("USING_COUNT", usingCount).apply();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2344 is the request code used when launching the buy intent
        if (requestCode == 2344) {
            String jsonString = data.getStringExtra("INAPP_PURCHASE_DATA");

            // Only a successful result whose purchase JSON names the remove-ads SKU changes state;
            // cancelled results, other products and unparseable JSON are all ignored.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject object = new JSONObject(jsonString);
                    String productId = object.getString("productId");

                    if (productId.equals(removeAdsSku)) {
                        // 2231 marks the ads as removed
                        preferences.edit().putInt(activity.getString(R.string
                                .remove_ads_status_pref_key), 2231).apply();
                        // Writes the same status value as PurchaseRecordRunnable, so both paths
                        // make RemoveAdsStatus.isAdsRemoved return true.
                        purchaseCallback.onPurchaseSuccess();

                        Toast.makeText(activity, activity.getString(R.string
                                .transaction_success_message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException ignored) {}
            }
        }
    }

    public void unbindBillingService() {
        // If no bind has happened, serviceConnection is still null and the unbind is skipped.
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
    }

    public void showUpgradeReminder() {
        if (shouldShowReminder()) {
            // Checked once, before scheduling; the delayed runnable below does not check again.
            if (activity.isFinishing()) return;

            // A Handler created without a Looper uses the calling thread's looper, so this method
            // must run on a thread that has one; the dialog appears 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle args = new Bundle();
                    args.putSerializable("network_operator", new CarrierInfo(
                            activity));

                    // The flag is saved before the dialog shows, so shouldShowReminder returns
                    // false from then on and the reminder is not scheduled again.
                    preferences.edit().putBoolean("HAS_DIALOG_SHOWN", true).apply();

                    UpgradeReminderDialog dialog = new UpgradeReminderDialog();
                    dialog.setPurchaseManager(InAppPurchaseManager.this);
                    dialog.setArguments(args);

                    dialog.show(activity.getSupportFragmentManager(), "UPGRADE_REMINDER");
                }
            }, 1000L);
        }
    }

    /**
     * All four conditions must hold: ads not removed, at least six counted uses, reminder never
     * shown, and a supported operator.
     */
    public boolean shouldShowReminder() {
        CarrierInfo operator = new CarrierInfo(activity);

        return !RemoveAdsStatus.isAdsRemoved(activity) &&
                usingCount >= 6 &&
                !preferences.getBoolean("HAS_DIALOG_SHOWN", false) &&
                operator.isSupportedCarrier();
    }

    public void requestPurchase() {
        try {
            // Uses billing API version 3 and the "inapp" item type; a RESPONSE_CODE of 0 means the
            // buy intent was created.
            Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(),
                    removeAdsSku, "inapp", developerPayload);

            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

            if (responseCode == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                try {
                    // The request code 2344 must match the one onActivityResult checks, or the
                    // result of the purchase is never recorded.
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 2344,
                            new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException ignored) {}
            } else {
                Toast.makeText(activity, "Unable to continue. Please try again later.", Toast
                        .LENGTH_LONG).show();
            }
        } catch (RemoteException ignored) {}
    }

    class BillingServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceConnected = true;
            billingService = InAppBillingService.Stub.asInterface(service);

            // Querying purchases is a remote call, so it runs on its own thread rather than the
            // main thread.
            new PurchaseStatusThread().start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceConnected = false;
        }
    }

    public class PurchaseStatusThread extends Thread {
        @Override
        public void run() {
            try {
                Log.d("AdUtils", "CHECKING PURCHASE STATUS");

                Bundle activePurchases = billingService.getPurchases(3, activity.getPackageName(),
                        "inapp", null);
                ArrayList<String> list = activePurchases.getStringArrayList(
                        "INAPP_PURCHASE_ITEM_LIST");

                // A missing item list, or any other failure apart from RemoteException, ends in
                // the generic catch below without any effect.
                for (String item : list) {
                    if (item.equals(activity.getString(R.string.remove_ads_sku))) {
                        // The preference write and the callback are posted to the main looper, so
                        // the callback runs on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new PurchaseRecordRunnable());
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception ignored) {}
        }

        class PurchaseRecordRunnable implements Runnable {

            @Override
            public void run() {
                preferences.edit().putInt(activity.getString(
                        R.string.remove_ads_status_pref_key), 2231).apply();
                purchaseCallback.onPurchaseSuccess();
            }
        }
    }
}
