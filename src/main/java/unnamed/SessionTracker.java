/*
 * Measures foreground sessions from activity start and stop events and reports them into log
 * stats. Starts and stops are queued on a SerialExecutor and handled under the object lock. A
 * session runs while at least one started activity is held, and it continues if the next start
 * comes within 30 minutes of the last stop. Active time is added to sessionDuration and to a
 * running total stored in preferences under sest_totta, which fillStats reports along with the
 * session start.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

import unnamed.LogProtos.LogMessage.StatsBuilder;

public final class SessionTracker {
    /**
     * Activities started and not yet stopped; the session is active while this set is non-empty.
     */
    private final Set activities;
    private volatile boolean enabled;
    private final SerialExecutor executor;
    /**
     * Elapsed-realtime marks: resumeTime is when the current active stretch began (-1 while
     * inactive), and pauseTime is when the last activity stopped (-1 while active or before any
     * stop).
     */
    private long pauseTime;
    private long resumeTime;
    private long sessionDuration;
    /**
     * Wall-clock millis of the session start; 0 means no session yet, or one cleared by expiry in
     * fillStats.
     */
    private long sessionStartWall;

    public SessionTracker() {
        this.activities = new HashSet();
        this.executor = new SerialExecutor();
        this.resumeTime = -1;
        this.pauseTime = -1;
    }

    static final SessionTracker TRACKER = new SessionTracker();

    /** The application whose activity stops reach TRACKER, through callbacks registered once. */
    private static Application stopsRegistered;

    public static void start(Activity activity) {
        TRACKER.setEnabled(true);
        TRACKER.activityStarted(activity);
        Application application = activity.getApplication();
        // Registers stop callbacks only when the application differs from the last one seen, so
        // repeated start calls do not stack duplicate listeners.
        if (stopsRegistered != application) {
            stopsRegistered = application;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity stopped) {
                    TRACKER.activityStopped(stopped);
                }

                @Override
                public void onActivityCreated(Activity created, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity started) {}

                @Override
                public void onActivityResumed(Activity resumed) {}

                @Override
                public void onActivityPaused(Activity paused) {}

                @Override
                public void onActivitySaveInstanceState(Activity saved, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity destroyed) {}
            });
        }
    }

    public static void resume(Activity activity) {
        // Unlike start, this neither enables tracking nor registers callbacks.
        TRACKER.activityStarted(activity);
    }

    private boolean hasActivities() {
        return !this.activities.isEmpty();
    }

    // A session ends after 30 minutes without a started activity
    private boolean isSessionExpired(long currentTime) {
        // E.g. pauseTime 1000 with currentTime 1801001 gives 1000 < 1001, so the session is
        // expired; one millisecond earlier it is not.
        return this.pauseTime != -1 && this.pauseTime < currentTime - 1800000;
    }

    public final synchronized void fillStats(StatsBuilder statsBuilder) {
        if (this.enabled) {
            long now = SystemClock.elapsedRealtime();
            if (hasActivities()) {
                // While active, the running stretch is folded in first, so the reported duration
                // includes time up to now.
                accumulateTotalTime(now);
            } else if (isSessionExpired(now)) {
                this.sessionStartWall = 0;
                this.sessionDuration = 0;
            }
            statsBuilder.setSessionStart(this.sessionStartWall);
            statsBuilder.setSessionDuration(this.sessionDuration);
            PrefsGuard.INSTANCE.check();
            SharedPreferences prefs = AppEnvironment.getInstance().getPreferences();
            statsBuilder.setTotalTime(prefs.getLong("sest_totta", 0));
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void accumulateTotalTime(long now) {
        // Adds the time since resumeTime to both totals and moves resumeTime to now, so the next
        // call counts only new time; e.g. a resume at 5000 and a call at 8000 add 3000.
        long delta = now - this.resumeTime;
        this.sessionDuration += delta;
        PrefsGuard.INSTANCE.check();
        SharedPreferences prefs = AppEnvironment.getInstance().getPreferences();
        prefs.edit().putLong("sest_totta", prefs.getLong("sest_totta", 0) + delta).apply();
        this.resumeTime = now;
    }

    public final void activityStarted(Activity activity) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                SessionTracker.this.handleActivityStarted(activity);
            }
        });
    }

    private synchronized void handleActivityStarted(Activity activity) {
        boolean wasActive = hasActivities();
        this.activities.add(activity);
        if (!wasActive) {
            long now = SystemClock.elapsedRealtime();
            // A start within 30 minutes of the last stop continues the old session and keeps its
            // duration.
            if (this.sessionStartWall == 0 || isSessionExpired(now)) {
                this.sessionStartWall = System.currentTimeMillis();
                this.sessionDuration = 0;
            }
            this.resumeTime = now;
            this.pauseTime = -1;
        }
    }

    public final void activityStopped(Activity activity) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                SessionTracker.this.handleActivityStopped(activity);
            }
        });
    }

    private synchronized void handleActivityStopped(Activity activity) {
        boolean wasActive = hasActivities();
        this.activities.remove(activity);
        // Only the stop that empties the set closes the active stretch; a stop for an activity not
        // in the set changes nothing.
        if (wasActive && !hasActivities()) {
            long now = SystemClock.elapsedRealtime();
            accumulateTotalTime(now);
            this.resumeTime = -1;
            this.pauseTime = now;
        }
    }
}
