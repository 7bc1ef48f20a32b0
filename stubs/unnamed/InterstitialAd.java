// Stand-in for the ad SDK's interstitial ad: its load state and whether it was released.
package unnamed;

public class InterstitialAd {
    public enum State {
        LOADING, LOADED, LOADING_TIMEOUT
    }

    volatile State state;
    volatile boolean released;

    InterstitialAd(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void release() {
        released = true;
    }
}
