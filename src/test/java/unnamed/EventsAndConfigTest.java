/*
 * Robolectric tests of the app event queue, its send schedule, the preferences-backed list and map
 * codecs, and the config update call. Events are queued through the AppEventSender instance and
 * read back by storedNames, which decodes the list persisted under SendAppEvents. The static
 * switches ApiClient.reachable, ProtocolApi.failOnName and Scheduler.lastDelay steer and record
 * the sends. Before each test, drainQueue resets them and then sends whatever earlier tests left
 * queued.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.util.Base64;

import com.velsavan.kamusinggrisoff.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class EventsAndConfigTest {
    private final AppEventSender sender = AppEventSender.getInstance();

    @Before
    public void drainQueue() {
        ApiClient.reachable = true;
        ProtocolApi.failOnName = null;
        // -1 marks that no send has been scheduled yet.
        Scheduler.lastDelay = -1;
        // The sender outlives a single test, so its queue is emptied first.
        sender.sendPending();
    }

    private static List<Object> storedNames() {
        List<Object> names = new ArrayList<Object>();
        for (Object event : new PrefsCodec.PrefsList("SendAppEvents", AdProtos.Event.parser())) {
            // Each stored entry is decoded with the Event parser, and only its name field is kept.
            names.add(((SerializableValue) event).get("name"));
        }
        return names;
    }

    @Test
    public void queuedEventsAreSentAndNextSendScheduled() {
        sender.logInternal("a");
        sender.logInternal("b");
        // Internal log entries are stored under the name ---, not under the text passed in.
        assertEquals(Arrays.asList("---", "---"), storedNames());
        final boolean[] done = {false};
        sender.sendThen(() -> done[0] = true);
        // Runs pending work until the callback has fired.
        AppStart.settleUntil(() -> done[0]);
        assertTrue(done[0]);
        assertEquals(Collections.emptyList(), storedNames());
        // After a successful send, the next one is scheduled 300000 ms, five minutes, later.
        assertEquals(300000, Scheduler.lastDelay);
    }

    @Test
    public void sendingRemovesAnsweredEventsAndStopsAtFirstFailure() {
        for (String name : Arrays.asList("e1", "bad", "e3")) sender.trackInvalidUrl(name, "r", "u");
        ProtocolApi.failOnName = "bad";
        assertFalse(sender.sendPending());
        // e1 was answered and removed; the send stopped at bad, so bad and e3 stay, in their
        // order.
        assertEquals(Arrays.asList("bad", "e3"), storedNames());
    }

    @Test
    public void failedSendWithOutOfRangeDelayWaitsSevenAndAHalfMinutes() {
        new SendEventsTask(sender, 600000, () -> { }).onPostExecute(false);
        // On failure 600000 is replaced by 450000 ms, seven and a half minutes, while 1000 is
        // kept; on success 600000 is used as given.
        assertEquals(450000, Scheduler.lastDelay);
        new SendEventsTask(sender, 1000, () -> { }).onPostExecute(false);
        assertEquals(1000, Scheduler.lastDelay);
        new SendEventsTask(sender, 600000, () -> { }).onPostExecute(true);
        assertEquals(600000, Scheduler.lastDelay);
    }

    @Test
    public void clickIsQueuedOncePerAd() {
        // A fresh id per run keeps clicks from other tests from counting.
        String id = "ad" + System.nanoTime();
        sender.trackClick(id, "u", "c");
        sender.trackClick(id, "u", "c");
        assertEquals(Collections.singletonList(id), storedNames());
    }

    @Test
    public void prefsMapKeepsValuesAndDropsCorruptLines() {
        AdProtos.Event.EventBuilder builder = AdProtos.Event.newBuilder();
        builder.setName("x");
        SerializableValue event = builder.build();
        new PrefsCodec.PrefsMap("m", AdProtos.Event.parser()).put("a", event);
        SharedPreferences prefs = AppEnvironment.getInstance().getPreferences();
        String wrongType = Base64.encodeToString(new AdResponse("n", "i").toBytes(), Base64.NO_WRAP);
        String noKey = Base64.encodeToString(event.toBytes(), Base64.NO_WRAP);
        // Four lines are appended: one with no space between key and value, one whose value is not
        // Base64, one holding another message type, and one with an empty key. Reloading must keep
        // only a.
        prefs.edit().putString("m", prefs.getString("m", "") + "\nnospace\nb !!\nc " + wrongType + "\n " + noKey).commit();
        PrefsCodec.PrefsMap reloaded = new PrefsCodec.PrefsMap("m", AdProtos.Event.parser());
        assertEquals(Collections.singletonMap("a", event), new HashMap<Object, Object>(reloaded));
    }

    @Test
    public void configUpdateSendsRequestAndParsesAnswer() throws Exception {
        SerializableValue request = new ApiProtos.Request.Builder().build();
        ApiProtos.Response response = ConfigService.getInstance().fetchUpdate((ApiProtos.Request) request);
        // The test expects the response to carry the endpoint's /up URL, the request as sent, and
        // an attached request holding a log message.
        assertEquals(Config.API_ENDPOINT + "/up", response.get("url"));
        assertEquals(request, response.get("sent"));
        assertTrue(((ApiProtos.Request) response.get("attached")).get("log") instanceof LogProtos.LogMessage);
    }
}
