/*
 * Unit tests for the ad classes: InterstitialController choosing a loaded interstitial,
 * AdIdBlocklist following the medadids remote config, and SlotLoadCallback turning an ad answer
 * into a rendered slot. The slot tests check the click URL, click handling and event tracking.
 * adInfo builds the ad answer that both slot tests use, with an id unique to the test instance.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import unnamed.InterstitialAd.State;

@RunWith(RobolectricTestRunner.class)
public class AdDisplayTest {
    /**
     * nanoTime makes the id unique, so counting events by this name sees only this test's clicks.
     */
    private final String adId = "ad" + System.nanoTime();

    @Test
    public void controllerSelectsFirstLoadedReleasesTheRestAndHandsItOutOnce() {
        InterstitialAd loading = new InterstitialAd(State.LOADING);
        InterstitialAd first = new InterstitialAd(State.LOADED);
        InterstitialAd second = new InterstitialAd(State.LOADED);
        InterstitialAd late = new InterstitialAd(State.LOADING_TIMEOUT);
        InterstitialController controller = new InterstitialController();
        for (InterstitialAd ad : Arrays.asList(loading, first, second, late)) controller.addInterstitial(ad);
        // Nothing is handed out before selectReady has chosen an ad.
        assertNull(controller.takeReady());
        // selectReady keeps the first LOADED ad and the still-loading one, and releases the second
        // loaded ad and the timed-out one.
        controller.selectReady();
        assertTrue(second.released && late.released);
        assertFalse(loading.released || first.released);
        // takeReady hands out the chosen ad, releases the one still waiting, and returns null when
        // called again.
        assertSame(first, controller.takeReady());
        assertTrue(loading.released);
        assertFalse(first.released);
        assertNull(controller.takeReady());
    }

    private static boolean blocked(String id) {
        return AdIdBlocklist.getInstance().isIdBlocked(AdUnitId.fromString(id));
    }

    @Test
    public void blocklistFollowsRemoteConfigVersion() {
        RemoteConfig.set("medadids", "a1 bad! b2");
        // Both ids around the "bad!" entry are blocked, and an unlisted id is not.
        assertTrue(blocked("a1") && blocked("b2"));
        assertFalse(blocked("c3"));
        // A new value replaces the list instead of adding to it.
        RemoteConfig.set("medadids", "c3");
        assertFalse(blocked("a1"));
        assertTrue(blocked("c3"));
        // Clears the config so other tests start with no blocklist.
        RemoteConfig.set("medadids", null);
    }

    private AdProtos.AdInfo adInfo(String imageUrl) {
        Map<String, String> ad = new HashMap<String, String>();
        ad.put("clickUrl", "http://ad/c");
        ad.put("target", "http://ad/t");
        ad.put("trackClicks", "true");
        ad.put("id", adId);
        ad.put("imageUrl", imageUrl);
        return new AdProtos.AdInfo(false, Collections.singletonList(ad));
    }

    @Test
    public void loadedAdBecomesSlotWhoseClickOpensTheAdAndIsTrackedOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdRequest request = new AdRequest("s 1", Arrays.asList("x", "y"), null, 2, 1);
        final AdSlot[] slot = {null};
        new SlotLoadCallback(result -> slot[0] = (AdSlot) result, activity, request).onResult(adInfo("/i.png"));
        AdSlotResult shown = slot[0].render(300, 100);
        // The click URL gains an as value plus the request's s and e values URL-encoded, with the
        // space as %20 and the comma joining x and y as %2C.
        assertEquals("http://ad/c&as=6097&s=s%201&e=x%2Cy", shown.clickUrl);
        // Two clicks both open the ad's target and both count on the request, but only one event
        // for this ad is stored.
        shown.view.performClick();
        shown.view.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ad/t", opened.getDataString());
        assertEquals(2, request.clicks);
        int tracked = 0;
        // Counts the stored app events whose name is this test's ad id.
        for (Object event : new PrefsCodec.PrefsList("SendAppEvents", AdProtos.Event.parser())) {
            tracked += adId.equals(((SerializableValue) event).get("name")) ? 1 : 0;
        }
        assertEquals(1, tracked);
    }

    private String clickUrl(AdRenderers.AdSizeSpec custom, int slot, int variant, String imageUrl, int size) {
        AdRequest request = new AdRequest(null, null, custom, slot, variant);
        SlotLoadCallback callback = new SlotLoadCallback(null, RuntimeEnvironment.getApplication(), request);
        // createSlotForAd builds the slot without a result callback, and rendering at a 3:1 size
        // yields the click URL.
        return callback.createSlotForAd(new AdData(adInfo(imageUrl), 0)).render(3 * size, size).clickUrl;
    }

    @Test
    public void slotAndVariantFollowCustomSpecRangeImageAndVariants() {
        // The four cases vary the custom spec, the slot, the variant, the image and the size, and
        // each expects its own as value.
        assertEquals("http://ad/c&as=14097", clickUrl(new AdRenderers.AdSizeSpec(false, true), 2, 1, null, 10));
        assertEquals("http://ad/c&as=5096", clickUrl(null, 5, 1, "/i.png", 100));
        assertEquals("http://ad/c&as=4096", clickUrl(null, 2, 1, null, 100));
        assertEquals("http://ad/c&as=7098", clickUrl(null, 3, 2, null, 100));
    }
}
