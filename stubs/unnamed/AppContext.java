// Stand-in for the ad SDK's context holder: the running application, taken from the framework.
package unnamed;

import android.app.AppGlobals;
import android.app.Application;
import android.content.SharedPreferences;

public final class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    public static AppContext getInstance() {
        return INSTANCE;
    }

    static Application application() {
        return AppGlobals.getInitialApplication();
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return application().getSharedPreferences(name, mode);
    }
}
