/*
 * Boolean test on a value, with combinators that build new predicates.
 */
package com.assaabloy.stg.android.util.function;

@FunctionalInterface
public interface Predicate<T> {
    boolean test(T t);

    /**
     * Short-circuits, so other is not evaluated when this test is false. Likewise, or skips other
     * when this test is true.
     */
    default Predicate<T> and(final Predicate<? super T> other) {
        return value -> test(value) && other.test(value);
    }

    default Predicate<T> negate() {
        return value -> !test(value);
    }

    default Predicate<T> or(final Predicate<? super T> other) {
        return value -> test(value) || other.test(value);
    }

    /**
     * A null target matches only null. Otherwise targetRef.equals(value) decides, so value itself
     * may be null.
     */
    static <T> Predicate<T> isEqual(Object targetRef) {
        return targetRef == null ? value -> value == null : value -> targetRef.equals(value);
    }
}
