// Stand-in for the ad SDK's mediation API client; the server is answered in process.
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ApiClient {
    // While false, every server call fails (IOException here, ApiException in BaseService).
    static volatile boolean reachable = true;
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    // Ad of unit u, format f: n = 1 + (len(u) + ordinal(f)) % 3 networks "f-u-i" of weight n - i,
    // TTL 60 * (10 + len(u)) s, id "f/u" ("f/u+" when a cached id was sent).
    public MediationProtos.Config send(MediationProtos.ConfigRequest request) throws IOException, ApiException {
        checkReachable();
        AdProtos.Ad ad = (AdProtos.Ad) request.get("ad");
        String unit = (String) ad.get("unit");
        String name = ad.getFormat().name().toLowerCase(Locale.ROOT);
        int count = 1 + (unit.length() + ad.getFormat().ordinal()) % 3;
        List<MediationProtos.Network> entries = new ArrayList<MediationProtos.Network>();
        for (int i = 0; i < count; i++) {
            entries.add(new MediationProtos.Network(name + "-" + unit + "-" + i, count - i));
        }
        String id = name + "/" + unit + (request.get("cachedId") == null ? "" : "+");
        return new MediationProtos.Config(id, 60L * (10 + unit.length()), entries);
    }

    // Accepts the batch and answers how many events it held.
    public int send(MediationProtos.EventBatch batch) throws IOException, ApiException {
        checkReachable();
        return ((List) batch.get("events")).size();
    }

    private static void checkReachable() throws IOException {
        if (!reachable) {
            throw new IOException("Server unreachable");
        }
    }
}
