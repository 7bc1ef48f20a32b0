// Stand-in for the ad SDK's error for a request the server refuses or can't answer.
package unnamed;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
