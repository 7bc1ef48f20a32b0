// Stand-in for the ad SDK's event API: the in-process server answers each event with a Response.
package unnamed;

public final class ProtocolApi extends BaseService {
    // The server refuses events with this name (ApiException).
    static volatile String failOnName;
    private static final ProtocolApi INSTANCE = new ProtocolApi();

    private ProtocolApi() {
        super(Config.API_ENDPOINT);
    }

    public static ProtocolApi getInstance() {
        return INSTANCE;
    }

    public ApiProtos.Response sendEvent(AdProtos.Event event) throws ApiException, DecodeException {
        if (failOnName != null && failOnName.equals(event.get("name"))) {
            throw new ApiException("Server refused event " + failOnName);
        }
        return ApiProtos.Response.parseFrom(send(event, "ev"));
    }

    @Override
    protected RpcProtos.RpcRequest.Result createRequest(ResponseHandler handler, String url) {
        return new RpcProtos.RpcRequest.Result(url, null);
    }
}
