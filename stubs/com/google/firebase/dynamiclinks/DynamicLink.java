// Stand-in for Firebase Dynamic Links' DynamicLink: a long dynamic link,
// <domain prefix>/?link=<link>&apn=<package>, made by its Builder, which also makes the short
// link (locally, see FirebaseDynamicLinks).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private final FirebaseDynamicLinks links;
        private Uri link;
        private Uri longLink;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        // A prefix without a scheme ("links.example") is taken as https.
        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix.contains("://") ? domainUriPrefix : "https://" + domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (longLink != null) {
                return new DynamicLink(longLink);
            }
            return new DynamicLink(Uri.parse(domainUriPrefix + "/").buildUpon()
                    .appendQueryParameter("link", link.toString())
                    .appendQueryParameter("apn", androidParameters.packageName)
                    .build());
        }

        // The short link goes under the domain prefix.
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // Completes at once here, unlike Firebase, whose short link comes from its servers, so
            // that task can fail.
            return Tasks.forResult(links.shorten(domainUriPrefix, buildDynamicLink().getUri()));
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        // The app's own package, as the no-argument Builder takes it from the FirebaseApp.
        public static final class Builder {
            private final String packageName;

            public Builder() {
                packageName = FirebaseApp.getInstance().getApplicationContext().getPackageName();
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
