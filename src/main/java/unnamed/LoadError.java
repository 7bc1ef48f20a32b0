/*
 * Maps each load failure kind to the network status stored in tracked mediation events, read
 * through getNetworkError by MediationEventTracker's failure calls.
 */
package unnamed;

public enum LoadError {

    ADAPTER_NOT_FOUND(MediationProtos.Status.ADAPTER_NOT_FOUND),
    NO_FILL(MediationProtos.Status.NO_FILL),
    ERROR(MediationProtos.Status.ERROR),
    TIMEOUT(MediationProtos.Status.TIMEOUT);

    private final MediationProtos.Status networkError;

    LoadError(MediationProtos.Status networkError) {
        this.networkError = networkError;
    }

    final MediationProtos.Status getNetworkError() {
        return networkError;
    }
}
