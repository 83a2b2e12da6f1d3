// Stand-in for Firebase Dynamic Links' ShortDynamicLink: the short link made from a long link,
// and its preview link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();

    Uri getPreviewLink();
}
