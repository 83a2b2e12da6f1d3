// Stand-in for the Places SDK's AutocompletePrediction: one suggestion for the typed text; the
// primary text is the place's name, the secondary its address. The app asks for the texts
// without a CharacterStyle, so none is applied.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        // The style is ignored, unlike the Places SDK, which applies it to the parts matching the
        // query.
        return new SpannableString(primaryText);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return new SpannableString(secondaryText);
    }

    public SpannableString getFullText(CharacterStyle style) {
        return new SpannableString(toString());
    }

    @Override
    public String toString() {
        return primaryText + ", " + secondaryText;
    }
}
