// Stand-in for the ad SDK's log message, holding the session statistics.
package unnamed;

public final class LogProtos {
    public static final class LogMessage extends SerializableValue {
        public static final class StatsBuilder extends SerializableValue.Builder {
            public StatsBuilder() {
                super(new LogMessage());
            }

            public void setSessionStart(long time) {
                put("sessionStart", time);
            }

            public void setSessionDuration(long duration) {
                put("sessionDuration", duration);
            }

            public void setTotalTime(long time) {
                put("totalTime", time);
            }
        }
    }
}
