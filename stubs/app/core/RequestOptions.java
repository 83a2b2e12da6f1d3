// Stand-in for the ad SDK's RequestOptions: the publisher's options of an ad request
// (AdLoadTask copies them with new extras).
package app.core;

import android.location.Location;
import android.os.Bundle;

import java.util.List;

public class RequestOptions {
    public final int version;
    public final long birthday;
    public final Bundle extras;
    public final int gender;
    public final List<String> keywords;
    public final boolean testing;
    public final int childDirected;
    public final boolean manualImpressions;
    public final String publisherId;
    public final Object searchOptions;
    public final Location location;
    public final String contentUrl;
    public final Bundle networkExtras;
    public final Bundle customTargeting;
    public final List<String> categoryExclusions;
    public final String requestAgent;
    public final String requestPackage;
    public final boolean designedForFamilies;

    public RequestOptions(int version, long birthday, Bundle extras, int gender, List<String> keywords,
                          boolean testing, int childDirected, boolean manualImpressions, String publisherId,
                          Object searchOptions, Location location, String contentUrl, Bundle networkExtras,
                          Bundle customTargeting, List<String> categoryExclusions, String requestAgent,
                          String requestPackage, boolean designedForFamilies) {
        this.version = version;
        this.birthday = birthday;
        this.extras = extras;
        this.gender = gender;
        this.keywords = keywords;
        this.testing = testing;
        this.childDirected = childDirected;
        this.manualImpressions = manualImpressions;
        this.publisherId = publisherId;
        this.searchOptions = searchOptions;
        this.location = location;
        this.contentUrl = contentUrl;
        this.networkExtras = networkExtras;
        this.customTargeting = customTargeting;
        this.categoryExclusions = categoryExclusions;
        this.requestAgent = requestAgent;
        this.requestPackage = requestPackage;
        this.designedForFamilies = designedForFamilies;
    }
}
