/*
 * Robolectric tests of the mediation config cache, the mediation event tracker and the ad
 * waterfall. Configs come from ApiClient, which answers in process and is switched off through
 * ApiClient.reachable. fetch waits for the cache's callback, and savedTtl reads back the expiry
 * the cache stored in the ab_mediation_cfg preferences. Events are read back from the
 * ab_mediation_evs preferences with stored and result. reset runs before and after every test and
 * nulls the instance fields of both singletons, so each test, and each restart in the middle of a
 * test, gets a new cache or tracker built from preferences.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.velsavan.kamusinggrisoff.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.*;

import unnamed.AdProtos.Ad.Format;
import unnamed.MediationEventTracker.EventState;
import unnamed.MediationEventTracker.TrackedEvent;
import unnamed.MediationProtos.Status;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    private static final AdUnitId UNIT = AdUnitId.fromString("unit1");
    /**
     * Sentinel that tells a callback that has not run yet apart from one that delivered null.
     */
    private static final Object NONE = new Object();
    private final SharedPreferences configs = RuntimeEnvironment.getApplication().getSharedPreferences("ab_mediation_cfg", 0);
    private final SharedPreferences events = RuntimeEnvironment.getApplication().getSharedPreferences("ab_mediation_evs", 0);
    private final AdResponse network = new AdResponse("net", "info");

    @Before
    @After
    public void reset() throws Exception {
        ApiClient.reachable = true;
        ExperimentConfig.shortTtl = false;
        restart(MediationConfigCache.class);
        restart(MediationEventTracker.class);
    }

    private static void restart(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static instance field makes the next getInstance build a new
        // object.
        instance.set(null, null);
    }

    private static MediationProtos.Config fetch(AdUnitId unit, Format format) {
        final Object[] result = {NONE};
        MediationConfigCache.getInstance().fetchConfig(unit, format, config -> result[0] = config);
        // Runs pending work until the callback has delivered something, even null.
        AppStart.settleUntil(() -> result[0] != NONE);
        return (MediationProtos.Config) result[0];
    }

    private long savedTtl(String key) {
        // The stored value begins with the expiry time in ms before the first underscore; the
        // result is the time left.
        return Long.parseLong(configs.getString(key, "").split("_")[0]) - System.currentTimeMillis();
    }

    @Test
    public void configIsFetchedOnceAndSavedWithServerTtl() {
        MediationProtos.Config config = fetch(UNIT, Format.INTERSTITIAL);
        assertEquals("interstitial/unit1", config.getId());
        // ApiClient gives a TTL of 60 * (10 + 5) = 900 s for the five-letter unit1, so about
        // 900000 ms are left.
        assertEquals(900000, savedTtl("INTERSTITIAL/unit1"), 10000);
        // REWARDED gives no config.
        assertNull(fetch(UNIT, Format.REWARDED));
        ApiClient.reachable = false;
        // With the server off, the config comes from the cache without a new request.
        assertEquals(config, fetch(UNIT, Format.INTERSTITIAL));
    }

    @Test
    public void freshConfigIsRestoredAndShortTtlRefetchesIt() throws Exception {
        MediationProtos.Config config = fetch(UNIT, Format.BANNER);
        ApiClient.reachable = false;
        restart(MediationConfigCache.class);
        // A new cache with the server off still returns the config, so it was restored from
        // preferences.
        assertEquals(config, fetch(UNIT, Format.BANNER));
        ApiClient.reachable = true;
        ExperimentConfig.shortTtl = true;
        // With the short TTL the stored config is fetched again; ApiClient appends + to the id
        // when a cached id is sent.
        assertEquals(config.getId() + "+", fetch(UNIT, Format.BANNER).getId());
        // The refetched config is kept for about 30000 ms, not the server's 900 s.
        assertEquals(30000, savedTtl("BANNER/unit1"), 10000);
    }

    private TrackedEvent stored(String id) {
        return TrackedEvent.parse(id, events.getString(id, null));
    }

    private Object result(String id, String field) {
        return ((SerializableValue) stored(id).proto.build().get("result")).get(field);
    }

    @Test
    public void shownAndFinishedEventsPersistUntilSent() {
        MediationEventTracker tracker = MediationEventTracker.getInstance();
        String id = tracker.startEvent(UNIT, Format.INTERSTITIAL);
        tracker.markLoaded(id, network);
        // A loaded event is not persisted yet.
        assertFalse(events.contains(id));
        tracker.markReady(id);
        // Once the event is ready, it is saved with state STATE_SHOWN.
        assertEquals(EventState.STATE_SHOWN, stored(id).state);
        tracker.markShown(id, network);
        tracker.markDismissed(id);
        assertEquals(EventState.STATE_FINISHED, stored(id).state);
        assertEquals(Status.SHOWN, result(id, "status"));
        // Waits for the finished event to be sent and removed from preferences.
        AppStart.settleUntil(() -> !events.contains(id));
        assertFalse(events.contains(id));
    }

    @Test
    public void marksUpdateTheEventAndLoadErrorsGiveItsStatus() {
        MediationEventTracker tracker = MediationEventTracker.getInstance();
        String id = tracker.startEvent(UNIT, Format.BANNER);
        tracker.markFailed(id, network, LoadError.NO_FILL);
        tracker.recordNetworkResponse(id, "response");
        tracker.markReady(id);
        assertEquals("response", stored(id).proto.build().get("networkResponse"));
        assertEquals(network, result(id, "adResponse"));
        // The load error sets the status, even though the event was marked ready afterwards.
        assertEquals(Status.NO_FILL, result(id, "status"));
        tracker.markShownFailed(id, network, LoadError.ERROR);
        assertEquals(EventState.STATE_FINISHED, stored(id).state);
        // A failed show finishes the event, and its ERROR replaces NO_FILL.
        assertEquals(Status.ERROR, result(id, "status"));
    }

    @Test
    public void finishedEventsGoInBatchesOfUpTo32() throws Exception {
        List<Object> ids = new ArrayList<Object>();
        List<Object> items = new ArrayList<Object>() {
            int taken;

            @Override
            public Object remove(int index) {
                // Each remove call counts one event taken. Takes 1 to 32 leave the server on, 33
                // to 64 turn it off, and 65 onward turn it on again, so with batches of 32 the
                // middle batch ends unreachable.
                ApiClient.reachable = ++taken <= 32 || taken > 64;
                return super.remove(index);
            }
        };
        for (int i = 0; i < 70; i++) items.add(TrackedEvent.create(new AdProtos.Ad("u", Format.BANNER)));
        for (Object event : items) ids.add(((TrackedEvent) event).id);
        // sendBatch is private and static, so it is called by reflection with a null receiver.
        Method send = MediationEventTracker.class.getDeclaredMethod("sendBatch", ApiClient.class, List.class);
        send.setAccessible(true);
        HashSet<Object> expected = new HashSet<Object>(ids.subList(0, 32));
        expected.addAll(ids.subList(64, 70));
        // Only the first and third batches succeed, giving ids 0 to 31 and 64 to 69; the failed
        // middle batch does not stop the last one.
        assertEquals(expected, send.invoke(null, ApiClient.getInstance(), items));
    }

    @Test
    public void loadDropsExpiredEventsAndOldestBeyond256() {
        // An entry that is not valid JSON, which loading must drop.
        SharedPreferences.Editor editor = events.edit().putString("junk", "{");
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < 301; i++) {
            TrackedEvent event = TrackedEvent.create(new AdProtos.Ad("u", Format.BANNER));
            // Event 0 is two hours old and still new, so it counts as expired; the others are 1 to
            // 300 seconds old.
            event.proto.setTimestamp(System.currentTimeMillis() - (i == 0 ? 7200000 : i * 1000L));
            event.state = i == 0 ? EventState.STATE_NEW : EventState.STATE_SHOWN;
            editor.putString(event.id, event.toJson());
            ids.add(event.id);
        }
        editor.commit();
        MediationEventTracker.getInstance();
        assertEquals(256, events.getAll().size());
        // Of the 300 remaining events, only the newest 256 (1 to 256 seconds old) survive; the 44
        // oldest and the junk entry are removed.
        assertTrue(events.getAll().keySet().containsAll(ids.subList(1, 257)));
    }

    @Test
    public void waterfallHandsOutEachFetchedNetworkOnce() {
        AdWaterfall waterfall = new AdWaterfall();
        // abcde has five letters and BANNER has ordinal 0, so ApiClient returns 1 + 5 % 3 = 3
        // networks.
        waterfall.load(fetch(AdUnitId.fromString("abcde"), Format.BANNER));
        HashSet<String> names = new HashSet<String>();
        for (int i = 0; i < 3; i++) names.add(waterfall.pickNetwork().getName());
        assertEquals(new HashSet<String>(Arrays.asList("banner-abcde-0", "banner-abcde-1", "banner-abcde-2")), names);
        // Each network is handed out once; after three picks none is left.
        assertNull(waterfall.pickNetwork());
    }

    private static AdWaterfall waterfall(float... weights) {
        List<MediationProtos.Network> networks = new ArrayList<MediationProtos.Network>();
        for (int i = 0; i < weights.length; i++) networks.add(new MediationProtos.Network("n" + i, weights[i]));
        AdWaterfall waterfall = new AdWaterfall();
        waterfall.load(new MediationProtos.Config("c", 60, networks));
        return waterfall;
    }

    @Test
    public void waterfallPicksByWeightAndTakesLastWhenAllWeightsAreZero() {
        int heavyFirst = 0;
        for (int i = 0; i < 2000; i++) {
            AdWaterfall waterfall = waterfall(1, 0, 3);
            // n2 has weight 3 of a total of 4, so it should come first about three times in four.
            heavyFirst += waterfall.pickNetwork().getName().equals("n2") ? 1 : 0;
            waterfall.pickNetwork();
            // The zero-weight n1 must be the third pick in every run.
            assertEquals("n1", waterfall.pickNetwork().getName());
        }
        // The expected count is 1500 of 2000. The standard deviation is about 19, so 120 allows
        // more than six of them.
        assertEquals(1500, heavyFirst, 120);
        AdWaterfall zeros = waterfall(0, 0, 0);
        // With all weights zero, the networks come out from last to first.
        for (String name : Arrays.asList("n2", "n1", "n0")) assertEquals(name, zeros.pickNetwork().getName());
    }
}
