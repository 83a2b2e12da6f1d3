// Stand-in for the ad SDK's AdLoader: initialize() starts a new request tracker; loadAd reads
// the ad response carried in the request's extras ("_ad": {"ads":[ad, ...]}) and completes
// resultFuture with a LoadedAd of its first ad (or fails it when there is none).
// Test hook (stand-in only): lastForTest is the last loader given a request, and request that request.
package app.ads.request;

import android.content.Context;

import app.core.AdRequestParcel;
import app.core.LoadedAd;
import app.core.RequestTracker;

import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

public class AdLoader extends RequestingAdManager {
    public final boolean singleAd;
    public final CompletableFuture<LoadedAd> resultFuture = new CompletableFuture<>();
    public static volatile AdLoader lastForTest;
    public AdRequestParcel request;

    public AdLoader(Context context, Object config, Object adSpec, String adUnitId, Object support, Object environment,
                    boolean singleAd) {
        super(context, config, adSpec, adUnitId, support, environment);
        this.singleAd = singleAd;
    }

    public void initialize() {
        tracker = new RequestTracker();
    }

    @Override
    public boolean loadAd(AdRequestParcel request, RequestTracker tracker) {
        this.request = request;
        lastForTest = this;
        try {
            String response = request.options.extras.getString("_ad");
            JSONObject ad = new JSONObject(response).getJSONArray("ads").getJSONObject(0);
            return resultFuture.complete(new LoadedAd(state.adUnitId, ad));
        } catch (Exception e) {
            resultFuture.completeExceptionally(e);
            return false;
        }
    }
}
