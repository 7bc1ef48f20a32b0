// Stand-in for the ad SDK's one-shot result callback.
package unnamed;

public interface ResultCallback {
    void onResult(Object result);
}
