// Stand-in for the ad SDK's mediation messages: configs, their requests, ad load events.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MediationProtos {
    public enum Status {
        ADAPTER_NOT_FOUND, NO_FILL, ERROR, TIMEOUT, LOADED, SHOWN
    }

    public static final class Network extends SerializableValue {
        Network(String name, float weight) {
            fields.put("name", name);
            fields.put("weight", weight);
        }

        public String getName() {
            return (String) get("name");
        }
    }

    public static final class Config extends SerializableValue {
        Config(String id, long ttlSeconds, List<Network> entries) {
            fields.put("id", id);
            fields.put("ttl", ttlSeconds);
            fields.put("entries", entries);
        }

        public static Config parseFrom(byte[] bytes) throws DecodeException {
            return decode(bytes, Config.class);
        }

        public int getEntriesCount() {
            return ((List) get("entries")).size();
        }

        public Network getEntry(int index) {
            return (Network) ((List) get("entries")).get(index);
        }

        public float getWeight(int index) {
            return (Float) getEntry(index).get("weight");
        }

        public long getTtlSeconds() {
            return getLong("ttl");
        }

        public String getId() {
            return (String) get("id");
        }
    }

    public static final class ConfigRequest extends SerializableValue {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends SerializableValue.Builder {
            Builder() {
                super(new ConfigRequest());
            }

            public Builder setAd(AdProtos.Ad ad) {
                return (Builder) put("ad", ad);
            }

            public void setCachedId(String id) {
                put("cachedId", id);
            }
        }
    }

    public static final class EventBatch extends SerializableValue {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends SerializableValue.Builder {
            Builder() {
                super(new EventBatch());
                put("events", new ArrayList<Event>());
            }

            public void addEvents(Event.Builder event) {
                ((List) value.get("events")).add(event.build());
            }
        }
    }

    public static final class Event extends SerializableValue {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends SerializableValue.Builder {
            Builder() {
                super(new Event());
            }

            public Builder setAd(AdProtos.Ad ad) {
                return (Builder) put("ad", ad);
            }

            public AdProtos.Ad getAd() {
                return (AdProtos.Ad) value.get("ad");
            }

            public Builder setTimestamp(long time) {
                return (Builder) put("timestamp", time);
            }

            public long getTimestamp() {
                return value.getLong("timestamp");
            }

            public void setNetworkResponse(String response) {
                put("networkResponse", response);
            }

            public void setLoadDurationMs(int duration) {
                put("loadDuration", duration);
            }

            public int getLoadDurationMs() {
                return (int) value.getLong("loadDuration");
            }

            public void setShowDelayMs(int delay) {
                put("showDelay", delay);
            }

            public void setDisplayDurationSecs(int secs) {
                put("displayDuration", secs);
            }

            public void setResult(Result.Builder result) {
                put("result", result.build());
            }
        }
    }

    public static final class Result extends SerializableValue {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends SerializableValue.Builder {
            Builder() {
                super(new Result());
            }

            public Builder setAdResponse(AdResponse response) {
                return (Builder) put("adResponse", response);
            }

            public Builder setStatus(Status status) {
                return (Builder) put("status", status);
            }
        }
    }
}
