// Stand-in for the ad SDK's renderers: slot specs 0-3, a fallback, colour templates; TextView views.
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public final class AdRenderers {
    public static final AdTemplate[] TEMPLATES = {
        new AdTemplate(Color.WHITE), new AdTemplate(Color.LTGRAY), new AdTemplate(Color.YELLOW)
    };
    public static final AdSizeSpec FALLBACK = new AdSizeSpec(false, false);
    private static final AdSizeSpec[] SPECS = {
        new AdSizeSpec(false, false), new AdSizeSpec(true, false), new AdSizeSpec(true, true), new AdSizeSpec(false, true)
    };

    static boolean needsImage(int slot) {
        return SPECS[slot].image;
    }

    static int defaultSlot(boolean hasImage) {
        return hasImage ? 1 : 0;
    }

    static AdSizeSpec specFor(int slot) {
        return SPECS[slot];
    }

    public static class AdSizeSpec {
        final boolean image;
        final boolean variants;

        public AdSizeSpec(boolean image, boolean variants) {
            this.image = image;
            this.variants = variants;
        }

        public boolean hasVariants() {
            return variants;
        }

        public View createView(Context context, AdLayoutParams params) {
            TextView view = new TextView(context);
            view.setText(params.clickInfo.text);
            view.setBackgroundColor(params.template.background);
            view.setOnClickListener(params.clickInfo.listener);
            return view;
        }
    }

    public static final class AdTemplate {
        final int background;

        AdTemplate(int background) {
            this.background = background;
        }
    }

    public static final class AdClickInfo {
        final String text;
        final View.OnClickListener listener;

        AdClickInfo(String headline, String body, String label, View.OnClickListener listener) {
            this.text = headline + "\n" + body + "\n" + label;
            this.listener = listener;
        }
    }

    public static final class AdLayoutParams {
        final AdClickInfo clickInfo;
        final AdTemplate template;

        AdLayoutParams(AdClickInfo clickInfo, String imageUrl, AdTemplate template, int width, int height) {
            this.clickInfo = clickInfo;
            this.template = template;
        }
    }
}
