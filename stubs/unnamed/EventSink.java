// Stand-in for the ad SDK's event sink: the ads whose click was tracked, and the send delay.
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

abstract class EventSink {
    private final Set<String> tracked = Collections.synchronizedSet(new HashSet<String>());

    abstract void onEvent(String name, AdProtos.EventType type, String data, String param, boolean value);

    long nextSendDelay() {
        return 300000;
    }

    boolean isTracked(String adId) {
        return tracked.contains(adId);
    }

    void track(String adId, String url, String content) {
        tracked.add(adId);
    }
}
