// Stand-in for the ad SDK's LoadedAd: an ad a loader has loaded (its JSON), for its ad unit.
package app.core;

import org.json.JSONObject;

public class LoadedAd {
    public final String adUnitId;
    public final JSONObject ad;

    public LoadedAd(String adUnitId, JSONObject ad) {
        this.adUnitId = adUnitId;
        this.ad = ad;
    }
}
