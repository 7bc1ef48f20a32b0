// Stand-in for the ad SDK's environment: its preferences file and posting to the main thread.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class AppEnvironment {
    private static final AppEnvironment INSTANCE = new AppEnvironment();

    public static AppEnvironment getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPreferences() {
        return AppContext.getInstance().getSharedPreferences("ab_sdk_prefs", Context.MODE_PRIVATE);
    }

    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
