// Stand-in for the ad SDK's AdRequestInfo: everything known about one ad request (the
// publisher's options and the app, device and SDK facts sent with it).
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.List;

public class AdRequestInfo {
    public Bundle baseExtras;
    public RequestOptions options;
    public Object adSpec;
    public String adUnitId;
    public ApplicationInfo applicationInfo;
    public PackageInfo packageInfo;
    public String requestId;
    public String appName;
    public Object environment;
    public Bundle statsBundle;
    public List<String> nativeTemplates;
    public List<String> adTypes;
    public Bundle contentInfo;
    public boolean useHttps;
    public int screenWidth;
    public int screenHeight;
    public float screenDensity;
    public String deviceId;
    public long timestamp;
    public String requestUuid;
    public List<String> experimentIds;
    public String slotName;
    public Object requestExtension;
    public String correlationId;
    public float volume;
    public boolean muted;
    public int deviceOrientation;
    public boolean orientationLock;
    public boolean customTab;
    public boolean rewarded;
    public String mediationSdk;
    public String sdkVersion;
    public Object nativeRequest;
    public int networkType;
    public Bundle deviceInfo;
    public Bundle signals;
    public Bundle metadata;
    public boolean designedForFamilies;
    public Bundle sdkExtras;
    public boolean testRequest;
    public String sessionId;
    public List<String> nativeImageSizes;
    public Object testingInfo;
    public Object adChoices;
    public boolean preferHttps;
    public boolean prefetch;
    public boolean autoRefresh;
}
