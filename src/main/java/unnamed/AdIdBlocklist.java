/*
 * Answers whether an ad unit id is blocked, using a space-separated id list read from remote
 * config under "medadids". The set is rebuilt lazily inside the synchronized check whenever the
 * remote config version differs from the one last loaded, so callers never need to call a refresh.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class AdIdBlocklist {

    private static final AdIdBlocklist INSTANCE = new AdIdBlocklist();
    private final Set blockedIds;
    private long loadedVersion;

    public AdIdBlocklist() {
        blockedIds = new HashSet();
    }

    public static AdIdBlocklist getInstance() {
        return INSTANCE;
    }

    /**
     * A null id returns false without reading remote config or rebuilding the set.
     */
    public final synchronized boolean isIdBlocked(AdUnitId id) {
        boolean blocked = false;
        if (id != null) {
            final long version = RemoteConfig.getInstance().getVersion();
            // update the blacklist if new data is available
            if (loadedVersion != version) {
                loadedVersion = version;
                blockedIds.clear();
                final String remoteBlocklist = RemoteConfig.getString(
                    "medadids", null
                );
                if (remoteBlocklist != null) {
                    // Tokens for which AdUnitId.fromString returns null are dropped rather than
                    // stored.
                    final String[] ids = remoteBlocklist.split(" ");
                    for (String remoteId : ids) {
                        final AdUnitId adUnitId = AdUnitId.fromString(remoteId);
                        if (adUnitId != null) {
                            blockedIds.add(adUnitId);
                        }
                    }
                }
            }
            blocked = blockedIds.contains(id);
        }
        return blocked;
    }
}
