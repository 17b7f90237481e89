package app.keystore;

/** One of two values: a left (AkeKeysetCollection: a status that ends an update) or a right (the result). Written from its callers. */
public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isRight;

    private Either(L left, R right, boolean isRight) {
        this.left = left;
        this.right = right;
        this.isRight = isRight;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, false);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, true);
    }

    public boolean isRight() {
        return isRight;
    }

    public L getLeft() {
        if (isRight) {
            throw new IllegalStateException("right value");
        }
        return left;
    }

    public R getRight() {
        if (!isRight) {
            throw new IllegalStateException("left value");
        }
        return right;
    }
}
