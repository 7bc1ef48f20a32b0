package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velsavan.kamusinggrisoff.AppStart;
import com.velsavan.kamusinggrisoff.MainActivity;
import com.velsavan.kamusinggrisoff.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppSessionAdsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final InterstitialAdManager ads = InterstitialAdManager.getInstance();

    @Before
    public void reset() {
        ads.requested = false;
    }

    private static LogProtos.LogMessage stats(SessionTracker tracker) {
        LogProtos.LogMessage.StatsBuilder builder = new LogProtos.LogMessage.StatsBuilder();
        tracker.fillStats(builder);
        return (LogProtos.LogMessage) builder.build();
    }

    private static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void appStartBeginsSessionThatReportsItsTime() {
        AppStart.launch();
        LogProtos.LogMessage before = stats(SessionTracker.TRACKER);
        advance(5000);
        LogProtos.LogMessage after = stats(SessionTracker.TRACKER);
        assertTrue(before.getLong("sessionStart") > 0);
        assertEquals(before.getLong("sessionStart"), after.getLong("sessionStart"));
        assertEquals(5000, after.getLong("sessionDuration") - before.getLong("sessionDuration"));
        assertEquals(5000, after.getLong("totalTime") - before.getLong("totalTime"));
        assertEquals(after.getLong("totalTime"), AppEnvironment.getInstance().getPreferences().getLong("sest_totta", 0));
    }

    @Test
    public void sessionGoesOnAfterShortPauseAndStartsAnewAfterLongOne() throws Exception {
        SessionTracker tracker = new SessionTracker();
        tracker.setEnabled(true);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        tracker.activityStarted(activity);
        long start = stats(tracker).getLong("sessionStart");
        advance(10000);
        tracker.activityStopped(activity);
        advance(29 * 60000);
        tracker.activityStarted(activity);
        advance(5000);
        LogProtos.LogMessage stats = stats(tracker);
        assertEquals(start, stats.getLong("sessionStart"));
        assertEquals(15000, stats.getLong("sessionDuration"));
        tracker.activityStopped(activity);
        advance(31 * 60000);
        Thread.sleep(2);
        tracker.activityStarted(activity);
        advance(1000);
        stats = stats(tracker);
        assertTrue(stats.getLong("sessionStart") > start);
        assertEquals(1000, stats.getLong("sessionDuration"));
        assertEquals(16000, stats.getLong("totalTime"));
    }

    @Test
    public void startsCountUsesAskForInterstitialAndLeavingShowsIt() {
        AppStart.launch();
        assertEquals(1, prefs.getLong("INTERSTITIAL_USAGE_COUNT", 0));
        assertTrue(ads.requested);
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(2, prefs.getLong("INTERSTITIAL_USAGE_COUNT", 0));
        assertEquals(System.currentTimeMillis(), prefs.getLong("appbrain_last", 0), 5000);
    }

    @Test
    public void interstitialWaitsForMinimumUsesAndDays() {
        InterstitialAdScheduler scheduler = new InterstitialAdScheduler.Builder()
                .setContext(app).setMinUsageCount(2).setMinDays(3).build();
        scheduler.recordUsage();
        scheduler.showIfReady();
        assertFalse(ads.requested || prefs.contains("appbrain_last"));
        long threeDaysAgo = System.currentTimeMillis() - 3 * 86400000L;
        prefs.edit().putLong("appbrain_last", threeDaysAgo + 60000).commit();
        scheduler.recordUsage();
        assertFalse(ads.requested);
        prefs.edit().putLong("appbrain_last", threeDaysAgo).commit();
        scheduler.recordUsage();
        assertTrue(ads.requested);
    }

    @Test
    public void removedAdsScheduleNothing() {
        prefs.edit().putInt(app.getString(R.string.remove_ads_status_pref_key), 2231).commit();
        AppStart.launch();
        assertFalse(ads.requested || prefs.contains("INTERSTITIAL_USAGE_COUNT"));
    }
}
