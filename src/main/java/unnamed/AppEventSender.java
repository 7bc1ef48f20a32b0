/*
 * Queues analytics events, such as clicks, invalid URLs, internal log lines and events from an
 * event sink, in a list persisted to preferences, so they outlive the process until a send
 * succeeds. sendThen posts a SendEventsTask, whose background step calls sendPending to deliver
 * each event through ProtocolApi and drop it once a response arrives. The task then schedules the
 * next attempt.
 */
package unnamed;

import android.os.SystemClock;

import java.util.Collections;
import java.util.List;

import unnamed.AdProtos.Event;
import unnamed.AdProtos.Event.EventBuilder;
import unnamed.AdProtos.EventType;
import unnamed.ApiProtos.Response;

public class AppEventSender {
    private static final String TAG = AppEventSender.class.getSimpleName();
    /**
     * Backed by the preference key SendAppEvents, so every add or remove rewrites the stored list;
     * the synchronized wrapper serialises those calls across threads.
     */
    private final List pendingEvents = Collections.synchronizedList(new PrefsCodec.PrefsList("SendAppEvents", Event.parser()));
    private final EventSink eventSink = new EventSink() {
        @Override
        final void onEvent(String eventName, EventType eventType, String eventData, String eventParam, boolean eventValue) {
            AppEventSender.this.enqueueEvent(eventName, eventType, eventData, eventParam, eventValue);
        }
    };

    private AppEventSender() {}

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily under the JVM's class-initialisation lock.
     */
    private static final class Holder {
        private static final AppEventSender INSTANCE = new AppEventSender();
    }

    public static AppEventSender getInstance() {
        return Holder.INSTANCE;
    }

    private void enqueueEvent(String eventName, EventType eventType, String eventData, String eventParam, boolean eventValue) {
        Event event;
        EventBuilder builder = Event.newBuilder();
        builder.setName(eventName);
        builder.setType(eventType);
        builder.setElapsedRealtime(SystemClock.elapsedRealtime());
        builder.setTimestamp(System.currentTimeMillis());
        builder.setData(eventData);
        builder.setParam(eventParam);
        // Only a FINAL_CHECK event with a true value is flagged; the value is ignored for every
        // other type.
        if (eventType == EventType.FINAL_CHECK && eventValue) {
            builder.markFlagged();
        }
        event = (Event) builder.build();
        this.pendingEvents.add(event);
    }

    final synchronized boolean sendPending() {
        boolean sent = true;
        // Iterates over a snapshot, so removing delivered events does not disturb the loop. The
        // first exception stops the pass and returns false; a null response leaves the event
        // queued but still counts as sent.
        for (Event pendingEvent : (Event[]) this.pendingEvents.toArray(new Event[0])) {
            Response response;
            try {
                response = ProtocolApi.getInstance().sendEvent(pendingEvent);
            } catch (Exception e) {
                sent = false;
                break;
            }
            // Events without a response stay queued for the next attempt
            if (response == null) {
                new IllegalStateException("Empty response saving SendAppEvent");
            } else {
                this.pendingEvents.remove(pendingEvent);
            }
        }
        return sent;
    }

    public final void sendThen(Runnable onComplete) {
        AppEnvironment.getInstance().post(new Runnable() {
            @Override
            public final void run() {
                long time = AppEventSender.this.eventSink.nextSendDelay();
                new SendEventsTask(AppEventSender.this, time, onComplete).execute(new Void[0]);
            }
        });
    }

    final void logInternal(String message) {
        enqueueEvent("---", EventType.INTERNAL_LOG, message, "", false);
    }

    public final void trackClick(String adId, String url, String content) {
        // Each ad id is recorded once: repeat clicks on an id already tracked queue nothing and
        // schedule nothing.
        if (!this.eventSink.isTracked(adId)) {
            enqueueEvent(adId, EventType.CLICK, url, content, false);
            this.eventSink.track(adId, url, content);
            Scheduler.schedule(0L);
        }
    }

    final void trackInvalidUrl(String adId, String reason, String data) {
        enqueueEvent(adId, EventType.INVALID_URL, reason, data, false);
        Scheduler.schedule(0L);
    }
}
