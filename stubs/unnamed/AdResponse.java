// Stand-in for the ad SDK's answer of one ad network, as recorded in mediation events.
package unnamed;

public final class AdResponse extends SerializableValue {
    public AdResponse(String network, String info) {
        fields.put("network", network);
        fields.put("info", info);
    }
}
