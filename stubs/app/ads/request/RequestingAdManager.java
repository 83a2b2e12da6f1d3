// Stand-in for the ad SDK's RequestingAdManager: an ad manager that loads ads for request
// parcels, with its support object.
package app.ads.request;

import android.content.Context;

import app.core.AdRequestParcel;
import app.core.RequestTracker;

public abstract class RequestingAdManager extends BaseAdManager {
    public Object support;

    protected RequestingAdManager(Context context, Object config, Object adSpec, String adUnitId, Object support,
                                  Object environment) {
        super(context, config, adSpec, adUnitId, environment);
        this.support = support;
    }

    public abstract boolean loadAd(AdRequestParcel request, RequestTracker tracker);
}
