// Stand-in for the ad SDK's experiment switches; only the short config TTL is used.
package unnamed;

public final class ExperimentConfig {
    private static final ExperimentConfig INSTANCE = new ExperimentConfig();
    static volatile boolean shortTtl;

    public static ExperimentConfig getInstance() {
        return INSTANCE;
    }

    public boolean isShortTtlEnabled() {
        return shortTtl;
    }
}
