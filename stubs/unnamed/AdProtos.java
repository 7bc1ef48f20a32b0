// Stand-in for the ad SDK's ad messages: app events, Ad (unit and format), AdInfo (ads of an answer).
package unnamed;

import java.util.List;
import java.util.Map;

public final class AdProtos {
    public enum EventType {
        FINAL_CHECK, INTERNAL_LOG, CLICK, INVALID_URL
    }

    public static final class Event extends SerializableValue {
        public static ValueDecoder parser() {
            return new ValueDecoder() {
                @Override
                public Object decode(byte[] bytes) throws DecodeException {
                    return SerializableValue.decode(bytes, Event.class);
                }
            };
        }

        public static EventBuilder newBuilder() {
            return new EventBuilder();
        }

        public static final class EventBuilder extends SerializableValue.Builder {
            EventBuilder() {
                super(new Event());
            }

            public void setName(String name) {
                put("name", name);
            }

            public void setType(EventType type) {
                put("type", type);
            }

            public void setElapsedRealtime(long time) {
                put("elapsed", time);
            }

            public void setTimestamp(long time) {
                put("timestamp", time);
            }

            public void setData(String data) {
                put("data", data);
            }

            public void setParam(String param) {
                put("param", param);
            }

            public void markFlagged() {
                put("flagged", Boolean.TRUE);
            }
        }
    }

    public static final class Ad extends SerializableValue {
        public enum Format {
            BANNER, INTERSTITIAL, NATIVE, REWARDED
        }

        public Ad(String unitId, Format format) {
            fields.put("unit", unitId);
            fields.put("format", format);
        }

        public Format getFormat() {
            return (Format) get("format");
        }
    }

    public static final class AdInfo {
        private final boolean external;
        final List<Map<String, String>> ads;

        public AdInfo(boolean external, List<Map<String, String>> ads) {
            this.external = external;
            this.ads = ads;
        }

        public boolean isExternal() {
            return external;
        }

        public int getAdCount() {
            return ads.size();
        }
    }
}
