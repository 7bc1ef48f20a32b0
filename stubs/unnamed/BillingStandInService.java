// Stand-in for the Play Store's billing service (action com.android.vending.billing.InAppBillingService.BIND,
// package com.android.vending) that InAppPurchaseManager binds. It answers unpaid: nothing is owned,
// and the buy intent it hands out opens nothing that could complete a purchase. Only a test's own
// call to the setters below makes it list the remove-ads item as owned or refuse a buy.
package unnamed;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class BillingStandInService extends Service {
    private static String ownedSku;
    private static int buyResponseCode;

    /** For tests only: the sku listed as owned, or null for none. */
    public static void setOwnedSkuForTest(String sku) {
        ownedSku = sku;
    }

    /** For tests only: the RESPONSE_CODE getBuyIntent answers with (0 hands out a buy intent). */
    public static void setBuyResponseCodeForTest(int code) {
        buyResponseCode = code;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new InAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                                       String continuationToken) {
                ArrayList<String> owned = new ArrayList<>();
                if (ownedSku != null) owned.add(ownedSku);
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", buyResponseCode);
                if (buyResponseCode == 0) {
                    Intent buy = new Intent("unnamed.BillingStandInService.BUY")
                            .putExtra("sku", sku);
                    answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                            BillingStandInService.this, 0, buy, PendingIntent.FLAG_IMMUTABLE));
                }
                return answer;
            }
        };
    }
}
