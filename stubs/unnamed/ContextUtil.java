// Stand-in for the ad SDK's context helper: the Activity behind a context, or null.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

final class ContextUtil {
    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
