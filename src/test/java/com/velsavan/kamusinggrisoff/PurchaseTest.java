/*
 * Checks the remove-ads purchase flow against BillingStandInService, which AppStart binds to the
 * billing intent. Tests set the owned item or the buy response code on that service before
 * launching, and resetBilling puts back a null item and code 0 after each test. The use count, the
 * reminder flag and the removal status are read from the default shared preferences or through
 * RemoveAdsStatus.
 */
package com.velsavan.kamusinggrisoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowToast;

import unnamed.BillingStandInService;
import unnamed.CarrierInfo;
import unnamed.RemoveAdsStatus;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The remove-ads product id, read from the same resource the app uses.
     */
    private final String sku = app.getString(R.string.remove_ads_sku);

    @After
    public void resetBilling() {
        BillingStandInService.setOwnedSkuForTest(null);
        BillingStandInService.setBuyResponseCodeForTest(0);
    }

    @Test
    public void startBindsBillingCountsUseAndKeepsAdsUnpaid() {
        AppStart.launch();
        AppStart.settle(300);
        // Each launch adds one to USING_COUNT: 1 after the first launch and 2 after the second.
        assertEquals(1, prefs.getInt("USING_COUNT", 0));
        // The billing binding is the only service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertTrue(RemoveAdsStatus.isDefaultState(app));

        AppStart.launch();
        assertEquals(2, prefs.getInt("USING_COUNT", 0));
    }

    @Test
    public void startRecordsOwnedItemAsRemoved() {
        BillingStandInService.setOwnedSkuForTest(sku);
        AppStart.launch();
        // The owned item is recorded after the billing query completes, so the test waits for the
        // status to change.
        AppStart.settleUntil(() -> RemoveAdsStatus.isAdsRemoved(app));
        assertTrue(RemoveAdsStatus.isAdsRemoved(app));
    }

    @Test
    public void removeAdsMenuStartsBuyIntentOrToastsRefusal() {
        MainActivity activity = AppStart.launch();
        shadowOf(activity).clickMenuItem(R.id.action_remove_ads);
        IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(buy);
        // 2344 is the request code the buy flow uses, and buyResultRecordsOnlyTheRemoveAdsItem
        // passes the same code back.
        assertEquals(2344, buy.requestCode);
        assertNull(ShadowToast.getTextOfLatestToast());

        // With response code 7 the service refuses the buy; the app then shows a toast and leaves
        // the removal status unchanged.
        BillingStandInService.setBuyResponseCodeForTest(7);
        shadowOf(activity).clickMenuItem(R.id.action_remove_ads);
        assertEquals("Unable to continue. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(RemoveAdsStatus.isDefaultState(app));
    }

    @Test
    public void buyResultRecordsOnlyTheRemoveAdsItem() {
        MainActivity activity = AppStart.launch();
        // A purchase of another product changes nothing and shows no toast.
        activity.onActivityResult(2344, Activity.RESULT_OK, bought("some_other_item"));
        assertTrue(RemoveAdsStatus.isDefaultState(app));
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.onActivityResult(2344, Activity.RESULT_OK, bought(sku));
        assertTrue(RemoveAdsStatus.isAdsRemoved(app));
        assertEquals(app.getString(R.string.transaction_success_message),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderShowsCarrierMessageOnceAndItsButtonAsksForPurchase() {
        // Five uses, ads not removed, one of the accepted carriers and no earlier showing: every
        // reminder condition holds.
        MainActivity activity = launchWith(5, false, "Telkomsel", false);
        DialogFragment reminder = reminder(activity);
        assertNotNull(reminder);
        AlertDialog dialog = (AlertDialog) reminder.getDialog();
        assertEquals(new CarrierInfo(activity).getCarrierMessage(),
                ((TextView) dialog.findViewById(R.id.reminderMessageTextView)).getText().toString());

        // The positive button must lead to a buy intent, like the menu item.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle(100);
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());

        // The reminder appears once; a second launch shows none.
        assertNull(reminder(AppStart.launch()));
    }

    @Test
    public void reminderNotShownWhenAConditionFails() {
        // Each launch breaks one condition, named in its assertion message.
        assertNull("used 5 times", reminder(launchWith(4, false, "TELKOMSEL", false)));
        assertNull("ads removed", reminder(launchWith(5, true, "INDOSAT", false)));
        assertNull("other carrier", reminder(launchWith(5, false, "SMARTFREN", false)));
        assertNull("shown before", reminder(launchWith(5, false, "XL", true)));
    }

    private MainActivity launchWith(int uses, boolean adsRemoved, String carrier, boolean shownBefore) {
        // clear() drops earlier state, including any removal status, before this case's values are
        // written.
        prefs.edit().clear().putInt("USING_COUNT", uses).putBoolean("HAS_DIALOG_SHOWN", shownBefore)
                .commit();
        if (adsRemoved) {
            // Writes the value under the removal-status key that these tests use to mark ads as
            // removed.
            prefs.edit().putInt(app.getString(R.string.remove_ads_status_pref_key), 2231).commit();
        }
        // The carrier name comes from TelephonyManager's network operator name.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName(carrier);
        return AppStart.launch();
    }

    private static DialogFragment reminder(MainActivity activity) {
        // Waits 1.2 s so that a reminder shown after a delay has been added before the fragment is
        // looked up by its tag.
        AppStart.settle(1200);
        return (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("UPGRADE_REMINDER");
    }

    private static Intent bought(String productId) {
        // The purchase data JSON carries only productId, which is what the app checks.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\": \"" + productId + "\"}");
    }
}
