// Stand-in for the ad SDK's ValueHolder: a box around one value of a request parcel.
package app.core;

public class ValueHolder<T> {
    public final T value;

    public ValueHolder(T value) {
        this.value = value;
    }
}
