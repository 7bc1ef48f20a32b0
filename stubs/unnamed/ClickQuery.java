// Stand-in for the ad SDK's click query: "&as=<ad space>&s=<session>&e=<events>", URL-encoded.
package unnamed;

import android.net.Uri;

final class ClickQuery {
    static final class Builder {
        private final StringBuilder query = new StringBuilder();

        Builder setAdSpace(int adSpace) {
            return add("as", String.valueOf(adSpace));
        }

        Builder setSessionId(String sessionId) {
            return add("s", sessionId);
        }

        Builder setEvents(String events) {
            return add("e", events);
        }

        private Builder add(String key, String value) {
            query.append('&').append(key).append('=').append(Uri.encode(value));
            return this;
        }

        @Override
        public String toString() {
            return query.toString();
        }
    }
}
