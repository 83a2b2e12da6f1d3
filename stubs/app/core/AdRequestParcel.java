// Stand-in for the ad SDK's AdRequestParcel: an ad request as handed to a loader (the request
// info's values; singleAd is 1 when the request stands for one ad of a multi-ad response).
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.List;

public class AdRequestParcel {
    public final Bundle baseExtras;
    public final RequestOptions options;
    public final Object adSpec;
    public final String adUnitId;
    public final ApplicationInfo applicationInfo;
    public final PackageInfo packageInfo;
    public final String requestId;
    public final String appName;
    public final Object environment;
    public final Bundle statsBundle;
    public final List<String> nativeTemplates;
    public final List<String> adTypes;
    public final Bundle contentInfo;
    public final boolean useHttps;
    public final int screenWidth;
    public final int screenHeight;
    public final float screenDensity;
    public final String deviceId;
    public final long timestamp;
    public final String requestUuid;
    public final List<String> experimentIds;
    public final String slotName;
    public final Object requestExtension;
    public final String correlationId;
    public final float volume;
    public final boolean muted;
    public final int deviceOrientation;
    public final boolean orientationLock;
    public final boolean customTab;
    public final boolean rewarded;
    public final ValueHolder<String> mediationSdk;
    public final String sdkVersion;
    public final Object nativeRequest;
    public final int networkType;
    public final Bundle deviceInfo;
    public final Bundle signals;
    public final Bundle metadata;
    public final boolean designedForFamilies;
    public final Bundle sdkExtras;
    public final boolean testRequest;
    public final ValueHolder<String> sessionId;
    public final List<String> nativeImageSizes;
    public final Object testingInfo;
    public final Object adChoices;
    public final int singleAd;
    public final boolean preferHttps;
    public final boolean prefetch;
    public final boolean autoRefresh;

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
        this.baseExtras = baseExtras;
        this.options = options;
        this.adSpec = adSpec;
        this.adUnitId = adUnitId;
        this.applicationInfo = applicationInfo;
        this.packageInfo = packageInfo;
        this.requestId = requestId;
        this.appName = appName;
        this.environment = environment;
        this.statsBundle = statsBundle;
        this.nativeTemplates = nativeTemplates;
        this.adTypes = adTypes;
        this.contentInfo = contentInfo;
        this.useHttps = useHttps;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.screenDensity = screenDensity;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.requestUuid = requestUuid;
        this.experimentIds = experimentIds;
        this.slotName = slotName;
        this.requestExtension = requestExtension;
        this.correlationId = correlationId;
        this.volume = volume;
        this.muted = muted;
        this.deviceOrientation = deviceOrientation;
        this.orientationLock = orientationLock;
        this.customTab = customTab;
        this.rewarded = rewarded;
        this.mediationSdk = mediationSdk;
        this.sdkVersion = sdkVersion;
        this.nativeRequest = nativeRequest;
        this.networkType = networkType;
        this.deviceInfo = deviceInfo;
        this.signals = signals;
        this.metadata = metadata;
        this.designedForFamilies = designedForFamilies;
        this.sdkExtras = sdkExtras;
        this.testRequest = testRequest;
        this.sessionId = sessionId;
        this.nativeImageSizes = nativeImageSizes;
        this.testingInfo = testingInfo;
        this.adChoices = adChoices;
        this.singleAd = singleAd;
        this.preferHttps = preferHttps;
        this.prefetch = prefetch;
        this.autoRefresh = autoRefresh;
    }
}
