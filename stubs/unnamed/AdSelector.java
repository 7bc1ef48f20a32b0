// Stand-in for the ad SDK's ad selection: the first ad of an AdInfo, -1 when there is none.
package unnamed;

public final class AdSelector {
    private static final AdSelector INSTANCE = new AdSelector();

    public static AdSelector getInstance() {
        return INSTANCE;
    }

    public int select(AdProtos.AdInfo info) {
        return info.getAdCount() > 0 ? 0 : -1;
    }
}
