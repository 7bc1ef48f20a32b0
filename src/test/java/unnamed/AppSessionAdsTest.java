/*
 * Robolectric tests of session timing and the interstitial schedule, driven through the app's
 * launch helpers and the shadow clock. Each test reads session numbers through stats, which asks
 * the shared SessionTracker to fill a fresh stats message, and moves time with advance instead of
 * sleeping. Interstitial behaviour is observed in three places: the requested flag and shows
 * counter of the InterstitialAdManager instance, and the usage count and last-show time kept in
 * the default preferences. Before each test, reset clears the flag and the tracker's set of
 * started activities.
 */
package unnamed;

import static org.junit.Assert.*;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppSessionAdsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final InterstitialAdManager ads = InterstitialAdManager.getInstance();

    /**
     * Each test's app stands for a new process, so the shared tracker forgets the activities that
     * earlier tests left started.
     */
    @Before
    public void reset() throws Exception {
        // Tests assert on requested, so each test starts with it false.
        ads.requested = false;
        // Reflection on the private field named activities; renaming that field makes
        // getDeclaredField throw NoSuchFieldException, and every test here fails.
        Field activities = SessionTracker.class.getDeclaredField("activities");
        activities.setAccessible(true);
        ((Set<?>) activities.get(SessionTracker.TRACKER)).clear();
    }

    private static LogProtos.LogMessage stats(SessionTracker tracker) {
        LogProtos.LogMessage.StatsBuilder builder = new LogProtos.LogMessage.StatsBuilder();
        // The tracker writes its current numbers into the builder, so each call gives a snapshot
        // taken at the moment of the call.
        tracker.fillStats(builder);
        return (LogProtos.LogMessage) builder.build();
    }

    private static void advance(long ms) {
        // Moves only Robolectric's shadow clock; no real time passes.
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
        // Five seconds on the clock add 5000 ms both to the current session and to the running
        // total, while the session start stays fixed.
        assertEquals(5000, after.getLong("sessionDuration") - before.getLong("sessionDuration"));
        assertEquals(5000, after.getLong("totalTime") - before.getLong("totalTime"));
        // The total persisted under this key must already equal the total that the last stats call
        // reported.
        assertEquals(after.getLong("totalTime"), AppEnvironment.getInstance().getPreferences().getLong("sest_totta", 0));
    }

    @Test
    public void leavingTheAppPausesTheSessionWhichEndsAfterHalfAnHourAway() throws Exception {
        ActivityController<MainActivity> main = AppStart.launchController();
        LogProtos.LogMessage launched = stats(SessionTracker.TRACKER);
        advance(10000);
        main.pause().stop();
        // Twenty minutes away is under the half hour, so the session continues.
        advance(20 * 60000);
        main.restart().start().resume();
        advance(2000);
        LogProtos.LogMessage back = stats(SessionTracker.TRACKER);
        assertEquals(launched.getLong("sessionStart"), back.getLong("sessionStart"));
        // Only time spent in the app counts: 10000 ms before leaving plus 2000 ms after coming
        // back, not the 20 minutes away.
        assertEquals(12000, back.getLong("sessionDuration") - launched.getLong("sessionDuration"));
        main.pause().stop();
        // Forty minutes away passes the half hour, so coming back starts a new session.
        advance(40 * 60000);
        Thread.sleep(2);
        main.restart().start().resume();
        advance(2000);
        LogProtos.LogMessage anew = stats(SessionTracker.TRACKER);
        assertTrue(anew.getLong("sessionStart") > launched.getLong("sessionStart"));
        assertEquals(2000, anew.getLong("sessionDuration"));
        // The total keeps growing across sessions: 10000 + 2000 + 2000 = 14000 ms in the app since
        // launch.
        assertEquals(14000, anew.getLong("totalTime") - launched.getLong("totalTime"));
    }

    @Test
    public void startsCountUsesAskForInterstitialAndLeavingShowsIt() {
        AppStart.launch();
        assertEquals(1, prefs.getLong("INTERSTITIAL_USAGE_COUNT", 0));
        assertTrue(ads.requested);
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // A second MainActivity counts as a second use.
        assertEquals(2, prefs.getLong("INTERSTITIAL_USAGE_COUNT", 0));
        int shows = ads.shows;
        again.destroy();
        // Destroying the activity shows the interstitial once and records the show time, checked
        // against the wall clock with 5 s tolerance.
        assertEquals(shows + 1, ads.shows);
        assertEquals(System.currentTimeMillis(), prefs.getLong("appbrain_last", 0), 5000);
    }

    @Test
    public void interstitialWaitsForMinimumUsesAndDays() {
        InterstitialAdScheduler scheduler = new InterstitialAdScheduler.Builder()
                .setContext(app).setMinUsageCount(2).setMinDays(3).build();
        scheduler.recordUsage();
        scheduler.showIfReady();
        // With one use of the two required, nothing is requested and no show time is written.
        assertFalse(ads.requested || prefs.contains("appbrain_last"));
        // 3 * 86400000 ms is three days.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 86400000L;
        // A last show 2 days, 23 hours and 59 minutes ago is one minute short of three days, so
        // the second use must not request, though it meets the use count.
        prefs.edit().putLong("appbrain_last", threeDaysAgo + 60000).commit();
        scheduler.recordUsage();
        assertFalse(ads.requested);
        prefs.edit().putLong("appbrain_last", threeDaysAgo).commit();
        // With the last show exactly three days back, the third use requests.
        scheduler.recordUsage();
        assertTrue(ads.requested);
        scheduler.showIfReady();
        // After the show, clearing the flag checks that one more use does not request again
        // straight away.
        ads.requested = false;
        scheduler.recordUsage();
        assertFalse(ads.requested);
    }

    @Test
    public void removedAdsScheduleNothing() {
        // With 2231 stored under the remove-ads status key, launching must neither request an ad
        // nor create the usage counter.
        prefs.edit().putInt(app.getString(R.string.remove_ads_status_pref_key), 2231).commit();
        AppStart.launch();
        assertFalse(ads.requested || prefs.contains("INTERSTITIAL_USAGE_COUNT"));
    }
}
