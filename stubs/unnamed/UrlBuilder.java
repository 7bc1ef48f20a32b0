// Stand-in for the ad SDK's image URL helper: adds the wanted height as a query parameter.
package unnamed;

final class UrlBuilder {
    enum UrlParam {
        HEIGHT
    }

    // "" for no URL; "/i/1.png" with 90 and HEIGHT gives "/i/1.png?h=90".
    static String resize(String url, int size, UrlParam param) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + "h=" + size;
    }
}
