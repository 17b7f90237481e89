/*
 * Immutable pairing of a value of any type with a long stamp, both fixed when the object is
 * constructed.
 */
package app.keystore;

public final class Stamped<T> {
    public Stamped(T value, long stamp) {
        this.value = value;
        this.stamp = stamp;
        
    }

    public long getStamp() {
        
        return stamp;
    }

    public T getValue() {
        
        return value;
    }

    private final T value;
    private final long stamp;
}
