// Stand-in for the ad SDK's event encoder: the session's events joined by commas.
package unnamed;

import android.text.TextUtils;

import java.util.List;

final class EventEncoder {
    static String encode(List<String> events) {
        return events == null ? "" : TextUtils.join(",", events);
    }
}
