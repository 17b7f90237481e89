/*
 * Ends the running process, then uses reflection to call static no-argument methods on classes
 * whose names come from StringDecoder, and folds their int results into three public static
 * counters. The first call's result is combined with sequenceValue and tested against modulusBase
 * and expectedRemainder. Only on a mismatch are two more calls made, and their results replace
 * sequenceValue and expectedRemainder.
 */
package app.keystore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveBootstrap2 {

    private ReflectiveBootstrap2() {
    }

    /**
     * Kills the current process, then updates the counters below from reflectively invoked static methods.
     */
    public static void runBootstrap() throws Throwable {
	android.os.Process.killProcess(android.os.Process.myPid());
	  // Copies the field before any reflective call; the test below multiplies this copy by the
	  // field as read at that later point.
	  int sequenceValue = ReflectiveBootstrap2.sequenceValue;

        final Class<?> offsetClass = Class.forName(StringDecoder.decodeFirst("", (char) (RandomSource.nextInt() ^ 0xb86ed78f), (char) (SplitMix64.nextInt() ^ 0x58d0506a)));
        final Method offsetMethod = offsetClass.getMethod(StringDecoder.decodeSecond("", (char) (SplitMix64.nextInt() ^ 0x58d050da), (char) (RandomSource.nextInt() ^ 0xb86ed776), (char) (RandomSource.nextInt() ^ 0xb86ed7ae)));
        // A null target works only for static methods; Method.invoke throws NullPointerException
        // if the looked-up method is an instance method.
        final Object helperInstance = null;
        final Object[] callArgs = new Object[0];

        final Object result;
        try {
            result = offsetMethod.invoke(helperInstance, callArgs);
        } catch (final InvocationTargetException invocationException) {
            // Unwraps the reflective wrapper so callers see the exception the invoked method
            // itself threw.
            throw invocationException.getCause();
        }

// Example: with sequenceValue 92, modulusBase 2, expectedRemainder 0 and a call result of 1, (92 +
// 1) * 92 = 8556 and 8556 % 2 = 0, so the block is skipped. A non-Integer result fails the cast
// with ClassCastException.
if ((sequenceValue + ((Integer) result).intValue()) * ReflectiveBootstrap2.sequenceValue % modulusBase != expectedRemainder) {
	final Class<?> sequenceClass = Class.forName(StringDecoder.decodeFirst("", (char) (XorShift128Plus.nextInt() ^ 0xe5c60ac), (char) (RandomSource.nextInt() ^ 0xb86ed7a8)));
	final Method sequenceMethod = sequenceClass.getMethod(StringDecoder.decodeSecond("", (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aae), (char) (SplitMix64.nextInt() ^ 0x58d05091), (char) (XorShift128Plus.nextInt() ^ 0xe5c60b9)));
	final Object sequenceInstance = null;
	final Object[] sequenceArgs = new Object[0];

	final Object sequenceResult;
	try {
		sequenceResult = sequenceMethod.invoke(sequenceInstance, sequenceArgs);
	} catch (final InvocationTargetException invocationException) {
		throw invocationException.getCause();
	}

	ReflectiveBootstrap2.sequenceValue = ((Integer) sequenceResult).intValue();
	final Class<?> remainderClass = Class.forName(StringDecoder.decodeSecond("", (char) (SplitMix64.nextInt() ^ 0x58d05052), (char) (RandomSource.nextInt() ^ 0xb86ed7bf), (char) (SplitMix64.nextInt() ^ 0x58d0506a)));
	final Method remainderMethod = remainderClass.getMethod(StringDecoder.decodeSecond("", (char) (XorShift128Plus.nextInt() ^ 0xe5c60e5), (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45abe), (char) (RandomSource.nextInt() ^ 0xb86ed7ae)));
	final Object remainderInstance = null;
	final Object[] remainderArgs = new Object[0];

	final Object remainderResult;
	try {
		remainderResult = remainderMethod.invoke(remainderInstance, remainderArgs);
	} catch (final InvocationTargetException invocationException) {
		throw invocationException.getCause();
	}

	expectedRemainder = ((Integer) remainderResult).intValue();
}
    }

    public static int sequenceValue = 92;
    public static int modulusBase = 2;
    /**
     * Holds the int default 0 until the mismatch branch assigns it.
     */
    public static int expectedRemainder;

    public static int getStepOne() { return 1; }
    public static int getLimit() { return 49; }
}
