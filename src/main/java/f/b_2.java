package f;

/**
 * An immutable version made of major, minor and patch components.
 *
 */
public final class b_2 implements Comparable<b_2> {

    // major, minor and patch components
    public final int b;

    public final int c;

    public final int d;

    // components packed into one int, used for comparison
    public final int a;

    public b_2(int major, int minor, int patch) {
        this.b = major;
        this.c = minor;
        this.d = patch;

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
        this.a = (major << 16) + (minor << 8) + patch;

    }

    @Override
    public int compareTo(b_2 other) {
        // Subtraction cannot overflow, because packed values lie in 0..16777215.
        return a - other.a;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof b_2)) {
            return false;
        }

        return a == ((b_2) obj).a;
    }

    @Override
    public int hashCode() {
        // Equal versions share the packed value, which keeps this consistent with equals.
        return a;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(b).append('.')
                .append(c).append('.').append(d).toString();
    }



    /**
     * Version <b>1.3.50</b>.
     */
    public static final b_2 e = new b_2(1, 3, 50);
}
