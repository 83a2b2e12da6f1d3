// Stand-in for the ad SDK's AdRequestParcel: an ad request as handed to a loader (made from the
// request info's values; singleAd is 1 when the request stands for one ad of a multi-ad response).
// Only the values a loader reads are kept: the options, mediation SDK, session id and singleAd.
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.List;

public class AdRequestParcel {
    public final RequestOptions options;
    public final ValueHolder<String> mediationSdk;
    public final ValueHolder<String> sessionId;
    public final int singleAd;

    public AdRequestParcel(Bundle baseExtras, RequestOptions options, Object adSpec, String adUnitId,
                           ApplicationInfo applicationInfo, PackageInfo packageInfo, String requestId,
                           String appName, Object environment, Bundle statsBundle, List<String> nativeTemplates,
                           List<String> adTypes, Bundle contentInfo, boolean useHttps, int screenWidth,
                           int screenHeight, float screenDensity, String deviceId, long timestamp,
                           String requestUuid, List<String> experimentIds, String slotName,
                           Object requestExtension, String correlationId, float volume, boolean muted,
                           int deviceOrientation, boolean orientationLock, boolean customTab, boolean rewarded,
                           ValueHolder<String> mediationSdk, String sdkVersion, Object nativeRequest,
                           int networkType, Bundle deviceInfo, Bundle signals, Bundle metadata,
                           boolean designedForFamilies, Bundle sdkExtras, boolean testRequest,
                           ValueHolder<String> sessionId, List<String> nativeImageSizes, Object testingInfo,
                           Object adChoices, int singleAd, boolean preferHttps, boolean prefetch,
                           boolean autoRefresh) {
        this.options = options;
        this.mediationSdk = mediationSdk;
        this.sessionId = sessionId;
        this.singleAd = singleAd;
    }
}
