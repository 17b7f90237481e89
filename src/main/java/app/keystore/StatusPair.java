package app.keystore;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class StatusPair extends KeyedError {

    private final int code;
    private final int count;

    /**
     * Constructs a StatusPair with the given status code and count.
     * @param code the status code
     * @param count the count
     */
    public StatusPair(int code, int count) {
        super(ErrorConstants.ConfigCode.DEFAULT_CODE, buildPairs(code, count));
        this.code = code;
        this.count = count;
    }

    private static Pair[] buildPairs(int code, int count) {
        return new Pair[] {
                TuplesKt.to(StringDecoder.decode("",
                        (char)(XorKeySourceB.nextValue() ^ 0x58D0503B),
                        (char)(CharKeyB.nextValue() ^ 0x0E5C60BD)), code),
                TuplesKt.to(StringDecoder.decode("",
                        (char)(XorKeySourceB.nextValue() ^ 0x58D050FC),
                        (char)(XorKeySourceB.nextValue() ^ 0x58D05069)), count)
        };
    }

    /**
     * Returns the status code.
     * @return code int
     */
    public final int getCode() {
        return code;
    }

    /**
     * Returns the count.
     * @return count int
     */
    public final int getCount() {
        return count;
    }
}
