// Stand-in for the ad SDK's single ad: the fields of ad number index of an AdInfo.
package unnamed;

import java.util.Map;

final class AdData {
    final String clickUrl;
    final String headline;
    final String body;
    final String label;
    final String imageUrl;
    final String target;
    final boolean trackClicks;
    final String id;
    final String content;
    final String extras;

    AdData(AdProtos.AdInfo info, int index) {
        Map<String, String> ad = info.ads.get(index);
        clickUrl = ad.get("clickUrl");
        headline = ad.get("headline");
        body = ad.get("body");
        label = ad.get("label");
        imageUrl = ad.get("imageUrl");
        target = ad.get("target");
        trackClicks = Boolean.parseBoolean(ad.get("trackClicks"));
        id = ad.get("id");
        content = ad.get("content");
        extras = ad.get("extras");
    }
}
