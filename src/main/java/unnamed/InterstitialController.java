/*
 * Holds the interstitials registered for one show call and settles on at most one of them. Ads are
 * added with addInterstitial. selectReady picks the first LOADED one as current and releases every
 * ad listed after it. takeReady then hands current out once, releasing the rest and setting the
 * shown flag that later calls check. hasActive, hasTimedOut and hasSelected report on the list,
 * and clear releases everything and drops the selection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class InterstitialController {
    private static final String TAG = InterstitialController.class.getSimpleName();

    /**
     * Interstitials ad registered for this show call. Only one of them will get shown anytime and the rest will be
     * released.
     */
    private final List interstitials;

    private InterstitialAd current;
    /**
     * Set by takeReady and not reset by clear. Once it is true, takeReady returns null, adding and
     * selecting do nothing, and hasActive reports true.
     */
    private boolean shown;

    InterstitialController() {
        interstitials = new ArrayList();
    }

    /**
     * Returns the active interstitial and releases rest of the registered interstitials.
     *
     * @return available active interstitial, null otherwise
     */
    final InterstitialAd takeReady() {
        InterstitialAd interstitialAd = null;
        // This needs a prior selectReady that found a LOADED ad; otherwise current is null,
        // nothing is released and null is returned.
        if (!this.shown && this.current != null) {
            // Free resources of interstitials not used
            for (InterstitialAd i : (List<InterstitialAd>) interstitials) {
                if (i != current) {
                    i.release();
                }
            }
            shown = true;
            interstitialAd = current;
        }
        return interstitialAd;
    }

    final void addInterstitial(InterstitialAd interstitialAd) {
        if (shown) {
            new IllegalStateException("Interstitial already shown");
        } else {
            interstitials.add(interstitialAd);
        }
    }

    final boolean hasActive() {
        boolean active = false;
        if (shown) {
            active = true;
        } else {
            for (InterstitialAd i : (List<InterstitialAd>) interstitials) {
                final InterstitialAd.State state = i.getState();
                // Only LOADING or LOADED count as active, so an ad that timed out or sits in any
                // other state does not keep the call active.
                if (state == InterstitialAd.State.LOADING || state == InterstitialAd.State.LOADED) {
                    active = true;
                    break;
                }
            }
        }
        return active;
    }

    final boolean hasTimedOut() {
        boolean timedout = false;
        for (InterstitialAd i : (List<InterstitialAd>) interstitials) {
            if (i.getState() == InterstitialAd.State.LOADING_TIMEOUT) {
                timedout = true;
                break;
            }
        }
        return timedout;
    }

    final boolean hasSelected() {
        return current != null;
    }

    final void selectReady() {
        if (shown) {
            new IllegalStateException("Interstitial already shown");
        } else {
            InterstitialAd active = null;
            for (InterstitialAd i : (List<InterstitialAd>) interstitials) {
                if (active == null) {
                    if (i.getState() == InterstitialAd.State.LOADED) {
                        active = i;
                    }
                } else {
                    i.release();
                }
            }
            current = active;
        }
    }

    final void clear() {
        for (InterstitialAd i : (List<InterstitialAd>) interstitials) {
            i.release();
        }
        interstitials.clear();
        current = null;
    }
}
