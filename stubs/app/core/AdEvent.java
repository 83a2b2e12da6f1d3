// Stand-in for the ad SDK's AdEvent: an event of an ad (made with its type name), handed to an AdEventTarget.
package app.core;

public class AdEvent {
    public AdEvent(String type) {
    }
}
