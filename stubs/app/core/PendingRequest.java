// Stand-in for the ad SDK's PendingRequest: an ad request not yet answered, with its request info.
package app.core;

public class PendingRequest {
    public AdRequestInfo info;

    public PendingRequest(AdRequestInfo info) {
        this.info = info;
    }
}
