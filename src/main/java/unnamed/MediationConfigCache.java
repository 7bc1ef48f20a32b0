/*
 * Supplies mediation configs per ad unit and format, keeping them in memory and in private shared
 * preferences so they survive restarts. fetchConfig returns a cached config while it is fresh.
 * Otherwise it requests one on a background task, sending the stale config's id when there is one.
 * On success it stores the config with an expiry and rewrites the whole preferences file from the
 * in-memory map. Each stored value is the expiry in milliseconds, an underscore, then the Base64
 * protobuf bytes, the format loadSavedConfigs parses at construction.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MediationConfigCache {

    private static final String TAG = MediationConfigCache.class.getSimpleName();

    private static MediationConfigCache instance;

    /**
     * These caps limit how long a config is trusted; the short one applies when ExperimentConfig
     * enables short TTL.
     */
    private static final long DEFAULT_TTL_MS = TimeUnit.DAYS.toMillis(1);
    private static final long SHORT_TTL_MS = TimeUnit.SECONDS.toMillis(30);

    private final Map configs;
    private final ApiClient client;
    private final SharedPreferences prefs;

    private MediationConfigCache() {
        client = ApiClient.getInstance();
        prefs = AppContext.getInstance().getSharedPreferences("ab_mediation_cfg", Context.MODE_PRIVATE);
        configs = loadSavedConfigs();
    }

    public static MediationConfigCache getInstance() {
        if (instance == null) {
            instance = new MediationConfigCache();
        }
        return instance;
    }

    /**
     * Fresh means the expiry is still ahead but no further than the current TTL. With the 30 s
     * short TTL, an expiry 10 minutes ahead counts as stale, so switching to short TTL invalidates
     * configs saved under the one-day TTL.
     */
    private static boolean isFresh(long expiry) {
        long timeLeft = expiry - System.currentTimeMillis();
        return timeLeft > 0 && timeLeft <= getTtlMs();
    }

    private static void logConfig(String msg, MediationProtos.Config config) {
        StringBuilder log = new StringBuilder(msg);
        log.append(":");
        if (config == null) {
            log.append(" null");
        } else {
            log.append("\n");
            for (int i = 0; i < config.getEntriesCount(); i++) {
                log.append(config.getEntry(i).getName()).append(" -> ").append(config.getWeight(i)).append("\n");
            }
            log
                .append("Valid : ").append(config.getTtlSeconds()).append(" secs\n")
                .append("ID : ").append(config.getId())
            ;
        }
    }

    private static long getTtlMs() {
        return ExperimentConfig.getInstance().isShortTtlEnabled() ? SHORT_TTL_MS : DEFAULT_TTL_MS;
    }

    private Map loadSavedConfigs() {
        Map savedConfigs = new HashMap();
        Map<String, String> savedEntries;
        //noinspection unchecked
        savedEntries = (Map) prefs.getAll();
        for (Map.Entry<String, String> entry : savedEntries.entrySet()) {
            try {
                // Limiting the split to two parts keeps everything after the first underscore as
                // the payload, e.g. "5000_AbC=" gives expiry 5000 and payload "AbC=".
                final String[] items = entry.getValue().split("_", 2);
                long expiry = Long.parseLong(items[0]);
                if (isFresh(expiry)) {
                    final MediationProtos.Config config = MediationProtos.Config.parseFrom(
                        Base64.decode(items[1], Base64.DEFAULT)
                    );
                    savedConfigs.put(
                        entry.getKey(),
                        new CachedConfig(config, expiry)
                    );
                }
            } catch (Exception e) {
                // An entry that can't be restored is skipped.
            }
        }
        return savedConfigs;
    }

    public final void fetchConfig(AdUnitId id, AdProtos.Ad.Format adFormat, final ResultCallback callback) {
        final AdProtos.Ad ad = AdFormatMapper.map(id, adFormat);
        // When AdFormatMapper can't map the id and format, the callback receives null at once and
        // nothing is fetched.
        if (ad == null) {
            callback.onResult(null);
        } else {
            // The key combines the format name and the id, so one ad unit id gets a separate
            // config per format, e.g. "INTERSTITIAL/abc".
            final String key = adFormat.name() + "/" + id.getId();
            final CachedConfig cached = (CachedConfig) configs.get(key);
            // A stale entry is not removed; it stays in the map so its config id can go into the
            // request below.
            if (cached == null || !isFresh(cached.expiresAt)) {
                new AsyncTask2() {
                    @Override
                    protected final Object doInBackground() {
                        MediationProtos.Config c;
                        try {
                            final MediationProtos.ConfigRequest.Builder request = MediationProtos.ConfigRequest.newBuilder()
                                .setAd(ad)
                            ;
                            if (cached != null) {
                                request.setCachedId(cached.config.getId());
                            }
                            // Network or API failures yield null, which onPostExecute passes to
                            // the callback without touching the cache.
                            c = client.send((MediationProtos.ConfigRequest) request.build());
                        } catch (IOException | ApiException e) {
                            c = null;
                        }
                        return c;
                    }

                    @Override
                    protected final void onPostExecute(Object config) {
                        MediationProtos.Config c = (MediationProtos.Config) config;
                        logConfig("Fetched new mediation config from server", c);
                        if (c != null) {
                            // The TTL is the smaller of the local cap and the server's ttlSeconds.
                            // A server value of 600 gives 600000 ms under the one-day cap but
                            // 30000 ms under the short TTL.
                            long ttl = Math.min(
                                getTtlMs(),
                                c.getTtlSeconds() * 1000L
                            );
                            configs.put(key, new CachedConfig(c, ttl + System.currentTimeMillis()));

                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            // The file is cleared and rewritten from the map on every store,
                            // dropping entries that are no longer fresh so stale configs do not
                            // pile up on disk.
                            prefsEditor.clear();
                            for (Map.Entry<String, CachedConfig> entry : (Set<Map.Entry<String, CachedConfig>>) configs.entrySet()) {
                                final CachedConfig cached = entry.getValue();
                                if (isFresh(cached.expiresAt)) {
                                    final String encodedConfig = Base64.encodeToString(cached.config.toByteArray(), Base64.DEFAULT);
                                    prefsEditor.putString(entry.getKey(), cached.expiresAt + "_" + encodedConfig);
                                }
                            }
                            prefsEditor.apply();
                        }
                        callback.onResult(c);
                    }
                }.execute(new Void[0]);
            } else {
                logConfig("Returning existing mediation config", cached.config);
                callback.onResult(cached.config);
            }
        }
    }

    final static class CachedConfig {

        private final MediationProtos.Config config;
        private final long expiresAt;

        private CachedConfig(MediationProtos.Config config, long expiresAt) {
            this.config = config;
            this.expiresAt = expiresAt;
        }
    }
}
