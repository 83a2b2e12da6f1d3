package f.g;

import java.util.Iterator;

/**
 * Wraps an Iterable. Each iterator() call asks the source again, so it can be iterated as often as
 * the source allows.
 */
public final class f_2 implements kotlin.sequences.Sequence {
    public final Iterable a;

    /**
     * Returns an iterator over the elements of this sequence.
     */

    @Override
    public Iterator iterator() {
       return this.a.iterator();
    }

    public f_2(Iterable source) {
        this.a = source;
    }

}
