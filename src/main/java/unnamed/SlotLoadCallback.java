/*
 * Turns an ad lookup result into an AdSlot and passes it to the wrapped callback, which is called
 * once at the end of every onResult, with null when there is nothing to show.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import unnamed.AdProtos.AdInfo;
import unnamed.AdRenderers.AdSizeSpec;

final class SlotLoadCallback implements ResultCallback {
    final ResultCallback callback;
    final Context context;
    final AdRequest request;

    SlotLoadCallback(ResultCallback resultCallback, Context context, AdRequest adRequest) {
        this.callback = resultCallback;
        this.context = context;
        this.request = adRequest;
    }

    AdSlotView createSlotForAd(AdData adData) {
        int slot;
        AdSizeSpec slotSpec;
        AdSizeSpec customSpec = this.request.getCustomSpec();
        // A custom spec forces slot 10 and makes the view skip space measurement when it renders.
        if (customSpec != null) {
            slotSpec = customSpec;
            slot = 10;
        } else {
            slot = this.request.getSlot();
            boolean hasIconUrl = !TextUtils.isEmpty(adData.imageUrl);
            // Out-of-range slots and slots that need an image fall back to a default slot
            if (slot < 0 || slot >= 4 || (!hasIconUrl && AdRenderers.needsImage(slot))) {
                slot = AdRenderers.defaultSlot(hasIconUrl);
            }
            slotSpec = AdRenderers.specFor(slot);
        }
        // Specs without variants always use variant 0, so the view takes TEMPLATES[0].
        int variant = slotSpec.hasVariants() ? this.request.getVariant() : 0;
        return new AdSlotView(this.context, slot, variant, slotSpec, this.request, adData, customSpec != null);
    }

    @Override
    public final void onResult(Object obj) {
        AdInfo adInfo = (AdInfo) obj;
        AdSlot adSlot = null;
        if (adInfo != null) {
            if (adInfo.isExternal()) {
                adSlot = AdFactory.create(this.context, this.request, adInfo);
            } else if (adInfo.getAdCount() != 0) {
                int adIndex = AdSelector.getInstance().select(adInfo);
                // A negative index from the selector means no ad was chosen, and null is
                // delivered.
                if (adIndex >= 0) {
                    adSlot = createSlotForAd(new AdData(adInfo, adIndex));
                }
            }
        }
        this.callback.onResult(adSlot);
    }
}
