// Stand-in for the ad SDK's error for bytes that are not a valid message.
package unnamed;

public class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }
}
