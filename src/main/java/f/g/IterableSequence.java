/*
 * Presents any Iterable as a Kotlin Sequence by passing iterator() straight through to the wrapped
 * source.
 */
package f.g;

import java.util.Iterator;

/**
 * Wraps an Iterable. Each iterator() call asks the source again, so it can be iterated as often as
 * the source allows.
 */
public final class IterableSequence implements kotlin.sequences.Sequence {
    public final Iterable source;

    /**
     * Returns an iterator over the elements of this sequence.
     */

    @Override
    public Iterator iterator() {
       return this.source.iterator();
    }

    public IterableSequence(Iterable source) {
        // No copy is made, so later changes to the source show in later iterations.
        this.source = source;
    }

}
