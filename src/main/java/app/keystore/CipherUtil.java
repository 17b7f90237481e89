/*
 * Provides byte-array encryption, byte-array decryption and a decrypting input stream over a
 * symmetric block cipher, using a key and IV supplied by the caller. Each public method builds an
 * IvParameterSpec and a SecretKeySpec, gets a Cipher, and initializes it in the needed mode; the
 * transformation and key algorithm names come from StringDecoder. Along the way the methods read
 * and rewrite the shared static counters state and remainder, sometimes with Integer values
 * returned by static methods looked up by reflection. Every throwable, checked or not, is rethrown
 * unchanged through sneakyThrow.
 */
package app.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static members and an empty constructor, so the counters below are process-wide and
 * belong to no instance.
 */
public class CipherUtil {
    /**
     * one and two appear in every parity test of the form (one + n) * n % two, so changing either
     * one changes which branches run.
     */
    public static int one = 1;
    public static int two = 2;
    /**
     * state starts at 42 and is overwritten by constants or by reflective call results. Every call
     * reads and writes it without locking, so all threads share one value.
     */
    public static int state = 42;
    /**
     * remainder starts at the int default of 0, which matches the even product in the != remainder
     * tests. Once it is set to a non-zero value such as 91 or 86, those tests see a mismatch.
     */
    public static int remainder;

    /**
     * Returns a fixed 57 with no side effects.
     */
    public static int fiftySeven() {
        return 57;
    }

    public static int zero() {
        return 0;
    }

    /**
     * Empty constructor; every member is static, so an instance carries no state.
     */
    public CipherUtil() {

    }

    /**
     * Encrypt passed in data.
     */
    public static byte[] encrypt(byte[] plainTextBytes, byte[] secretKey, byte[] iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // The outer try sends every throwable into sneakyThrow, including the declared checked
        // types and errors from reflective calls.
        try {
            // Exception-driven control flow that only updates the state counters
            try {
                // throw null raises a NullPointerException, which the catch below takes as an
                // Exception.
                throw null;
            } catch (Exception nullThrown) {
                state = 32;
                int divisor = 1;
                try {
                    while (true) {
                        // Integer division by zero throws ArithmeticException on the first pass,
                        // so the loop exits at once and state becomes 10.
                        divisor /= 0;
                    }
                } catch (Exception divisionFailed) {
                    state = 10;
                    try {
                        while (true) {
                            // A negative array length throws NegativeArraySizeException on the
                            // first pass, which leads into the block that does the encryption.
                            int[] probe = new int[-1];
                        }
                    } catch (Exception negativeSize) {
                        // StringDecoder produces the class and method names from char arguments,
                        // each an XOR of a value() call and a constant. getMethod finds only
                        // public methods, and this one is called with no arguments.
                        Method method = Class.forName(StringDecoder.decodeA("",
                                (char) (CharKeys.value() ^ 0xb86ed718),
                                (char) (CharMasks.value() ^ 0xfcf45aad)))
                                .getMethod(StringDecoder.decodeB("",
                                (char) (CharKeys.value() ^ 0xb86ed797),
                                (char) (CharSalts.value() ^ 0xe5c60d6),
                                (char) (CharSalts.value() ^ 0xe5c60b8)));
                        Object result;
                        try {
                            // The method is invoked statically with no arguments. A failure inside
                            // the target is unwrapped to its cause, and any other reflective error
                            // is rethrown as is.
                            result = method.invoke(null, new Object[0]);
                        } catch (InvocationTargetException invocationError) {
                            throw invocationError.getCause();
                        } catch (Exception invocationError) {
                            throw invocationError;
                        }
                        // The result must be an Integer; otherwise the cast throws
                        // ClassCastException, which the outer catch passes on.
                        state = (Integer) result;
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                        // An empty or null key array makes SecretKeySpec throw
                        // IllegalArgumentException.
                        SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey,
                                StringDecoder.decodeB("",
                                (char) (CharKeys.value() ^ 0xb86ed7bc),
                                (char) (CharSeeds.value() ^ 0x58d050bb),
                                (char) (CharSeeds.value() ^ 0x58d05069)));
                        // n * (n + 1) is a product of consecutive ints, so it is even even after
                        // overflow, and the left side is 0. For state 42, 43 * 42 = 1806 and 1806
                        // % 2 = 0. The branch therefore runs only when remainder is non-zero.
                        if ((state + one) * state % two != remainder) {
                            int current = state;
                            // Repeats the test on a copy of state. If it holds, state and
                            // remainder get fixed values, and the two reflective calls below then
                            // overwrite both.
                            if ((one + current) * current % two != remainder) {
                                state = 19;
                                remainder = 91;
                            }
                            Method stateMethod = Class.forName(StringDecoder.decodeA("",
                                    (char) (CharSalts.value() ^ 0xe5c6024),
                                    (char) (CharSalts.value() ^ 0xe5c60b1)))
                                    .getMethod(StringDecoder.decodeB("",
                                    (char) (CharMasks.value() ^ 0xfcf45a25),
                                    (char) (CharSalts.value() ^ 0xe5c6031),
                                    (char) (CharMasks.value() ^ 0xfcf45aa8)));
                            Object stateResult;
                            try {
                                stateResult = stateMethod.invoke(null, new Object[0]);
                            } catch (InvocationTargetException invocationError) {
                                throw invocationError.getCause();
                            }
                            state = (Integer) stateResult;
                            Method remainderMethod = Class.forName(StringDecoder.decodeA("",
                                    (char) (CharKeys.value() ^ 0xb86ed74c),
                                    (char) (CharMasks.value() ^ 0xfcf45aa9)))
                                    .getMethod(StringDecoder.decodeB("",
                                    (char) (CharKeys.value() ^ 0xb86ed76e),
                                    (char) (CharKeys.value() ^ 0xb86ed7ad),
                                    (char) (CharKeys.value() ^ 0xb86ed7ab)));
                            Object remainderResult;
                            try {
                                remainderResult = remainderMethod.invoke(null, new Object[0]);
                            } catch (InvocationTargetException invocationError) {
                                throw invocationError.getCause();
                            }
                            remainder = (Integer) remainderResult;
                        }
                        // Cipher.getInstance returns a new Cipher object, so no cipher state
                        // carries over between calls.
                        Cipher cipher = Cipher.getInstance(StringDecoder.decodeB("",
                                (char) (CharMasks.value() ^ 0xfcf45aa4),
                                (char) (CharSalts.value() ^ 0xe5c6008),
                                (char) (CharSalts.value() ^ 0xe5c60bc)));
                        // init must come before doFinal. A key of the wrong length or an IV the
                        // mode rejects fails here with InvalidKeyException or
                        // InvalidAlgorithmParameterException.
                        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
                        // doFinal processes the whole input in one pass, applies any padding the
                        // transformation uses, and returns a new array.
                        return cipher.doFinal(plainTextBytes);
                    }
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally. Its RuntimeException return type only lets this
            // line be written as a throw, so the compiler accepts that the method ends here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Initialize a new stream to decrypt data as they are read.
     */
    public static InputStream openCipherStream(InputStream inputStream, byte[] secretKey, byte[] iv)
            throws IOException {
        // Any throwable that escapes the body reaches the outer catch and is rethrown unchanged.
        // That includes the IOException built below.
        try {
            Exception failure;
            // Failures in setup or in init break out of this labeled block to the shared error
            // path after it, with the exception stored in failure.
            setup: {
                IvParameterSpec ivParameterSpec;
                SecretKeySpec secretKeySpec;
                Cipher cipher;
                // Only errors from building the specs and getting the Cipher are recorded in
                // failure. Exceptions from the reflective calls after this try are not caught here
                // and propagate directly.
                try {
                    ivParameterSpec = new IvParameterSpec(iv);
                    secretKeySpec = new SecretKeySpec(secretKey,
                            StringDecoder.decodeB("",
                            (char) (CharSeeds.value() ^ 0x58d0504a),
                            (char) (CharSeeds.value() ^ 0x58d05006),
                            (char) (CharMasks.value() ^ 0xfcf45aaf)));
                    cipher = Cipher.getInstance(StringDecoder.decodeB("",
                            (char) (CharSeeds.value() ^ 0x58d050b8),
                            (char) (CharMasks.value() ^ 0xfcf45af0),
                            (char) (CharSalts.value() ^ 0xe5c60b8)));
                } catch (Exception e) {
                    failure = e;
                    break setup;
                }
                int current = state;
                // This is the same parity test as in encrypt. The left side is 0, so the branch
                // runs only when remainder is non-zero, and it then leaves remainder at 86.
                if ((one + current) * current % two != remainder) {
                    Method method = Class.forName(StringDecoder.decodeB("",
                            (char) (CharSalts.value() ^ 0xe5c60aa),
                            (char) (CharKeys.value() ^ 0xb86ed7f8),
                            (char) (CharKeys.value() ^ 0xb86ed7af)))
                            .getMethod(StringDecoder.decodeA("",
                            (char) (CharSeeds.value() ^ 0x58d050ac),
                            (char) (CharSalts.value() ^ 0xe5c60bc)));
                    Object result;
                    try {
                        result = method.invoke(null, new Object[0]);
                    } catch (InvocationTargetException invocationError) {
                        throw invocationError.getCause();
                    }
                    state = (Integer) result;
                    remainder = 86;
                }
                int updated = state;
                // This test compares the product with 0 rather than with remainder. Because the
                // product of consecutive ints is even, the left side is 0 for every value of
                // state.
                if (updated * (one + updated) % two != 0) {
                    Method stateMethod = Class.forName(StringDecoder.decodeA("",
                            (char) (CharKeys.value() ^ 0xb86ed7a2),
                            (char) (CharSalts.value() ^ 0xe5c60bc)))
                            .getMethod(StringDecoder.decodeB("",
                            (char) (CharSeeds.value() ^ 0x58d0504b),
                            (char) (CharKeys.value() ^ 0xb86ed7ad),
                            (char) (CharSalts.value() ^ 0xe5c60bb)));
                    Object stateResult;
                    try {
                        stateResult = stateMethod.invoke(null, new Object[0]);
                    } catch (InvocationTargetException invocationError) {
                        throw invocationError.getCause();
                    }
                    state = (Integer) stateResult;
                    Method remainderMethod = Class.forName(StringDecoder.decodeA("",
                            (char) (CharKeys.value() ^ 0xb86ed79e),
                            (char) (CharKeys.value() ^ 0xb86ed7a9)))
                            .getMethod(StringDecoder.decodeA("",
                            (char) (CharMasks.value() ^ 0xfcf45a14),
                            (char) (CharSalts.value() ^ 0xe5c60bf)));
                    Object remainderResult;
                    try {
                        remainderResult = remainderMethod.invoke(null, new Object[0]);
                    } catch (InvocationTargetException invocationError) {
                        throw invocationError.getCause();
                    }
                    remainder = (Integer) remainderResult;
                }
                try {
                    // A failing init stores its exception in failure and falls out of the labeled
                    // block instead of returning a stream.
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                    return new CipherStreamWrapper(inputStream, cipher);
                } catch (Exception e) {
                    failure = e;
                }
            }
            // Only the failure's message is kept. The original exception is not passed as the
            // cause, so its type and stack trace do not reach the caller.
            IOException ioException = new IOException(failure.getMessage());
            int current = state;
            // If remainder is non-zero, the counters are set to 75 and 28 before the exception
            // leaves.
            if ((one + current) * current % two != remainder) {
                state = 75;
                remainder = 28;
            }
            // This IOException is caught by the outer catch and rethrown unchanged, so callers see
            // it as declared.
            throw ioException;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decrypt passed in data.
     */
    public static byte[] decrypt(byte[] encryptedBytes, byte[] secretKey, byte[] iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // As in encrypt, the outer catch rethrows checked and reflective failures unchanged.
        try {
            int current = state;
            // This test compares with 0, and n * (n + 1) is always even, so the left side is 0 for
            // any state.
            if (current * (one + current) % two != 0) {
                state = 82;
                Method method = Class.forName(StringDecoder.decodeB("",
                        (char) (CharSeeds.value() ^ 0x58d050b8),
                        (char) (CharSalts.value() ^ 0xe5c60e3),
                        (char) (CharSalts.value() ^ 0xe5c60b8)))
                        .getMethod(StringDecoder.decodeB("",
                        (char) (CharSalts.value() ^ 0xe5c60a9),
                        (char) (CharSalts.value() ^ 0xe5c606e),
                        (char) (CharMasks.value() ^ 0xfcf45aaf)));
                Object result;
                try {
                    result = method.invoke(null, new Object[0]);
                } catch (InvocationTargetException invocationError) {
                    throw invocationError.getCause();
                }
                // Here the reflective result goes to remainder rather than to state.
                remainder = (Integer) result;
            }
            // This spec is built before the key spec and the cipher, so a null iv fails first.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            int updated = state;
            if (updated * (one + updated) % two != 0) {
                Method method = Class.forName(StringDecoder.decodeA("",
                        (char) (CharKeys.value() ^ 0xb86ed770),
                        (char) (CharSalts.value() ^ 0xe5c60bc)))
                        .getMethod(StringDecoder.decodeA("",
                        (char) (CharSeeds.value() ^ 0x58d0501d),
                        (char) (0xe5c60bc ^ CharSalts.value())));
                Object result;
                try {
                    result = method.invoke(null, new Object[0]);
                } catch (InvocationTargetException invocationError) {
                    throw invocationError.getCause();
                }
                state = (Integer) result;
                remainder = 34;
            }
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey,
                    StringDecoder.decodeA("",
                    (char) (CharKeys.value() ^ 0xb86ed782),
                    (char) (CharMasks.value() ^ 0xfcf45aad)));
            int latest = state;
            // By the same parity rule, check is 0. It is compared below with the Integer from a
            // reflective call, and state and remainder are replaced when the two differ.
            int check = (one + latest) * latest % two;
            Method checkMethod = Class.forName(StringDecoder.decodeA("",
                    (char) (CharSeeds.value() ^ 0x58d0507b),
                    (char) (CharSalts.value() ^ 0xe5c60bf)))
                    .getMethod(StringDecoder.decodeB("",
                    (char) (CharKeys.value() ^ 0xb86ed7fc),
                    (char) (CharSalts.value() ^ 0xe5c60e8),
                    (char) (CharMasks.value() ^ 0xfcf45aaa)));
            Object expected;
            try {
                expected = checkMethod.invoke(null, new Object[0]);
            } catch (InvocationTargetException invocationError) {
                throw invocationError.getCause();
            }
            // intValue unboxes the reflective result, so a null return throws NullPointerException
            // here.
            if (check != ((Integer) expected).intValue()) {
                Method stateMethod = Class.forName(StringDecoder.decodeA("",
                        (char) (CharSeeds.value() ^ 0x58d050cb),
                        (char) (CharSeeds.value() ^ 0x58d0506f)))
                        .getMethod(StringDecoder.decodeA("",
                        (char) (CharSeeds.value() ^ 0x58d050ed),
                        (char) (CharSalts.value() ^ 0xe5c60b1)));
                Object stateResult;
                try {
                    stateResult = stateMethod.invoke(null, new Object[0]);
                } catch (InvocationTargetException invocationError) {
                    throw invocationError.getCause();
                }
                state = (Integer) stateResult;
                Method remainderMethod = Class.forName(StringDecoder.decodeA("",
                        (char) (CharSeeds.value() ^ 0x58d050be),
                        (char) (CharSeeds.value() ^ 0x58d05065)))
                        .getMethod(StringDecoder.decodeB("",
                        (char) (CharSalts.value() ^ 0xe5c609f),
                        (char) (CharKeys.value() ^ 0xb86ed7c6),
                        (char) (0xfcf45aaf ^ CharMasks.value())));
                Object remainderResult;
                try {
                    remainderResult = remainderMethod.invoke(null, new Object[0]);
                } catch (InvocationTargetException invocationError) {
                    throw invocationError.getCause();
                }
                remainder = (Integer) remainderResult;
            }
            // This creates a new Cipher on each call. Its transformation must match the one that
            // produced encryptedBytes, or decryption fails or yields different bytes.
            Cipher cipher = Cipher.getInstance(StringDecoder.decodeB("",
                    (char) (CharMasks.value() ^ 0xfcf45a5f),
                    (char) (CharSalts.value() ^ 0xe5c6034),
                    (char) (CharMasks.value() ^ 0xfcf45aaa)));
            // Decrypt mode with the same key and IV that were used to encrypt; a rejected key or
            // IV fails here.
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            // doFinal throws IllegalBlockSizeException or BadPaddingException when the input
            // length or its padding does not fit the transformation.
            return cipher.doFinal(encryptedBytes);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it, bypassing checked-exception declarations
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is. Callers
        // infer T as RuntimeException, which removes the need to declare checked types.
        throw (T) thrown;
    }
}
