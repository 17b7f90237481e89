/*
 * Holds a value that may be absent, with null standing for absence, and offers filtering, mapping
 * and fallback operations over it. empty() and ofNullable(null) return a shared EMPTY instance,
 * whereas of(null) builds a separate empty holder. equals and hashCode still treat any two empty
 * holders as equal.
 */
package app.keystore;

import com.assaabloy.seos.core.util.Consumer;
import com.assaabloy.seos.core.util.Function;
import com.assaabloy.seos.core.util.Predicate;
import com.assaabloy.seos.core.util.Supplier;

import java.util.NoSuchElementException;

public final class SafeOptional<T> {

    private static final SafeOptional<?> EMPTY = new SafeOptional<>(null);

    private final T value;

    private SafeOptional(T value) {
        this.value = value;
    }

    public static SafeOptional<Boolean> ofCondition(boolean condition) {
        // A false condition empties the holder through filter, so the result is either a present
        // true or empty.
        return SafeOptional.of(true).filter(x -> condition);
    }

    public static <T> SafeOptional<T> empty() {
        @SuppressWarnings("unchecked") SafeOptional<T> t = (SafeOptional<T>) EMPTY;
        return t;
    }

    public static <T> SafeOptional<T> ofNullable(T value) {
        return value == null ? empty() : of(value);
    }

    public static <T> SafeOptional<T> of(T value) {
        return new SafeOptional<>(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SafeOptional<?> that = (SafeOptional<?>) o;

        if (this.value == null && that.value == null) {
            return true;
        } else if (this.value == null) {
            return false;
        }

        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public SafeOptional<T> filter(Predicate<? super T> predicate) {
        // An empty holder is returned unchanged, and the predicate is not called.
        return this.value != null && !predicate.test(this.value) ? empty() : this;
    }

    public boolean isPresent() {
        return value != null;
    }

    public boolean isSame(T t) {
        // Compares by reference rather than equals, so an equal but distinct object gives false.
        return this.value == t;
    }

    public T get() {
        if (value == null) {
            // Absence raises NoSuchElementException; orThrow lets the caller choose the exception
            // instead.
            throw new NoSuchElementException(StringDecoder.decode("",
                    (char) (PrimaryDecodeKey.value() ^ 0x58d05044),
                    (char) (PrimaryDecodeKey.value() ^ 0x58d05073),
                    (char) (SecondaryDecodeKey.value() ^ 0xb86ed7aa)));
        }
        return value;
    }

    public T valueOrNull() {
        return value;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    public <R> SafeOptional<R> flatMap(Function<? super T, SafeOptional<R>> f) {
        // When a value is present, the holder returned by f is passed back as is.
        return isPresent() ? f.apply(value) : empty();
    }

    public <X extends Throwable> T orThrow(Supplier<? extends X> exception) throws X {
        if (value == null) {
            throw exception.get();
        }

        return value;
    }

    public <R> SafeOptional<R> map(Function<? super T, ? extends R> f) {
        // A null result from f becomes the shared empty holder rather than a holder of null.
        return isPresent() ? SafeOptional.ofNullable(f.apply(value)) : empty();
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

}
