/*
 * Decides when to show an interstitial ad, using a persisted usage counter and the time since an
 * ad was last shown, and leaves the display itself to InterstitialAdManager. recordUsage raises
 * the counter, recomputes shouldShow and shows an ad right away when allowed. showIfReady shows an
 * ad only if one is loaded, then stores the show time, which later gates shouldShow through
 * minDays. Instances are built through Builder with a context, a minimum usage count and a minimum
 * number of days.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class InterstitialAdScheduler {
    private int minUsageCount = 0;
    private int minDays;
    private long usageCount;
    private boolean shouldShow = false;
    private final String[] placements;

    private Context context;

    private void recordShownTime(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putLong("appbrain_last", System.currentTimeMillis());
        editor.apply();
    }

    private void updateShouldShow() {
        // Below the usage minimum, time is not checked at all: with minUsageCount 5 and usageCount
        // 3, shouldShow is false.
        if (usageCount < minUsageCount) {
            this.shouldShow = false;
            return;
        } else {
            Log.d("AdUtil", "USAGE COUNT MINIMUM REACHED " + usageCount);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // If no earlier show has been recorded, an ad is allowed.
        if (preferences.contains("appbrain_last")) {
            long lastShown = preferences.getLong("appbrain_last", 0L);
            long diff = System.currentTimeMillis() - lastShown;

            double sec = (double) diff / 1000;
            double min = sec / 60;
            double hour = min / 60;
            double day = hour / 24;

            // The cast keeps only whole days: 36 hours gives day 1.5, so days is 1, and with
            // minDays 2 the ad stays suppressed.
            int days = (int) day;

            if (days >= minDays) {
                this.shouldShow = true;
            } else {
                this.shouldShow = false;
            }
        } else {
            this.shouldShow = true;
        }
    }

    public void recordUsage() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // Read back from preferences on each call, so the count carries across app restarts and
        // across instances.
        usageCount = settings.getLong("INTERSTITIAL_USAGE_COUNT", 0);
        usageCount++;
        settings.edit().putLong("INTERSTITIAL_USAGE_COUNT", usageCount).apply();

        updateShouldShow();
        if (shouldShow) {
            InterstitialAdManager.show(context);
        }
    }

    public void showIfReady() {
        if (shouldShow) {
            // This is the only path that records the show time used by updateShouldShow.
            if (InterstitialAdManager.getInstance().isReady(context)) {
                InterstitialAdManager.show(context);
                recordShownTime(context);
            }
        }
    }

    public InterstitialAdScheduler(Builder builder) {
        this.context = builder.context;
        this.minDays = builder.minDays;
        this.placements = builder.placements;
        this.minUsageCount = builder.minUsageCount;
    }

    /**
     * Fields not set stay 0, so minUsageCount 0 and minDays 0 allow an ad on every usage.
     */
    public static class Builder {
        private int minUsageCount;
        private int minDays;
        private Context context;

        private String[] placements;

        public Builder setMinUsageCount(int minUsageCount) {
            this.minUsageCount = minUsageCount;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public InterstitialAdScheduler build() {
            return new InterstitialAdScheduler(this);
        }

        public Builder setMinDays(int minDays) {
            this.minDays = minDays;
            return this;
        }
    }
}
