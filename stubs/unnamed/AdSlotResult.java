// Stand-in for the ad SDK's render result: the ad's view and its click URL.
package unnamed;

import android.view.View;

public final class AdSlotResult {
    final View view;
    final String clickUrl;

    public AdSlotResult(View view, String clickUrl) {
        this.view = view;
        this.clickUrl = clickUrl;
    }
}
