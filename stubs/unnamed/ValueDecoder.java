// Stand-in for the ad SDK's message decoder: stored bytes back to a message.
package unnamed;

public interface ValueDecoder {
    Object decode(byte[] bytes) throws DecodeException;
}
