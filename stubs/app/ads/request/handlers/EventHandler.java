// Stand-in for the ad SDK's EventHandler: told each event (with its parameters) an ad sends.
package app.ads.request.handlers;

import java.util.Map;

public interface EventHandler {
    void onEvent(Object event, Map<String, String> params);
}
