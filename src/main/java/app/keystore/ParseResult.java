package app.keystore;

import com.assaabloy.seos.core.util.Function;

import java.util.NoSuchElementException;

/**
 * Holds either a left value (indicating an error) or a right value (indicating
 * success).
 *
 * @param <L> the left type
 * @param <R> the right type
 */
public final class ParseResult<L, R> {
    private final L left;
    private final R right;

    private ParseResult(L left, R right) {
        this.left = left;
        this.right = right;
    }

    /**
     * Creates a right (successful) result.
     */
    public static <L, R> ParseResult<L, R> right(R value) {
        return new ParseResult<>(null, value);
    }

    /**
     * Creates a left (error) result.
     */
    public static <L, R> ParseResult<L, R> left(L value) {
        return new ParseResult<>(value, null);
    }

    /**
     * Returns true if this is a right (successful) result.
     */
    public boolean isRight() {
        return right != null;
    }

    /**
     * Maps the right value using the given function.
     * If this is a left result, returns a new left with the same value.
     */
    public <R2> ParseResult<L, R2> map(Function<? super R, ? extends R2> mapper) {
        if (right != null) {
            return right(mapper.apply(right));
        } else {
            return left(left);
        }
    }

    /**
     * Returns the left value, throwing NoSuchElementException if there is none.
     */
    public L requireLeft() {
        if (left == null) throw new NoSuchElementException(StringDecoder.decode("",
                (char) (CharMask.value() ^ 0x58d05029),
                (char) (CharMask.value() ^ 0x58d05065)));
        return left;
    }

    /**
     * Returns the right value, or throws an exception if this is a left result.
     *
     * @param errorMapper function that maps left value to an exception
     * @return the right value
     * @throws X if this is a left result
     */
    public <X extends Throwable> R orThrow(Function<L, ? extends X> errorMapper) throws X {
        if (left != null) {
            throw errorMapper.apply(left);
        }
        return right;
    }

    public R requireRight() {
        if (right == null) throw new NoSuchElementException(StringDecoder.decode("",
                (char) (CharMask.value() ^ 0x58d0508f),
                (char) (CharSalt.value() ^ 0xfcf45a54),
                (char) (CharPad.value() ^ 0xe5c60be)));
        return right;
    }

    /**
     * Maps the right value using the given function that returns a ParseResult.
     * This allows chaining operations that may fail.
     */
    public <R2> ParseResult<L, R2> flatMap(Function<? super R, ParseResult<L, R2>> mapper) {
        if (right != null) {
            return mapper.apply(right);
        } else {
            return left(left);
        }
    }
}
