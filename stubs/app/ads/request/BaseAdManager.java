// Stand-in for the ad SDK's BaseAdManager: an ad manager's state, config, callbacks and the
// tracker of its current request.
package app.ads.request;

import android.content.Context;

import app.core.RequestTracker;

public abstract class BaseAdManager {
    public final ManagerState state = new ManagerState();
    public Object config;
    public Object callbacks;
    public RequestTracker tracker;

    protected BaseAdManager(Context context, Object config, Object adSpec, String adUnitId, Object environment) {
        state.context = context;
        state.adSpec = adSpec;
        state.adUnitId = adUnitId;
        state.environment = environment;
        this.config = config;
    }

    public void setCallbacks(Object callbacks) {
        this.callbacks = callbacks;
    }
}
