// Stand-in for the ad SDK's ManagerState: what an ad manager was set up with (context, ad spec,
// ad unit, environment) and the listeners, options and callback set on it.
package app.ads.request;

import android.content.Context;

public class ManagerState {
    public Context context;
    public Object adSpec;
    public String adUnitId;
    public Object environment;
    public Object adListener;
    public Object clickListener;
    public Object appEventListener;
    public Object loadListener;
    public Object impressionListener;
    public Object customListener;
    public Object rewardListener;
    public Object contentListener;
    public Object adChoicesListener;
    public Object metadataListener;
    public Object videoOptions;
    public Object nativeOptions;
    public Object loadCallback;
}
