// Stand-in for the ad SDK's guard before preference access: fails when no application runs.
package unnamed;

public enum PrefsGuard {
    INSTANCE;

    public void check() {
        if (AppContext.application() == null) {
            throw new IllegalStateException("No running application");
        }
    }
}
