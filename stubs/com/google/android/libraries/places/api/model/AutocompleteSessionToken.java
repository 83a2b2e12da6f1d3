// Stand-in for the Places SDK's AutocompleteSessionToken: groups the requests of one search (the
// stand-in's place list answers each request alone, so the token carries nothing).
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {
    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
