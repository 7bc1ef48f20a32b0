package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the networks of one config and hands them out one at a time by weighted random choice,
 * without replacement.
 */
public class AdWaterfall {

    private static final String TAG = AdWaterfall.class.getSimpleName();

    private final List entries;

    public AdWaterfall() {
        entries = new ArrayList();
    }

    /**
     * Picks a network at random, weighted by its share, and removes it from the waterfall.
     *
     * @return the picked network, null if the waterfall is empty
     */
    public final MediationProtos.Network pickNetwork() {
        MediationProtos.Network network = null;
        if (!entries.isEmpty()) {
            // Calculate total weight of a pool
            float sum = 0;
            for (WeightedNetwork entry : (List<WeightedNetwork>) entries) {
                sum += entry.weight;
            }

            // Weighted random selection
            float random = (float) (sum * Math.random());

            Iterator iterator = entries.iterator();
            WeightedNetwork picked = null;
            while (iterator.hasNext()) {
                WeightedNetwork entry = (WeightedNetwork) iterator.next();
                random -= entry.weight;
                if (random < 0) {
                    picked = entry;
                    break;
                }
            }
            if (picked != null) {
                entries.remove(picked);
                network = picked.network;
            } else {
                // Reached when nothing is picked, e.g. when all weights are 0 so random stays 0.
                // The last entry is then taken.
                network = ((WeightedNetwork) entries.remove(entries.size() - 1)).network;
            }
        }
        return network;
    }

    /**
     * Populate mediation waterfall from mediation config
     *
     * @param config server received config
     */
    public final void load(MediationProtos.Config config) {
        // Loading replaces any previous entries, and a null config leaves the waterfall empty.
        entries.clear();
        if (config != null) {
            for (int i = 0; i < config.getEntriesCount(); i++) {
                entries.add(new WeightedNetwork(config.getEntry(i), config.getWeight(i)));
            }
        }
    }

    static final class WeightedNetwork {

        private final MediationProtos.Network network;
        private final float weight;

        private WeightedNetwork(MediationProtos.Network network, float weight) {
            this.network = network;
            this.weight = weight;
        }
    }
}
