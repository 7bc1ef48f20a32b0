// Stand-in for the ad SDK's response handler type, passed along with each prepared call.
package unnamed;

public class ResponseHandler {
}
