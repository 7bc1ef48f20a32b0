// Stand-in for the ad SDK's API messages: Request (with a log message) and the server's Response.
package unnamed;

public final class ApiProtos {
    public static final class Request extends SerializableValue {
        public static final class Builder extends SerializableValue.Builder {
            Builder() {
                super(new Request());
            }

            public void setLogMessage(LogProtos.LogMessage log) {
                put("log", log);
            }
        }
    }

    public static final class Response extends SerializableValue {
        Response(String url, SerializableValue sent, SerializableValue attached) {
            fields.put("url", url);
            fields.put("sent", sent);
            fields.put("attached", attached);
        }

        public static Response parseFrom(byte[] bytes) throws DecodeException {
            return decode(bytes, Response.class);
        }
    }
}
