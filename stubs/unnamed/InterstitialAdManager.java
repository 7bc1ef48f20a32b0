// Stand-in for the ad SDK's interstitials: show asks for one, which counts as ready at once.
package unnamed;

import android.content.Context;

public final class InterstitialAdManager {
    private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    volatile boolean requested;

    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }

    public static void show(Context context) {
        INSTANCE.requested = true;
    }

    public boolean isReady(Context context) {
        return requested;
    }
}
