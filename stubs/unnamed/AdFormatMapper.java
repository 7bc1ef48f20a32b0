// Stand-in for the ad SDK's unit+format to Ad mapping; null when it can't (REWARDED isn't served).
package unnamed;

public final class AdFormatMapper {
    public static AdProtos.Ad map(AdUnitId id, AdProtos.Ad.Format format) {
        if (id == null || format == null || format == AdProtos.Ad.Format.REWARDED) {
            return null;
        }
        return new AdProtos.Ad(id.getId(), format);
    }
}
