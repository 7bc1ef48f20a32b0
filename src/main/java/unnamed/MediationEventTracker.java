/*
 * Records one mediation event per ad load-and-show attempt and uploads them to the server in
 * batches. startEvent creates an event keyed by a time-plus-random id, the mark methods update its
 * protobuf and state, and persist writes shown or finished events to private shared preferences as
 * JSON. sendPending gathers events ready for upload and sends them on a background task.
 * removeSent then deletes the sent ones from preferences and memory. The flushing and flushPending
 * flags allow one upload at a time and rerun sendPending when a request came in meanwhile. The
 * in-memory list is capped at 256 events, oldest dropped first.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MediationEventTracker {

    private static final String TAG = MediationEventTracker.class.getSimpleName();
    /**
     * Each server request carries at most 32 events, and the store holds at most eight batches,
     * which is 256 events.
     */
    private static final int BATCH_SIZE = 32;
    private static final int MAX_STORE_SIZE = BATCH_SIZE * 8;

    private static MediationEventTracker instance;

    private final SharedPreferences prefs;
    private final ApiClient client;
    private final List events;
    /**
     * True from the start of an upload until removeSent runs; flushPending records that
     * sendPending was called during that time.
     */
    private boolean flushing;
    private boolean flushPending;

    private MediationEventTracker() {
        events = new ArrayList();
        prefs = AppContext.getInstance().getSharedPreferences("ab_mediation_evs", Context.MODE_PRIVATE);
        client = ApiClient.getInstance();
    }

    /**
     * Stored events are loaded, pruned and offered for upload once, when the singleton is first
     * created.
     */
    public static synchronized MediationEventTracker getInstance() {
        if (instance == null) {
            instance = new MediationEventTracker();
            instance.loadStored();
        }
        return instance;
    }

    /**
     * Runs from the upload task's completion callback. flushing is cleared first so the rerun at
     * the end can start a new upload. Expired events leave memory here too, even when they were
     * not in the sent set.
     */
    private synchronized void removeSent(Set sent) {
        flushing = false;

        SharedPreferences.Editor prefsEditor = prefs.edit();
        for (String s : (Set<String>) sent) {
            prefsEditor.remove(s);
        }
        prefsEditor.apply();

        // Also drop from memory the events that were sent or have expired
        final Iterator iter = events.iterator();
        while (iter.hasNext()) {
            final TrackedEvent e = (TrackedEvent) iter.next();
            if (e.isExpired() || sent.contains(e.id)) {
                iter.remove();
            }
        }

        if (flushPending) {
            flushPending = false;
            sendPending();
        }
    }

    private void persist(TrackedEvent e) {
        // Called only from synchronized methods, so it runs under the tracker's lock. Only shown
        // or finished events are written, so events that never got past loading exist only in
        // memory and are lost on restart.
        if (e.state == EventState.STATE_SHOWN || e.state == EventState.STATE_FINISHED) {
            final String storableEvent = e.toJson();
            if (storableEvent != null) {
                final SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString(e.id, storableEvent);
                prefsEditor.apply();
            }
            // Finishing an event triggers an upload attempt right away rather than waiting for a
            // later trigger.
            if (e.state == EventState.STATE_FINISHED) {
                sendPending();
            }
        }
    }

    /**
     * Consumes the list from the front in chunks of 32, so 70 events go out as requests of 32, 32
     * and 6. A failed request's ids are left out of the returned set, so those events stay stored
     * and are picked up again by a later flush.
     */
    private static Set sendBatch(ApiClient client, List items) {
        final Set sent = new HashSet();
        while (items.size() > 0) {
            final MediationProtos.EventBatch.Builder batch = MediationProtos.EventBatch.newBuilder();
            final List ids = new ArrayList();
            for (int i = 0, size = Math.min(items.size(), BATCH_SIZE); i < size; i++) {
                // Removing index 0 shifts the rest of the ready list; that list is built
                // separately by sendPending, so the tracker's own events list is untouched here.
                final TrackedEvent item = (TrackedEvent) items.remove(0);
                batch.addEvents(item.proto);
                ids.add(item.id);
            }
            try {
                client.send((MediationProtos.EventBatch) batch.build());
                sent.addAll(ids);
            } catch (IOException | ApiException e) {
                // ignore
            }
        }
        return sent;
    }

    private synchronized void loadStored() {
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            final TrackedEvent event = TrackedEvent.parse(entry.getKey(), (String) entry.getValue());
            // Entries that fail to parse, or whose event has expired, are deleted from storage
            // rather than loaded.
            if (event == null || event.isExpired()) {
                prefsEditor.remove(entry.getKey());
            } else {
                events.add(event);
            }
        }
        // Sorting by timestamp puts the oldest events first, so trimming the head drops the
        // oldest; 300 stored events would lose the 44 oldest.
        Collections.sort(events);

        if (events.size() > MAX_STORE_SIZE) {
            final List excess = events.subList(0, events.size() - MAX_STORE_SIZE);
            for (TrackedEvent e : (List<TrackedEvent>) excess) {
                prefsEditor.remove(e.id);
            }
            // Clearing the subList view removes those elements from events itself.
            excess.clear();
        }

        prefsEditor.apply();

        sendPending();
    }

    private void sendPending() {
        if (flushing) {
            flushPending = true;
        } else {
            final List ready = new ArrayList();
            for (TrackedEvent e : (List<TrackedEvent>) events) {
                // Because && binds tighter than ||, the age check applies only to shown events. An
                // event is ready when finished, or when it has been in the shown state for over 1
                // hour (interstitials) or 4 hours (other formats). A non-interstitial event shown
                // 5 hours ago is sent even without being dismissed.
                if (e.state == EventState.STATE_FINISHED ||
                    e.state == EventState.STATE_SHOWN &&
                    e.getAgeMs() > TimeUnit.HOURS.toMillis(e.proto.getAd().getFormat() == AdProtos.Ad.Format.INTERSTITIAL ? 1 : 4)) {
                    ready.add(e);
                }
            }
            if (!ready.isEmpty()) {
                flushing = true;
                new AsyncTask2() {
                    @Override
                    protected final Object doInBackground() {
                        return sendBatch(client, ready);
                    }

                    @Override
                    protected final void onPostExecute(Object set) {
                        removeSent((Set) set);
                    }
                }.execute(new Void[0]);
            }
        }
    }

    private TrackedEvent findEvent(String eventId) {
        TrackedEvent event = null;
        // Searches from newest to oldest, since events are appended. A missing id gives null, and
        // every mark method then does nothing.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (((TrackedEvent) events.get(i)).id.equals(eventId)) {

                event = (TrackedEvent) events.get(i);
                break;
            }
        }
        return event;
    }

    /**
     * Starts tracking a new event for the ad and returns its unique event Id, or null if the ad can't be mapped.
     *
     * @param id the AdUnitId of the ad
     */
    final synchronized String startEvent(AdUnitId id, AdProtos.Ad.Format adFormat) {
        String eventId;
        final AdProtos.Ad ad = AdFormatMapper.map(id, adFormat);
        if (ad == null) {
            eventId = null;
        } else {
            // Remove extra items to keep events size <= 256
            if (this.events.size() == MAX_STORE_SIZE) {
                final TrackedEvent toRemove = (TrackedEvent) this.events.remove(0);
                this.prefs.edit().remove(toRemove.id).apply();
            }
            final TrackedEvent event = TrackedEvent.create(ad);
            this.events.add(event);
            persist(event);
            eventId = event.id;
        }
        return eventId;
    }

    /**
     * Marks the event as finished.
     *
     * @param eventId unique Event Id
     */
    final synchronized void markFinished(String eventId) {
        final TrackedEvent event = findEvent(eventId);
        if (event != null) {
            event.state = EventState.STATE_FINISHED;
            persist(event);
        }
    }

    /**
     * Stores the network response in the event.
     *
     * @param eventId       unique Event Id
     * @param responseInfo of the ad being loaded
     */
    final synchronized void recordNetworkResponse(String eventId, String responseInfo) {
        final TrackedEvent event = findEvent(eventId);
        if (event != null) {
            event.proto.setNetworkResponse(responseInfo);
            persist(event);
        }
    }

    final synchronized void markLoaded(String eventId, AdResponse network) {
        final TrackedEvent event = findEvent(eventId);
        if (event != null) {
            event.state = EventState.STATE_LOADED;
            event.setResult(network, MediationProtos.Status.LOADED);
            persist(event);
        }
    }

    final synchronized void markFailed(String eventId, AdResponse network, LoadError error) {
        final TrackedEvent event = findEvent(eventId);
        if (event != null) {
            event.setResult(network, error.getNetworkError());
            persist(event);
        }
    }

    final synchronized void markReady(String eventId) {
        final TrackedEvent event = findEvent(eventId);
        if (event != null) {
            // The load duration runs from event creation to this call and is cast to int
            // milliseconds.
            event.proto.setLoadDurationMs((int) (System.currentTimeMillis() - event.proto.getTimestamp()));
            // At this point the show state has been interpreted as ready state
            event.state = EventState.STATE_SHOWN;
            persist(event);
        }
    }

    final synchronized void markShown(String eventId, AdResponse network) {
        final TrackedEvent event = findEvent(eventId);
        if (event != null) {
            event.setResult(network, MediationProtos.Status.SHOWN);
            persist(event);
        }
    }

    final synchronized void markShownFailed(String eventId, AdResponse network, LoadError error) {
        final TrackedEvent event = findEvent(eventId);
        if (event != null) {
            event.setResult(network, error.getNetworkError());
            event.state = EventState.STATE_FINISHED;
            persist(event);
        }
    }

    final synchronized void markShownTime(String eventId) {
        final TrackedEvent event = findEvent(eventId);
        if (event != null) {
            // The show delay is counted from the load end, taken as creation time plus load
            // duration, so its meaning depends on markReady having set the load duration.
            final long loadTime = event.proto.getTimestamp() + event.proto.getLoadDurationMs();
            event.proto.setShowDelayMs((int) (System.currentTimeMillis() - loadTime));
            persist(event);
        }
    }

    final synchronized void markTimedOut(String eventId, AdResponse network) {
        final TrackedEvent event = findEvent(eventId);
        if (event != null) {
            event.setResult(network, MediationProtos.Status.TIMEOUT);
            persist(event);
        }
    }

    final synchronized void markDismissed(String eventId) {
        final TrackedEvent event = findEvent(eventId);
        if (event != null) {
            final long showTime = event.proto.getTimestamp() + event.proto.getLoadDurationMs();
            // The display duration is whole seconds since that same load-end point, so 95500 ms
            // gives 95.
            event.proto.setDisplayDurationSecs((int) ((System.currentTimeMillis() - showTime) / 1000L));
            event.state = EventState.STATE_FINISHED;
            persist(event);
        }
    }

    static final class EventState {

        public static final int STATE_NEW = 1;
        public static final int STATE_LOADED = 2;
        public static final int STATE_SHOWN = 3;
        public static final int STATE_FINISHED = 4;
        /**
         * Stored state values are indexes into this array. toJson writes state minus 1 and parse
         * reads it back through STATES, so STATE_SHOWN is saved as 2 and restored as 3.
         */
        private static final int[] STATES = new int[]{STATE_NEW, STATE_LOADED, STATE_SHOWN, STATE_FINISHED};

        public static int[] getStates() {
            return STATES.clone();
        }

        protected EventState() {
        }
    }

    static final class TrackedEvent implements Comparable {

        private static Random random = new Random();

        final MediationProtos.Event.Builder proto;
        final String id;
        int state;

        private TrackedEvent(MediationProtos.Event.Builder proto, String id) {
            state = EventState.STATE_NEW;
            this.proto = proto;
            this.id = id;
        }

        /**
         * Returns null when the JSON or the protobuf bytes can't be read, and loadStored treats
         * that as an entry to delete.
         */
        static TrackedEvent parse(String id, String json) {

            TrackedEvent e;
            try {
                JSONObject o = new JSONObject(json);
                final MediationProtos.Event.Builder event = MediationProtos.Event.newBuilder();
                final byte[] decodedEvent = Base64.decode(o.getString("proto"), Base64.DEFAULT);
                e = new TrackedEvent(
                    (MediationProtos.Event.Builder) event.parseFrom(decodedEvent, decodedEvent.length),
                    id
                );
                e.state = EventState.getStates()[o.getInt("state")];
            } catch (JSONException | DecodeException e1) {
                e = null;
            }
            return e;
        }

        static TrackedEvent create(AdProtos.Ad ad) {
            long currentTime = System.currentTimeMillis();
            // The id is the creation time in milliseconds plus a random hex suffix, e.g.
            // "5000_1a2b3c". The suffix separates events created in the same millisecond.
            return new TrackedEvent(
                MediationProtos.Event.newBuilder()
                    .setAd(ad)
                    .setTimestamp(currentTime),

                currentTime + "_" + Integer.toHexString(random.nextInt())
            );
        }

        @Override
        public final int compareTo(Object another) {
            final TrackedEvent other = (TrackedEvent) another;

            int result;
            // Comparing the sign of the difference, instead of returning it, avoids truncating a
            // long to int.
            final long diff = proto.getTimestamp() - other.proto.getTimestamp();
            if (diff < 0) {
                result = -1;
            } else if (diff > 0) {
                result = 1;
            } else {
                result = 0;
            }
            return result;
        }

        final long getAgeMs() {
            final long currentTime = System.currentTimeMillis();
            final long timestamp = proto.getTimestamp();

            long age;
            // A timestamp later than now is reset to now and reported as age 0, so the event's age
            // counts from this call.
            if ((age = currentTime - timestamp) < 0) {
                proto.setTimestamp(currentTime);
                age = 0;
            }
            return age;
        }

        final void setResult(AdResponse response, MediationProtos.Status status) {
            proto.setResult(MediationProtos.Result.newBuilder()
                .setAdResponse(response)
                .setStatus(status)
            );
        }

        final boolean isExpired() {
            // NEW events expire after 1 hour and LOADED ones after 2 days. Shown and finished
            // events never expire; they leave only by being sent or evicted.
            return state == EventState.STATE_NEW && getAgeMs() > TimeUnit.HOURS.toMillis(1) ||
                state == EventState.STATE_LOADED && getAgeMs() > TimeUnit.DAYS.toMillis(2);
        }

        final String toJson() {
            String json;
            try {
                final JSONObject o = new JSONObject();
                o.put("proto", Base64.encodeToString(((MediationProtos.Event) proto.build()).toByteArray(), Base64.DEFAULT));
                o.put("state", state - 1);
                json = o.toString();
            } catch (JSONException e) {
                json = null;
            }
            return json;
        }
    }
}
