// Stand-in for the ad SDK's AdEventTarget: where AdEventForwarder hands each AdEvent.
package app.ads.request;

import app.core.AdEvent;

public interface AdEventTarget {
    void handle(AdEvent event);
}
