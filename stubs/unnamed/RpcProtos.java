// Stand-in for the ad SDK's RPC plumbing: a prepared call (address and attached request).
package unnamed;

public final class RpcProtos {
    public static final class RpcRequest {
        public static final class Result {
            final String url;
            final SerializableValue request;

            Result(String url, SerializableValue request) {
                this.url = url;
                this.request = request;
            }
        }
    }
}
