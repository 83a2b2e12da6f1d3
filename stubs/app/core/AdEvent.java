// Stand-in for the ad SDK's AdEvent: an event of an ad (its type name), handed to an AdEventTarget.
package app.core;

public class AdEvent {
    public final String type;

    public AdEvent(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AdEvent{" + type + "}";
    }
}
