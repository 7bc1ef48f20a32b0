// Stand-in for the ad SDK's ad opener: an ACTION_VIEW intent for the target.
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class AdLauncher {
    static void launch(Activity activity, String target, LaunchParams params) {
        Context context = activity != null ? activity : AppContext.application();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(target)));
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppEventSender.getInstance().trackInvalidUrl(params.id, "no activity", target);
        }
    }

    static final class LaunchParams {
        final String id;

        LaunchParams(boolean trackClicks, String id, String url, String content, String extras) {
            this.id = id;
        }
    }
}
