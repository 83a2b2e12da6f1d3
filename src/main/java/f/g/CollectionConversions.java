/*
 * Copies Iterables into lists. When the source is a Collection, toList picks by size: the shared
 * empty list for none, a one-element list for one, and a new ArrayList for more. Any other
 * Iterable is drained into an ArrayList through toCollection and then passed to
 * optimizeReadOnlyList.
 */
package f.g;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public class CollectionConversions {

    /**
     * Adds the elements in iteration order and returns the same destination it was given.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Iterable<? extends T> iterable, C destination) {
        // Elements already in destination stay; new ones go after them, and a Set destination
        // drops duplicates through its own add.
        Iterator iterator = iterable.iterator();

        while(iterator.hasNext()) {
            T item = (T)iterator.next();
            destination.add(item);
        }

        return (C) destination;
    }

    public static final<T> List<T> toList(Iterable<? extends T> iterable) {
        boolean isCollection = iterable instanceof Collection;
        if (isCollection) {
            Collection collection = (Collection) iterable;
            switch(collection.size()) {
                case 0:
                    // An empty collection yields the shared EmptyList instance, not a new list.
                    return (List) EmptyList.INSTANCE;
                case 1:
                    // For a List the single element is read by index, without creating an
                    // iterator.
                    return (List) CollectionsKt.listOf(iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next());
                default:
                    // Two or more elements are copied into a new ArrayList, so later changes to
                    // the source do not show.
                    return toMutableList(collection);
            }
        }

        List list;
        if (isCollection) {
            list = toMutableList((Collection) iterable);
        } else {
            // A plain Iterable of unknown size is copied element by element.
            ArrayList arrayList = new ArrayList();
            toCollection(iterable, arrayList);
            list = arrayList;
        }
        // Only a non-Collection Iterable reaches this point, since every case of the switch above
        // returns.
        return CollectionsKt.optimizeReadOnlyList(list);
    }

    public static final <T> List<T> toMutableList(Collection<? extends T> collection) {
        // Always a new ArrayList, even for an empty source, so the caller may change it without
        // touching the source.
        return (List)(new ArrayList(collection));
    }

}
