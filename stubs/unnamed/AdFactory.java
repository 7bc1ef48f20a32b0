// Stand-in for the ad SDK's slot factory for external ads: the first ad, text-only slot.
package unnamed;

import android.content.Context;

final class AdFactory {
    static AdSlot create(Context context, AdRequest request, AdProtos.AdInfo info) {
        if (info.getAdCount() == 0) {
            return null;
        }
        return new AdSlotView(context, 0, 0, AdRenderers.specFor(0), request, new AdData(info, 0), false);
    }
}
