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
            String prefix = domainUriPrefix.contains("://") ? domainUriPrefix : "https://" + domainUriPrefix;
            this.domainUriPrefix = prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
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
            if (domainUriPrefix == null) {
                throw new IllegalArgumentException("No domain URI prefix set");
            }
            Uri.Builder uri = Uri.parse(domainUriPrefix + "/").buildUpon();
            if (link != null) {
                uri.appendQueryParameter("link", link.toString());
            }
            if (androidParameters != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName);
            }
            return new DynamicLink(uri.build());
        }

        // The short link goes under the domain prefix, or else under the long link's own host.
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            try {
                Uri longUri = buildDynamicLink().getUri();
                String prefix = domainUriPrefix != null ? domainUriPrefix : longUri.getScheme() + "://" + longUri.getAuthority();
                return Tasks.forResult(links.shorten(prefix, longUri));
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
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
