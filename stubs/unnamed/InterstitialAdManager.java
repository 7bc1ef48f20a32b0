// Stand-in for the ad SDK's interstitials: show counts a show and asks for the next one, which
// counts as ready at once.
package unnamed;

import android.content.Context;

public final class InterstitialAdManager {
    private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    volatile boolean requested;
    volatile int shows;

    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }

    public static void show(Context context) {
        INSTANCE.shows++;
        INSTANCE.requested = true;
    }

    public boolean isReady(Context context) {
        return requested;
    }
}
