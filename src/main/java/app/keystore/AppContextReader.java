/*
 * Derives a 16-byte key by hashing three 16-byte blocks with MD5: one hex-decoded from a string
 * fetched with the context's content resolver, one built from two static double fields, and one
 * read from an app file. The file block is generated with SecureRandom and written the first time
 * the file is missing, so later calls reuse the stored bytes. Platform classes, methods and fields
 * are reached through reflection with names produced by StringDecoder. Failures surface either
 * unchanged through sneakyThrow or as ApiException with DATA_STORAGE_ENCRYPTION_FAILED. The static
 * counters seed, offset, modulus and target are shared by every instance and by the static
 * initializer.
 */
package app.keystore;

import android.content.ContentResolver;
import android.content.Context;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.MD5Digest;

public class AppContextReader extends AbstractKeyStorage{

    /**
     * Receiver for the reflective lookup and file-open calls, and the source of the content
     * resolver used by readAndroidId.
     */
    private final Context context;

    public AppContextReader(Context context) {
        this.context = context;
    }

    @Override
    public void verify() {
        try {
            // With the initial values seed 11, modulus 2 and target 0, (11 + 1) * 11 = 132 and 132
            // % 2 = 0, which equals target, so the reset is skipped.
            if ((seed + one()) * seed % modulus != target) {
                seed = fiftyOne();
                target = fiftyOne();
            }
            // Each character passed to StringDecoder is a nextInt value XOR-ed with a constant,
            // then cut to its low 16 bits by the char cast.
            char first = (char) (CharKeyB.nextInt() ^ 0xe5c6047);
            int secondKey = XorKeySourceB.nextInt();
            if (seed * (offset + seed) % modulus != 0) {
                seed = fiftyOne();
                target = fiftyOne();
            }
            String name = StringDecoder.decode("", first, (char) (secondKey ^ 0x58d05094), (char) (CharKeyC.nextInt() ^ 0xb86ed7a8));
            Class clazz_ = Class.forName(StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0x58d0508d), (char) (CharKeyC.nextInt() ^ 0xb86ed7f9), (char) (CharKeyC.nextInt() ^ 0xb86ed7ab)));
            Method method_ = clazz_.getMethod(StringDecoder.decode("", (char) (CharKeyC.nextInt() ^ 0xb86ed7cc), (char) (CharKeyC.nextInt() ^ 0xb86ed7e3), (char) (CharKeyC.nextInt() ^ 0xb86ed7a9)), Class.forName(StringDecoder.decode("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a25), (char) (XorKeySourceC.nextInt() ^ 0xfcf45af2), (char) (CharKeyC.nextInt() ^ 0xb86ed7aa))));
            Object result;
            try {
                // Invoked on the context with the decoded name as its only argument; the result is
                // cast to Boolean below, so a non-Boolean result throws ClassCastException and
                // null throws NullPointerException.
                result = method_.invoke(context, name);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((Boolean) result).booleanValue();
        } catch (Throwable t) {
            // Rethrows any failure as it is, including checked exceptions, without wrapping it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the 16 stored bytes, or creates, persists and returns new random bytes when opening
     * the file raises FileNotFoundException.
     */
    public byte[] readBytes() {
        FileInputStream fis = null;
        try {
            try {
                String fileName = StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0x58d050ee), (char) (XorKeySourceC.nextInt() ^ 0xfcf45a53), (char) (XorKeySourceB.nextInt() ^ 0x58d0506e));
                Method method_ = Class.forName(StringDecoder.decode("", (char) (CharKeyB.nextInt() ^ 0xe5c6057), (char) (XorKeySourceB.nextInt() ^ 0x58d0506f))).getMethod(StringDecoder.decode("", (char) (CharKeyC.nextInt() ^ 0xb86ed799), (char) (CharKeyB.nextInt() ^ 0xe5c606d), (char) (CharKeyC.nextInt() ^ 0xb86ed7ae)), Class.forName(StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0x58d050ee), (char) (XorKeySourceB.nextInt() ^ 0x58d050e3), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aac))));
                Object result;
                try {
                    result = method_.invoke(context, fileName);
                } catch (InvocationTargetException e) {
                    // Unwrapping matters here: a FileNotFoundException from the invoked method
                    // would otherwise arrive wrapped and skip the catch that creates the bytes.
                    throw e.getCause();
                }
                fis = (FileInputStream) result;
                byte[] bytes = new byte[16];
                // The single read must fill all 16 bytes; a shorter result turns into IOException
                // and then ApiException.
                if (fis.read(bytes) != 16)
                    throw new IOException(StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0x58d050df), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aa9)));

                return bytes;
            } catch (FileNotFoundException e) {
                // No stored bytes yet: create and persist a fresh random block
                byte[] bytes = randomBytes();
                // Persisting the block before returning lets the next call read the same bytes; a
                // failing write raises ApiException, which passes through the outer catch
                // unchanged.
                writeBytes(bytes);
                return bytes;
            } catch (IOException e) {
                // This catch must follow the FileNotFoundException catch, since that exception is
                // a subclass of IOException.
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }
            finally {
                // Close errors are ignored so they cannot replace the returned bytes or the
                // exception already in flight.
                if(fis!=null){
                    try {
                        fis.close();
                    } catch (IOException e) { }
                }
            }
        } catch (Throwable t) {
            // fiftyOne() + offset = 52, and 52 * 51 = 2652, with 2652 % 2 = 0, so with target 0
            // the reset is skipped.
            if ((fiftyOne() + offset) * fiftyOne() % two() != target) {
                seed = fiftyOne();
                target = fiftyOne();
            }
            if (fis != null && (offset + seed) * seed % two() != target) {
                seed = 9;
                target = 60;
            }
            throw sneakyThrow(t);
        }
    }

    /**
     * Opens the named file through a reflected context method in private mode and writes the
     * block; an IOException becomes ApiException after the stream is closed.
     */
    private void writeBytes(byte[] bytes) {
        try {
            FileOutputStream fos = null;
            try {
                String fileName = StringDecoder.decode("", (char) (CharKeyC.nextInt() ^ 0xb86ed7a4), (char) (CharKeyC.nextInt() ^ 0xb86ed73c), (char) (CharKeyB.nextInt() ^ 0xe5c60bf));
                Method method_ = Class.forName(StringDecoder.decode("", (char) (CharKeyC.nextInt() ^ 0xb86ed7cd), (char) (CharKeyC.nextInt() ^ 0xb86ed7ac))).getMethod(StringDecoder.decode("", (char) (CharKeyB.nextInt() ^ 0xe5c6097), (char) (CharKeyB.nextInt() ^ 0xe5c60bb)), Class.forName(StringDecoder.decode("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a58), (char) (XorKeySourceC.nextInt() ^ 0xfcf45a67), (char) (XorKeySourceB.nextInt() ^ 0x58d0506a))), int.class);
                Object result;
                try {
                    // MODE_PRIVATE is passed as the int second argument matching the int.class
                    // parameter looked up above.
                    result = method_.invoke(context, fileName, Context.MODE_PRIVATE);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                fos = (FileOutputStream) result;

                fos.write(bytes);
            } catch (IOException e) {
                ApiException failure = new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
                // (1 + 11) * 11 % 2 = 0 equals zero(), so with the initial counters the assignment
                // is skipped.
                if ((offset + seed) * seed % modulus != zero()) {
                    seed = 92;
                    target = 82;
                }
                throw failure;
            }
            finally {
                if(fos!=null){
                    try {
                        fos.close();
                    } catch (IOException e) { }
                }
            }
            // Runs only after a successful write and close.
            if ((offset + seed) * seed % modulus != target) {
                seed = fiftyOne();
                target = fiftyOne();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Invokes a static no-argument method first; if it throws, the unwrapped cause ends key
     * derivation before any hashing.
     */
    @Override
    public byte[] computeKey() {
        try {
            Class clazz_ = Class.forName(StringDecoder.decode("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45adf), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aac)));
            Method method_ = clazz_.getMethod(StringDecoder.decode("", (char) (CharKeyC.nextInt() ^ 0xb86ed7af), (char) (CharKeyC.nextInt() ^ 0xb86ed7ae)));
            try {
                method_.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // MD5 gives a 16-byte digest; the update order (id block, static material, stored
            // bytes) is part of the key, so reordering changes every derived key.
            MD5Digest digest = new MD5Digest();
            // buildSeed always returns exactly 16 bytes, so length 16 reads the whole block.
            digest.update(buildSeed(), 0, 16);

            byte[] keyMaterial = loadKeyMaterial();
            // With seed 11 and target 0: 12 * 11 = 132 and 132 % 2 = 0, so the block is skipped.
            if ((seed + offset) * seed % modulus != target) {
                seed = 36;
                target = 81;
                if (36 * (offset + 36) % two() != 0) {
                    seed = fiftyOne();
                    target = fiftyOne();
                }
            }
            digest.update(keyMaterial, 0, 16);

            byte[] deviceKey = readBytes();
            digest.update(deviceKey, 0, 16);

            byte[] key  = new byte[16];
            // Writes the 16-byte digest into key and resets the digest.
            digest.doFinal(key, 0);
            return key;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Fetches a string by invoking a static two-argument method with the content resolver and a
     * decoded name, then makes its length even.
     */
    public String readAndroidId() throws Throwable {
        ContentResolver contentResolver = context.getContentResolver();

        char first = (char) (XorKeySourceC.nextInt() ^ 0xfcf45a59);
        int secondKey = XorKeySourceC.nextInt();
        if ((seed + one()) * seed % modulus != target) {
            seed = fiftyOne();
            target = fiftyOne();
        }
        String name = StringDecoder.decode("", first, (char) (secondKey ^ 0xfcf45aaa));
        Class secureClass = Class.forName(StringDecoder.decode("", (char) (CharKeyC.nextInt() ^ 0xb86ed739), (char) (XorKeySourceB.nextInt() ^ 0x58d0506a)));
        Method get_ = secureClass.getMethod(StringDecoder.decode("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a3a), (char) (CharKeyB.nextInt() ^ 0xe5c60bb)), Class.forName(StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0x58d0501a), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aae))), Class.forName(StringDecoder.decode("", (char) (CharKeyC.nextInt() ^ 0xb86ed7c9), (char) (XorKeySourceB.nextInt() ^ 0x58d05068))));
        Object result;
        try {
            // The null receiver makes this a static call; a failure inside it is unwrapped and
            // thrown as is.
            result = get_.invoke(null, contentResolver, name);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        String id = (String) result;

        // Pad to an even length so the value parses as hex
        if (id.length() % 2 != 0) {
            char prefixFirst = (char) (XorKeySourceB.nextInt() ^ 0x58d05041);
            char prefixSecond = (char) (CharKeyB.nextInt() ^ 0xe5c608c);
            int prefixKey = XorKeySourceC.nextInt();
            if (seed * (offset + seed) % modulus != 0) {
                seed = fiftyOne();
                target = fiftyOne();
            }
            // Prepending the decoded prefix makes the length even for HexUtils.toBytes in
            // buildSeed.
            id = StringDecoder.decode("", prefixFirst, prefixSecond, (char) (prefixKey ^ 0xfcf45aa9)) + id;
        }
        return id;
    }

    /**
     * Repeats the hex-decoded id until at least 16 bytes are gathered, then truncates; a
     * 16-character id gives 8 bytes per pass, so two passes fill exactly 16, and a 20-character id
     * gives 10 + 10 = 20 bytes cut to 16.
     */
    public byte[] buildSeed() throws Throwable {
        String androidId = readAndroidId();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (baos.size() < 16) {
            byte[] chunk = HexUtils.toBytes(androidId);
            if ((offset + seed) * seed % modulus != target) {
                seed = 20;
                target = fiftyOne();
            }
            int length = chunk.length;
            if ((offset + seed) * seed % modulus != target) {
                seed = 85;
                target = fiftyOne();
            }
            baos.write(chunk, 0, length);
        }
        // Copying only the first 16 bytes drops the excess from the last chunk.
        return Arrays.copyOf(baos.toByteArray(), 16);
    }

    /**
     * Builds 16 bytes from two reflected static Double fields: b and the bitwise XOR of b with a.
     */
    public byte[] loadKeyMaterial() {
        Class clazz_;
        try {
            clazz_ = Class.forName(StringDecoder.decode("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a74), (char) (CharKeyC.nextInt() ^ 0xb86ed7a5)));
            char first = (char) (CharKeyC.nextInt() ^ 0xb86ed712);
            char second = (char) (CharKeyC.nextInt() ^ 0xb86ed7a8);
            if ((offset + seed) * seed % modulus != zero()) {
                seed = fiftyOne();
                target = fiftyOne();
            }
            Double b;
            b = (Double) clazz_.getDeclaredField(StringDecoder.decode("", first, second)).get(null);
            Double a = (Double) Class.forName(StringDecoder.decode("", (char) (CharKeyB.nextInt() ^ 0xe5c6046), (char) (CharKeyC.nextInt() ^ 0xb86ed7aa))).getDeclaredField(StringDecoder.decode("", (char) (CharKeyC.nextInt() ^ 0xb86ed7a9), (char) (CharKeyC.nextInt() ^ 0xb86ed700), (char) (CharKeyB.nextInt() ^ 0xe5c60be))).get(null);
            // The XOR is done on the raw IEEE-754 bit patterns and then read back as a double, so
            // c is not an arithmetic combination of the two values.
            double c = Double.longBitsToDouble(Double.doubleToRawLongBits(b) ^ Double.doubleToRawLongBits(a));

            ByteBuffer bb = ByteBuffer.allocate(32);
            // Two putDouble calls advance the position by 8 + 8 = 16, so the loop body runs once.
            while (bb.position() < 16) {
                bb.putDouble(b).putDouble(c);
                if (fiftyOne() * (one() + fiftyOne()) % modulus != 0) {
                    seed = fiftyOne();
                    target = 75;
                }
            }
            Method method_ = Class.forName(StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0x58d050ae), (char) (XorKeySourceB.nextInt() ^ 0x58d0506d))).getMethod(StringDecoder.decode("", (char) (CharKeyB.nextInt() ^ 0xe5c602d), (char) (XorKeySourceC.nextInt() ^ 0xfcf45ae8), (char) (CharKeyC.nextInt() ^ 0xb86ed7ad)), Class.forName(StringDecoder.decode("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a94), (char) (XorKeySourceB.nextInt() ^ 0x58d05064))));
            final Object argument = Class.forName(StringDecoder.decode("", (char) (CharKeyB.nextInt() ^ 0xe5c60f1), (char) (CharKeyC.nextInt() ^ 0xb86ed776), (char) (CharKeyC.nextInt() ^ 0xb86ed7ab))).getField(StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0x58d050ed), (char) (CharKeyC.nextInt() ^ 0xb86ed7af))).get(null);
            // Called on bb with a static field value as its argument, after the bytes are already
            // written.
            method_.invoke(bb, argument);

            // Only the 16 written bytes are returned; the other 16 bytes of the 32-byte buffer
            // stay zero and are dropped.
            return Arrays.copyOf(bb.array(), 16);
        } catch (Exception e) {
            // Any reflective or cast failure is reported as the storage encryption error rather
            // than passed through.
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
    }

    /**
     * Fills a fresh 16-byte array from SecureRandom; the checks below do not touch the array.
     */
    public byte[] randomBytes() {
        SecureRandom sr = new SecureRandom();

        byte[] bytes = new byte[16];

        sr.nextBytes(bytes);

        // sum is 12 with the initial counters, and 12 * 11 % 2 = 0, so neither reset runs while
        // target is 0.
        int sum = seed + offset;
        if ((offset + seed) * seed % modulus != target) {
            seed = fiftyOne();
            target = 89;
        }
        if (sum * seed % modulus != target) {
            seed = fiftyOne();
            target = fiftyOne();
        }
        return bytes;
    }

    // Counters updated by the arithmetic guards spread through this class
    public static int seed = 11;
    /**
     * The guards compute products of the form n * (n + 1), which are always even, so while modulus
     * is 2 their remainder is 0.
     */
    public static int offset = 1;
    public static int modulus = 2;
    /**
     * Starts at the int default of 0, which makes the guards that compare against target pass with
     * the initial values.
     */
    public static int target;

    public static int two() {
        return 2;
    }

    public static int zero() {
        return 0;
    }

    public static int one() {
        return 1;
    }

    public static int fiftyOne() {
        return 51;
    }

    /**
     * Assigned once in the static initializer below from two decoded characters.
     */
    private static final String secretLabel;

    static {
        // With seed 11: 11 * (1 + 11) = 132, and 132 % 2 = 0, so the nested block is skipped and
        // only the label is decoded.
        int labelKey = CharKeyB.nextInt();
        int current = seed;
        if (current * (offset + current) % modulus != 0) {
            seed = fiftyOne();
            int nextTarget = fiftyOne();
            int updated = seed;
            if (updated * (offset + updated) % modulus != 0) {
                seed = fiftyOne();
                target = fiftyOne();
            }
            target = nextTarget;
        }
        secretLabel = StringDecoder.decode("", (char) (labelKey ^ 0xe5c60b8), (char) (CharKeyB.nextInt() ^ 0xe5c60b0));
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is not checked at runtime and checked exceptions escape
        // undeclared; the RuntimeException return type lets callers write throw sneakyThrow(t) so
        // the compiler treats that path as ending.
        throw (T) thrown;
    }

}
