/*
 * Composes display text from a prefix and a value through a StringBuilder the caller holds.
 */
package common.text;

import android.widget.TextView;

/**
 * Builds a text from a prefix and a value, e.g. "tel:+" and a phone number, or "₹ " and an amount.
 */
public class TextBuilders {

    /**
     * Starts a builder holding the prefix.
     */
    public static StringBuilder startWith(String prefix) {
        return new StringBuilder(prefix);
    }

    /**
     * Appends the value to the prefix and shows the result in the TextView.
     */
    public static void appendAndSetText(StringBuilder prefix, String value, TextView tv) {
        // append changes the builder passed in, so reusing it stacks values: "₹ " with "100" and
        // then "5" shows "₹ 1005".
        tv.setText(prefix.append(value).toString());
    }
}
