/*
 * Exposes two strings built by StringDecoder: one computed once during class initialization, and
 * one rebuilt on every call. Their keys are characters taken from generator outputs XORed with
 * fixed constants.
 */
package app.keystore;

import android.content.Context;

public class ContextHelper
{
    private static final String CONTEXT_TAG;

    static
    {
        CONTEXT_TAG = StringDecoder.decodeWithTwoKeys("",
            (char) (SplitMix64.nextInt() ^ 0x58d0507f),
            (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aaf));
    }

    private ContextHelper()
    {
        // nothing to do here
    }

    public static String getContextString(Context context)
    {
        return StringDecoder.decodeWithThreeKeys("",
            (char) (SplitMix64.nextInt() ^ 0x58d05056),
            (char) (XorShift128Plus.nextInt() ^ 0xe5c608b),
            (char) (RandomSource.nextInt() ^ 0xb86ed7af));
    }

}
