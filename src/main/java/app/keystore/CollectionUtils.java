/*
 * Static helpers over Iterable and List that take the imported Predicate and Function types:
 * searching, in-place removal and replacement, mapping to a new list and dropping the first
 * element. Each helper walks the input in iteration order, and the searching ones stop at the
 * first match.
 */
package app.keystore;

import com.assaabloy.seos.core.util.Function;
import com.assaabloy.seos.core.util.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> SafeOptional<T> findFirst(Iterable<T> list, Predicate<T> predicate) {
        for (T o : list) {
            if (predicate.test(o)) {
                return SafeOptional.of(o);
            }
        }
        return SafeOptional.empty();
    }

    /**
     * Removes through the iterator, so the iterable must support Iterator.remove; returns true if
     * at least one element was dropped.
     */
    public static <T> boolean removeIf(Iterable<T> list, Predicate<T> discard) {
        boolean res = false;
        for (Iterator<T> iterator = list.iterator(); iterator.hasNext(); ) {
            T item = iterator.next();
            if (discard.test(item)) {
                iterator.remove();
                res = true;
            }
        }

        return res;
    }

    public static <T, R> List<R> map(Iterable<T> input, Function<T, R> mapper) {
        List<R> result = new ArrayList<>();
        for (T item : input) {
            result.add(mapper.apply(item));
        }
        return result;
    }

    public static <T> boolean anyMatch(Iterable<T> list, Predicate<T> predicate) {
        for (T element : list) {
            if (predicate.test(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new copy without the first element, e.g. [a, b, c] gives [b, c]; an empty list is
     * returned itself, not a fresh copy.
     */
    public static <T> List<T> tail(List<T> list) {
        if (!list.isEmpty()) {
            ArrayList<T> result = new ArrayList<>(list);
            result.remove(0);
            return result;
        }
        return list;
    }

    /**
     * Overwrites each element in place through ListIterator.set, so the list must support set; its
     * size does not change.
     */
    public static <T> void replaceAll(List<T> list, Function<T, T> operator) {
        ListIterator<T> li = list.listIterator();
        while (li.hasNext()) {
            li.set(operator.apply(li.next()));
        }
    }

    /**
     * Returns the zero-based position of the first match, e.g. 2 when only the third element
     * matches, or -1 when none do.
     */
    public static <T> int indexOf(Iterable<T> iterable, Predicate<T> predicate) {
        int index = 0;
        for (T t : iterable) {
            if (predicate.test(t)) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
