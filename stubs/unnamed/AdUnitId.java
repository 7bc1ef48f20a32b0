// Stand-in for the ad SDK's ad unit id: a token of letters, digits, '_', '-' and '.'; else null.
package unnamed;

public final class AdUnitId {
    private final String id;

    private AdUnitId(String id) {
        this.id = id;
    }

    public static AdUnitId fromString(String token) {
        return token != null && token.matches("[A-Za-z0-9_.-]+") ? new AdUnitId(token) : null;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdUnitId && ((AdUnitId) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
