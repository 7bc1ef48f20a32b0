// Stand-in for the ad SDK's request preparer: apply attaches SessionTracker.TRACKER's stats.
package unnamed;

public abstract class Listener {
    public abstract void apply(SerializableValue.Builder builder, LogProtos.LogMessage log);

    final RpcProtos.RpcRequest.Result buildRequest(ResponseHandler handler, String url) {
        LogProtos.LogMessage.StatsBuilder stats = new LogProtos.LogMessage.StatsBuilder();
        SessionTracker.TRACKER.fillStats(stats);
        ApiProtos.Request.Builder request = new ApiProtos.Request.Builder();
        apply(request, (LogProtos.LogMessage) stats.build());
        return new RpcProtos.RpcRequest.Result(url, request.build());
    }
}
