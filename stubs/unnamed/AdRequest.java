// Stand-in for the ad SDK's ad request, as its renderers see it: what to show and the callbacks.
package unnamed;

import java.util.List;

public class AdRequest {
    private final Session session;
    private final List<String> events;
    private final AdRenderers.AdSizeSpec customSpec;
    private final int slot;
    private final int variant;
    int clicks;

    // A null sessionId means no session.
    public AdRequest(String sessionId, List<String> events, AdRenderers.AdSizeSpec customSpec, int slot, int variant) {
        this.session = sessionId == null ? null : new Session(sessionId);
        this.events = events;
        this.customSpec = customSpec;
        this.slot = slot;
        this.variant = variant;
    }

    public Session getSession() {
        return session;
    }

    public List<String> getEvents() {
        return events;
    }

    public void onAdClicked() {
        clicks++;
    }

    public AdRenderers.AdSizeSpec getCustomSpec() {
        return customSpec;
    }

    public int getSlot() {
        return slot;
    }

    public int getVariant() {
        return variant;
    }

    public static final class Session {
        private final String id;

        Session(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
