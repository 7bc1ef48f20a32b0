/*
 * Reads the remove-ads status integer from the default shared preferences and treats a missing key
 * as the default value. InAppPurchaseManager writes the removed value after a purchase.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velsavan.kamusinggrisoff.R;

public class RemoveAdsStatus {
    private static final int ADS_STATUS_DEFAULT = 1159;
    private static final int ADS_STATUS_REMOVED = 2231;

    public static boolean isDefaultState(Context ctx) {
        int statusCode = PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
                ctx.getString(R.string.remove_ads_status_pref_key), ADS_STATUS_DEFAULT);

        // Any stored value that matches neither constant makes both methods return false.
        return statusCode == ADS_STATUS_DEFAULT;
    }

    public static boolean isAdsRemoved(Context ctx) {
        int statusCode = PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
                ctx.getString(R.string.remove_ads_status_pref_key), ADS_STATUS_DEFAULT);

        return statusCode == ADS_STATUS_REMOVED;
    }
}
