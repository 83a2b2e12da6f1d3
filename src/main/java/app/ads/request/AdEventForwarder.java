/*
 * Adapts an EventHandler to an AdEventTarget by casting each incoming event object to AdEvent and
 * passing it on; the map argument is ignored.
 */
package app.ads.request;

import app.ads.request.handlers.EventHandler;
import app.core.AdEvent;

import java.util.Map;

public final class AdEventForwarder implements EventHandler {
    public AdEventTarget target;

    public AdEventForwarder(AdEventTarget eventTarget) {
        this.target = eventTarget;
    }

    @Override
    public final void onEvent(Object object, Map map) {
        target.handle((AdEvent) object);
    }
}
