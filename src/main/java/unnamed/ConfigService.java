/*
 * Singleton client for the configured API endpoint: fetchUpdate sends a Request under "up" and
 * parses the reply bytes as a Response, and createRequest builds its requests through a listener
 * that attaches a log message to a Request builder.
 */
package unnamed;

import unnamed.ApiProtos.Request;
import unnamed.ApiProtos.Response;
import unnamed.LogProtos.LogMessage;
import unnamed.RpcProtos.RpcRequest.Result;

public final class ConfigService extends BaseService {
    private static ConfigService instance;
    private final Listener callback = new Listener() {
        @Override
        public final void apply(SerializableValue.Builder builder, LogMessage log) {
            ((Request.Builder) builder).setLogMessage(log);
        }
    };

    private ConfigService() {
        super(Config.API_ENDPOINT);
    }

    public static synchronized ConfigService getInstance() {
        ConfigService configService;
        // Lazily creates the single instance under the class lock.
        synchronized (ConfigService.class) {
            if (instance == null) {
                instance = new ConfigService();
            }
            configService = instance;
        }
        return configService;
    }

    final Response fetchUpdate(Request request) throws DecodeException, ApiException {
        byte[] b = send(request, "up");
        // A null body from send yields a null Response instead of being parsed.
        return b == null ? null : Response.parseFrom(b);
    }

    @Override
    protected final Result createRequest(ResponseHandler handler, String url) {
        return this.callback.buildRequest(handler, url);
    }
}
