// Stand-in for the ad SDK's API service base; the server is answered in process.
package unnamed;

public abstract class BaseService {
    private final String endpoint;

    protected BaseService(String endpoint) {
        this.endpoint = endpoint;
    }

    protected final byte[] send(SerializableValue request, String method) throws ApiException {
        if (!ApiClient.reachable) {
            throw new ApiException("Server unreachable");
        }
        RpcProtos.RpcRequest.Result call = createRequest(new ResponseHandler(), endpoint + "/" + method);
        return new ApiProtos.Response(call.url, request, call.request).toBytes();
    }

    protected abstract RpcProtos.RpcRequest.Result createRequest(ResponseHandler handler, String url);
}
