// Stand-in for the ad SDK's RequestTracker: named values recorded about one ad request.
package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestTracker {
    public final Map<String, String> values = new LinkedHashMap<>();

    public void addValue(String name, String value) {
        values.put(name, value);
    }
}
