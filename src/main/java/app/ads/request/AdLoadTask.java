/*
 * Loads one ad from a batch as a request of its own. call takes the entry at index from the ads
 * array and builds a child AdLoader from the parent loader's state. It fills the child's unset
 * listeners and options from the parent and tags the child's tracker with the batch size and this
 * position. It then sends a copy of the original request whose extras carry that single ad as
 * JSON. Finally it blocks on the child's result future and returns its value, or returns null when
 * index is past the end of the array.
 */
package app.ads.request;

import android.os.Bundle;

import app.core.AdRequestInfo;
import app.core.AdRequestParcel;
import app.core.PendingRequest;
import app.core.RequestOptions;
import app.core.RequestTracker;
import app.core.ValueHolder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdLoadTask implements Callable {
    /**
     * Position in ads of the one entry this task loads; it is also recorded as ad_index.
     */
    public int index;
    /**
     * Parent loader whose state, config, support and callbacks are reused for the child loader.
     */
    public AdLoader loader;
    public JSONArray ads;
    /**
     * Total number of ads requested, recorded on the tracker as num_ads_requested; it is not
     * checked against ads.length().
     */
    public int requestCount;
    /**
     * Source of the AdRequestInfo that is copied into the child's request parcel.
     */
    public PendingRequest request;

    public AdLoadTask(AdLoader loader, int index, JSONArray ads, int requestCount, PendingRequest request) {
        this.loader = loader;
        this.index = index;
        this.ads = ads;
        this.requestCount = requestCount;
        this.request = request;
    }

    @Override
    public final Object call() throws InterruptedException, ExecutionException, JSONException {
        // An out-of-range slot yields a null result rather than an exception, e.g. with ads of
        // length 3, index 3 returns null without creating a loader.
        if (index >= ads.length()) {
            return null;
        }

        // Wraps the single entry in a one-element array so the payload keeps the {"ads":[...]}
        // shape, now holding only this ad.
        JSONArray allAds = new JSONArray();
        allAds.put(ads.get(index));

        JSONObject object = new JSONObject();
        object.put("ads", allAds);

        // A fresh loader per task, so this ad's listeners, tracker and result future are kept
        // apart from the parent's and from other tasks'.
        AdLoader adLoader = new AdLoader(
                loader.state.context, loader.config,
                loader.state.adSpec, loader.state.adUnitId,
                loader.support, loader.state.environment, true);

        ManagerState thisRequestInfo = loader.state;
        ManagerState newRequestInfo = adLoader.state;

        // The single-ad loader inherits whatever the parent loader has set and it has not.
        if (newRequestInfo.adListener == null) {
            newRequestInfo.adListener = thisRequestInfo.adListener;
        }

        if (newRequestInfo.clickListener == null) {
            newRequestInfo.clickListener = thisRequestInfo.clickListener;
        }

        if (newRequestInfo.appEventListener == null) {
            newRequestInfo.appEventListener = thisRequestInfo.appEventListener;
        }

        if (newRequestInfo.loadListener == null) {
            newRequestInfo.loadListener = thisRequestInfo.loadListener;
        }

        if (newRequestInfo.impressionListener == null) {
            newRequestInfo.impressionListener = thisRequestInfo.impressionListener;
        }

        if (newRequestInfo.customListener == null) {
            newRequestInfo.customListener = thisRequestInfo.customListener;
        }

        if (newRequestInfo.videoOptions == null) {
            newRequestInfo.videoOptions = thisRequestInfo.videoOptions;
        }

        if (newRequestInfo.nativeOptions == null) {
            newRequestInfo.nativeOptions = thisRequestInfo.nativeOptions;
        }

        if (newRequestInfo.rewardListener == null) {
            newRequestInfo.rewardListener = thisRequestInfo.rewardListener;
        }

        if (newRequestInfo.contentListener == null) {
            newRequestInfo.contentListener = thisRequestInfo.contentListener;
        }

        if (newRequestInfo.adChoicesListener == null) {
            newRequestInfo.adChoicesListener = thisRequestInfo.adChoicesListener;
        }

        if (newRequestInfo.adSpec == null) {
            newRequestInfo.adSpec = thisRequestInfo.adSpec;
        }

        if (newRequestInfo.loadCallback == null) {
            newRequestInfo.loadCallback = thisRequestInfo.loadCallback;
        }

        if (newRequestInfo.metadataListener == null) {
            newRequestInfo.metadataListener = thisRequestInfo.metadataListener;
        }

        // Initialization runs only after the inheritance steps, so the child's state already holds
        // the parent's values when initialize reads it.
        adLoader.initialize();

        // The child shares the parent's callbacks object rather than getting its own.
        adLoader.setCallbacks(loader.callbacks);

        RequestTracker currentRequestInfo = adLoader.tracker;

        // Values are stored as strings, e.g. requestCount 3 and index 1 give num_ads_requested "3"
        // and ad_index "1".
        currentRequestInfo.addValue("num_ads_requested",
                String.valueOf(requestCount));

        currentRequestInfo.addValue("ad_index",
                String.valueOf(index));

        AdRequestInfo adRequest = request.info;

        // Bundle's copy constructor copies the mappings into a new bundle, so putting _ad below
        // leaves the parent request's extras unchanged; missing extras start from an empty bundle.
        Bundle newBundle = new Bundle(adRequest.options.extras != null ?
                adRequest.options.extras : new Bundle());

        newBundle.putString("_ad", object.toString());

        // Rebuilds the options field by field from the original, with only the extras replaced by
        // the bundle holding _ad.
        RequestOptions adInfo = new RequestOptions(adRequest.options.version, adRequest.options.birthday,
                newBundle, adRequest.options.gender,
                adRequest.options.keywords, adRequest.options.testing,
                adRequest.options.childDirected, adRequest.options.manualImpressions,
                adRequest.options.publisherId, adRequest.options.searchOptions,
                adRequest.options.location, adRequest.options.contentUrl,
                adRequest.options.networkExtras, adRequest.options.customTargeting,
                adRequest.options.categoryExclusions, adRequest.options.requestAgent,
                adRequest.options.requestPackage, adRequest.options.designedForFamilies);

        // Copies every request field unchanged except for three changes: the new options, fresh
        // ValueHolder wrappers around mediationSdk and sessionId, and a literal 1 where no request
        // field is passed.
        AdRequestParcel requestParcel = new AdRequestParcel(adRequest.baseExtras,
                adInfo,
                adRequest.adSpec,
                adRequest.adUnitId,
                adRequest.applicationInfo,
                adRequest.packageInfo,
                adRequest.requestId,
                adRequest.appName,
                adRequest.environment,
                adRequest.statsBundle,
                adRequest.nativeTemplates,
                adRequest.adTypes,
                adRequest.contentInfo,
                adRequest.useHttps,
                adRequest.screenWidth,
                adRequest.screenHeight,
                adRequest.screenDensity,
                adRequest.deviceId,
                adRequest.timestamp,
                adRequest.requestUuid,
                adRequest.experimentIds,
                adRequest.slotName,
                adRequest.requestExtension,
                adRequest.correlationId,
                adRequest.volume,
                adRequest.muted,
                adRequest.deviceOrientation,
                adRequest.orientationLock,
                adRequest.customTab,
                adRequest.rewarded,
                new ValueHolder<>(adRequest.mediationSdk),
                adRequest.sdkVersion,
                adRequest.nativeRequest,
                adRequest.networkType,
                adRequest.deviceInfo,
                adRequest.signals,
                adRequest.metadata,
                adRequest.designedForFamilies,
                adRequest.sdkExtras,
                adRequest.testRequest,
                new ValueHolder<>(adRequest.sessionId),
                adRequest.nativeImageSizes,
                adRequest.testingInfo,
                adRequest.adChoices,
                1,
                adRequest.preferHttps,
                adRequest.prefetch,
                adRequest.autoRefresh);

        adLoader.loadAd(requestParcel, adLoader.tracker);

        // Blocks the calling thread until the child's future completes; a failed load surfaces as
        // ExecutionException and an interrupt as InterruptedException, both declared by call.
        return adLoader.resultFuture.get();
    }
}
