// Stand-in for the ad SDK's server addresses (never called: the server is answered in process).
package unnamed;

public final class Config {
    public static final String BASE_URL = "http://127.0.0.1";
    public static final String API_ENDPOINT = BASE_URL + "/api";
}
