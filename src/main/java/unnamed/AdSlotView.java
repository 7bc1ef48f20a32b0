/*
 * Builds the view for one in-house ad: render picks a layout from the space it is given, adds
 * tracking fields to the ad's click URL, and hands the text, image URL and a click listener to a
 * renderer. A click goes through handleClick, which opens the ad's target and, when the ad asks
 * for it, records the click through AppEventSender; the request's callbacks are told afterwards.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import unnamed.AdRenderers.AdClickInfo;
import unnamed.AdRenderers.AdLayoutParams;
import unnamed.AdRenderers.AdSizeSpec;
import unnamed.AdRenderers.AdTemplate;

public final class AdSlotView extends AdSlot {
    private final AdData ad;
    private final AdRequest callbacks;
    /**
     * When true, render skips measureFit and always uses the slot and renderer given at
     * construction; SlotLoadCallback sets it when the request has a custom size spec.
     */
    private final boolean clickable;
    private final Context context;
    private final AdSizeSpec renderer;
    private final int slot;
    private final int variant;

    AdSlotView(Context context, int slot, int variant, AdSizeSpec renderer, AdRequest callbacks, AdData ad, boolean clickable) {
        this.context = context;
        this.slot = slot;
        this.variant = variant;
        this.renderer = renderer;
        this.callbacks = callbacks;
        this.ad = ad;
        this.clickable = clickable;
    }

    @Override
    public final AdSlotResult render(int maxWidth, int maxHeight) {
        AdSizeSpec renderer;
        int slot;
        // REDUCED swaps in slot 7 with the fallback renderer, NONE yields no result at all, and
        // any other fit keeps the constructor's slot and renderer.
        Fit fit = this.clickable ? Fit.FULL : measureFit(maxWidth, maxHeight);
        switch (fit) {
            case REDUCED:
                slot = 7;
                renderer = AdRenderers.FALLBACK;
                break;
            case NONE:
                return null;
            default:
                slot = this.slot;
                renderer = this.renderer;
                break;
        }
        // variant indexes TEMPLATES directly, so it must lie within that array's bounds.
        AdTemplate adTemplate = AdRenderers.TEMPLATES[this.variant];
        // Packs slot and variant into one number, e.g. slot 2 with variant 1 gives 2000 + 4096 + 1
        // = 6097, and the fallback slot 7 with variant 0 gives 11096.
        int adSpace = ((slot * 1000) + 4096) + this.variant;
        ClickQuery.Builder builder = new ClickQuery.Builder().setAdSpace(adSpace);
        // Session id and encoded events go into the query only when the request has a session;
        // otherwise only the ad space is added.
        if (this.callbacks.getSession() != null) {
            builder.setSessionId(this.callbacks.getSession().getId());
            builder.setEvents(EventEncoder.encode(this.callbacks.getEvents()));
        }
        final String clickUrl = this.ad.clickUrl + builder.toString();
        AdClickInfo clickInfo = new AdClickInfo(this.ad.headline, this.ad.body, this.ad.label, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AdSlotView.handleClick(ContextUtil.findActivity(AdSlotView.this.context), AdSlotView.this.ad, clickUrl);
                AdSlotView.this.callbacks.onAdClicked();
            }
        });
        String path = UrlBuilder.resize(this.ad.imageUrl, maxHeight, UrlBuilder.UrlParam.HEIGHT);
        // Relative image paths are resolved against the base URL
        String imageUrl = path.startsWith("/") ? Config.BASE_URL + path : path;
        View view = renderer.createView(this.context, new AdLayoutParams(clickInfo, imageUrl, adTemplate, maxWidth, maxHeight));
        return new AdSlotResult(view, clickUrl);
    }

    public static void handleClick(Activity activity, AdData ad, String url) {
        AdLauncher.launch(activity, ad.target, new AdLauncher.LaunchParams(ad.trackClicks, ad.id, url, ad.content, ad.extras));
        if (ad.trackClicks) {
            AppEventSender.getInstance().trackClick(ad.id, url, ad.content);
        }
    }
}
