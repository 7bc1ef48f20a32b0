// Stand-in for the ad SDK's send scheduler: the next AppEventSender send, on the main looper.
package unnamed;

import android.os.Handler;
import android.os.Looper;

final class Scheduler {
    // The last delay asked for, -1 before any.
    static volatile long lastDelay = -1;
    private static final Runnable SEND = new Runnable() {
        @Override
        public void run() {
            AppEventSender.getInstance().sendThen(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static void schedule(long delayMs) {
        lastDelay = delayMs;
        HANDLER.removeCallbacks(SEND);
        HANDLER.postDelayed(SEND, delayMs);
    }
}
