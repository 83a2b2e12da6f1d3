/*
 * Holds a three-part version, rejects any part outside 0..255 at construction, and packs the parts
 * into one int that alone drives ordering, equality and hashing, while toString prints the
 * separate parts. CURRENT is built once when the class loads.
 */
package f;

/**
 * An immutable version made of major, minor and patch components.
 *
 */
public final class KotlinVersion implements Comparable<KotlinVersion> {

    // major, minor and patch components
    public final int major;

    public final int minor;

    public final int patch;

    // components packed into one int, used for comparison
    public final int version;

    public KotlinVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;

        // Each component must be 0..255 so it fits in 8 bits. Out-of-range input throws, so no
        // instance escapes.
        if ((major < 0 || major > 255) || (minor < 0 || minor > 255)
            || (patch < 0 || patch > 255)) {

            String m = "Version components are out of range: " +
                    major + "." + minor + "." + patch;
            throw new IllegalArgumentException(m.toString());
        }

        // Packing is lossless after the range check. For example, 1.3.50 becomes 65536 + 768 + 50
        // = 66354.
        this.version = (major << 16) + (minor << 8) + patch;

    }

    @Override
    public int compareTo(KotlinVersion other) {
        // Subtraction cannot overflow, because packed values lie in 0..16777215.
        return version - other.version;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // instanceof is false for null, so null and other types return false before the cast.
        if (!(obj instanceof KotlinVersion)) {
            return false;
        }

        // Comparing packed values is enough because packing is lossless: 1.3.50 and 1.3.51 differ
        // as 66354 and 66355.
        return version == ((KotlinVersion) obj).version;
    }

    @Override
    public int hashCode() {
        // Equal versions share the packed value, which keeps this consistent with equals.
        return version;
    }

    @Override
    public String toString() {
        // Parts are printed without padding, so CURRENT prints as "1.3.50".
        return new StringBuilder().append(major).append('.')
                .append(minor).append('.').append(patch).toString();
    }



    /**
     * Version <b>1.3.50</b>.
     */
    public static final KotlinVersion CURRENT = new KotlinVersion(1, 3, 50);
}
