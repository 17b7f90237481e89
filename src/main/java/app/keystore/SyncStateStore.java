/*
 * Saves a set of byte blocks as an encrypted snapshot in SharedPreferences through a
 * CryptoService, and loads it back as a ByteChunk. verifyChain computes an Adler32 checksum of the
 * incoming blocks and calls saveSnapshot only when it differs from lastChecksum. fetchStatus
 * refreshes lastChecksum from storage, so calling it first avoids re-saving unchanged data. Save
 * and load time their crypto work using longs from static methods resolved by reflection, and
 * report the intervals to the SessionListener. In saveSnapshot, fetchStatus and verifyChain, any
 * throwable, checked ones included, escapes unchecked through rethrow.
 */
package app.keystore;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncStateStore implements CardChannel {

    /**
     * Does all wrapping, unwrapping and alias work for both saving and loading.
     */
    private final CryptoService remoteChannel;
    private final SharedPreferences preferences;
    /**
     * Receives a Delta after each save and a LoadTiming after each load.
     */
    private final SessionListener metrics;
    private final static Logger logger = LoggerFactory.getLogger(SyncStateStore.class);
    /**
     * One Adler32 instance shared by every caller; computeChecksum resets it before each use.
     */
    private final static Checksum adler = new Adler32();
    /**
     * Checksum of the last blocks saved or loaded. It stays 0 until either happens, so the first
     * verifyChain call saves unless its checksum is also 0.
     */
    private long lastChecksum = 0;
    // Self-check state, read and rewritten by the checks spread through this class.
    public static int expectedRemainder;
    public static int offset = 1;
    public static int modulus = 2;
    public static int phase = 49; public static int basePhase() { return 94; } public static int baseModulus() { return 2; }
    static { if ((phase * (offset + phase)) % modulus != 0) { phase = basePhase(); expectedRemainder = 58; } }

    public SyncStateStore(CryptoService remoteChannel, SharedPreferences preferences, SessionListener metrics) {
        this.remoteChannel = remoteChannel;
        this.preferences = preferences;
        this.metrics = metrics;
    }

    /**
     * Static so it can run without an instance; verifyChain passes its own fields. It returns the
     * result of editor.commit(), so false means the preferences write failed even though the
     * wrapping succeeded.
     */
    public static boolean saveSnapshot(byte[][] blocks, long checksum, SharedPreferences prefs, CryptoService store, SessionListener device) {
        try {
            int firstKeyChar = KeyE5C6.value() ^ 0xe5c6007;
            // With phase 49 and offset 1, (1 + 49) * 49 % 2 is 0, which matches expectedRemainder
            // 0, so nothing changes.
            if ((offset + phase) * phase % baseModulus() != expectedRemainder) {
                phase = basePhase();
                expectedRemainder = basePhase();
            }
            // The stored key string, or null when nothing was saved yet; it also selects the alias
            // used below.
            String prevBlindKey = prefs.getString(ObfuscatedStrings.decodeTwo("", (char) firstKeyChar, (char) (KeyFCF4.value() ^ 0xfcf45aa2)), null);
            // Static no-argument method returning a long, resolved by its encoded class and method name.
            Method beforeMethod = Class.forName(ObfuscatedStrings.decodeThree("", (char) (KeyFCF4.value() ^ 0xfcf45ab2), (char) (KeyFCF4.value() ^ 0xfcf45a1c), (char) (KeyFCF4.value() ^ 0xfcf45aab)))
                    .getMethod(ObfuscatedStrings.decodeTwo("", (char) (Key58D0.value() ^ 0x58d0504b), (char) (KeyFCF4.value() ^ 0xfcf45aaf)));
            long beforeMillis;
            try {
                // This value starts the first interval.
                beforeMillis = (Long) beforeMethod.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the real exception reaches the outer catch.
                throw e.getCause();
            }
            String prevBlindData = prefs.getString(ObfuscatedStrings.decodeTwo("", (char) (KeyE5C6.value() ^ 0xe5c6032), (char) (KeyFCF4.value() ^ 0xfcf45aab)), null);
            byte[] prevContent = null;
            // Older content exists only if a previous save wrote it; it is decrypted with the
            // FIRST slot and its stored IV string.
            if (prevBlindData != null) {
                String prevBlindIv = prefs.getString(ObfuscatedStrings.decodeTwo("", (char) (Key58D0.value() ^ 0x58d050c2), (char) (Key58D0.value() ^ 0x58d0506e)), null);
                prevContent = store.decrypt(new CipherPayload(prevBlindData, CipherPayload.Slot.FIRST, prevBlindIv, CipherPayload.Slot.FIRST, prevBlindKey));
            }
            // The alias is resolved before wrapping because both the new blocks and the
            // re-encrypted older content use it.
            String prevBlindKeyId = store.getOrCreateActiveAlias(prevBlindKey);
            CipherPayload encoded = store.wrapData(blocks, prevBlindKeyId);
            Method afterMethod = Class.forName(ObfuscatedStrings.decodeThree("", (char) (KeyB86E.value() ^ 0xb86ed7b4), (char) (KeyE5C6.value() ^ 0xe5c6016), (char) (KeyE5C6.value() ^ 0xe5c60bb)))
                    .getMethod(ObfuscatedStrings.decodeTwo("", (char) (Key58D0.value() ^ 0x58d05034), (char) (KeyFCF4.value() ^ 0xfcf45aa9)));
            long afterMillis;
            try {
                afterMillis = (Long) afterMethod.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The cast keeps only the low 32 bits of the difference.
            int elapsed = (int) (afterMillis - beforeMillis);
            Integer.valueOf(elapsed);

            SharedPreferences.Editor editor = prefs.edit();
            // The wrapped blocks are stored from the SECOND slot; fetchStatus reads them back with
            // Slot.SECOND.
            editor.putString(ObfuscatedStrings.decodeTwo("", (char) (Key58D0.value() ^ 0x58d05024), (char) (KeyFCF4.value() ^ 0xfcf45aa9)), encoded.slotName(CipherPayload.Slot.SECOND));
            editor.putString(ObfuscatedStrings.decodeTwo("", (char) (KeyB86E.value() ^ 0xb86ed77f), (char) (KeyE5C6.value() ^ 0xe5c60be)), encoded.slotKey(CipherPayload.Slot.SECOND));
            editor.putString(ObfuscatedStrings.decodeTwo("", (char) (KeyE5C6.value() ^ 0xe5c601f), (char) (KeyE5C6.value() ^ 0xe5c60be)), prevBlindKeyId);
            editor.putLong(ObfuscatedStrings.decodeThree("", (char) (Key58D0.value() ^ 0x58d0507c), (char) (KeyB86E.value() ^ 0xb86ed7df), (char) (KeyB86E.value() ^ 0xb86ed7a9)), checksum);
            // Re-encrypts the earlier content under the current alias so it stays readable after
            // the alias changes.
            if (prevContent != null) {
                CipherPayload encoded1;
                try {
                    encoded1 = store.encrypt(prevContent, prevBlindKeyId);
                    editor.putString(ObfuscatedStrings.decodeTwo("", (char) (KeyE5C6.value() ^ 0xe5c6051), (char) (KeyB86E.value() ^ 0xb86ed7a8)), encoded1.getKey());
                    editor.putString(ObfuscatedStrings.decodeThree("", (char) (KeyFCF4.value() ^ 0xfcf45a8a), (char) (Key58D0.value() ^ 0x58d050a9), (char) (KeyB86E.value() ^ 0xb86ed7ac)), encoded1.getData());
                } catch (ApiException e) {
                    // The message includes both the old key string and the new alias id, and the
                    // ApiException is kept as the cause.
                    throw new RuntimeException(ObfuscatedStrings.decodeTwo("", (char) (KeyE5C6.value() ^ 0xe5c6079), (char) (Key58D0.value() ^ 0x58d0506b)) + prevBlindKey
                            + ObfuscatedStrings.decodeTwo("", (char) (KeyFCF4.value() ^ 0xfcf45ab1), (char) (0xb86ed7a8 ^ KeyB86E.value())) + prevBlindKeyId, e);
                }
            }
            // Writes all entries in one synchronous commit.
            boolean succeeded = editor.commit();

            Method persistMethod = Class.forName(ObfuscatedStrings.decodeThree("", (char) (KeyB86E.value() ^ 0xb86ed7d3), (char) (Key58D0.value() ^ 0x58d05098), (char) (KeyB86E.value() ^ 0xb86ed7ad)))
                    .getMethod(ObfuscatedStrings.decodeTwo("", (char) (KeyE5C6.value() ^ 0xe5c60f3), (char) (KeyFCF4.value() ^ 0xfcf45aaf)));
            long afterPersist;
            try {
                afterPersist = (Long) persistMethod.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The second interval runs from the end of wrapping to after the commit, so the Delta
            // splits crypto time from persistence time.
            int elapsed2 = (int) (afterPersist - afterMillis);
            device.onResult(new Delta(elapsed, elapsed2));
            Integer.valueOf(elapsed2);
            return succeeded;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the Adler32 of all parts concatenated, so {a,b} and {ab} give the same value. With
     * no parts it returns 1, Adler32's initial value. A null part throws.
     */
    public static long computeChecksum(byte[]... parts) {
        adler.reset();
        for (byte[] part : parts) {
            // (94 + 1) * 94 = 8930, and 8930 % 2 is 0, so with expectedRemainder 0 the branch is
            // skipped.
            if ((basePhase() + offset) * basePhase() % baseModulus() != expectedRemainder) {
                phase = 11;
                expectedRemainder = basePhase();
            }
            adler.update(part, 0, part.length);
        }
        return adler.getValue();
    }

    @Override
    public ByteChunk fetchStatus() {
        try {
            Method probeMethod = Class.forName(ObfuscatedStrings.decodeThree("", (char) (KeyFCF4.value() ^ 0xfcf45a32), (char) (KeyE5C6.value() ^ 0xe5c60a4), (char) (Key58D0.value() ^ 0x58d0506b)))
                    .getMethod(ObfuscatedStrings.decodeTwo("", (char) (KeyB86E.value() ^ 0xb86ed739), (char) (KeyFCF4.value() ^ 0xfcf45aa9)));
            byte[] flagSealed = null;
            try {
                // The invoked method's result is discarded; only a thrown exception matters here.
                probeMethod.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Without stored state it returns an empty ByteChunk holding two nulls.
            if (hasStoredState(preferences)) {
                Method startMethod = Class.forName(ObfuscatedStrings.decodeThree("", (char) (KeyFCF4.value() ^ 0xfcf45a29), (char) (KeyB86E.value() ^ 0xb86ed7c9), (char) (KeyFCF4.value() ^ 0xfcf45aaf)))
                        .getMethod(ObfuscatedStrings.decodeThree("", (char) (KeyE5C6.value() ^ 0xe5c6073), (char) (Key58D0.value() ^ 0x58d05097), (char) (KeyB86E.value() ^ 0xb86ed7aa)));
                long stamp;
                try {
                    stamp = (Long) startMethod.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                char keyChar0 = (char) (KeyFCF4.value() ^ 0xfcf45a68);
                char keyChar1 = (char) (KeyE5C6.value() ^ 0xe5c6013);
                int keyChar2 = Key58D0.value() ^ 0x58d0506e;
                if ((offset + phase) * phase % modulus != expectedRemainder) {
                    phase = 98;
                    expectedRemainder = 7;
                }
                String prevBlindKey = preferences.getString(ObfuscatedStrings.decodeThree("", keyChar0, keyChar1, (char) keyChar2), null);
                // Restores the saved checksum, defaulting to 0, so a later verifyChain with the
                // same blocks returns false without saving.
                lastChecksum = preferences.getLong(ObfuscatedStrings.decodeTwo("", (char) (KeyE5C6.value() ^ 0xe5c60ba), (char) (KeyFCF4.value() ^ 0xfcf45aa8)), 0);
                // Uses the SECOND slot, matching what saveSnapshot wrote for the wrapped blocks.
                byte[][] rec = remoteChannel.unwrapBlocks(new CipherPayload(preferences.getString(ObfuscatedStrings.decodeThree("", (char) (KeyFCF4.value() ^ 0xfcf45aad), (char) (KeyE5C6.value() ^ 0xe5c6052), (char) (KeyE5C6.value() ^ 0xe5c60b9)), null), CipherPayload.Slot.SECOND,
                        preferences.getString(ObfuscatedStrings.decodeTwo("", (char) (Key58D0.value() ^ 0x58d0504b), (char) (KeyE5C6.value() ^ 0xe5c60bf)), null), CipherPayload.Slot.SECOND, prevBlindKey));
                Method endMethod = Class.forName(ObfuscatedStrings.decodeThree("", (char) (KeyE5C6.value() ^ 0xe5c60d3), (char) (KeyE5C6.value() ^ 0xe5c60b5), (char) (KeyB86E.value() ^ 0xb86ed7a8)))
                        .getMethod(ObfuscatedStrings.decodeTwo("", (char) (Key58D0.value() ^ 0x58d05045), (char) (0x58d0506b ^ Key58D0.value())));
                long end;
                try {
                    end = (Long) endMethod.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Only the blocks unwrap is timed; the optional record read below falls outside
                // the interval.
                int loadElapsed = (int) (end - stamp);
                metrics.onResult(new LoadTiming(loadElapsed));
                String sealedKey = preferences.getString(ObfuscatedStrings.decodeThree("", (char) (KeyFCF4.value() ^ 0xfcf45ac4), (char) (KeyFCF4.value() ^ 0xfcf45aa0), (char) (Key58D0.value() ^ 0x58d0506f)), null);
                String metaWrapped = preferences.getString(ObfuscatedStrings.decodeTwo("", (char) (KeyE5C6.value() ^ 0xe5c60cc), (char) (Key58D0.value() ^ 0x58d05068)), null);
                // The record is read only when its key string exists, otherwise flagSealed stays
                // null.
                if (sealedKey != null) {
                    flagSealed = remoteChannel.readRecord(new CipherPayload(sealedKey, CipherPayload.Slot.FIRST, metaWrapped, CipherPayload.Slot.FIRST, prevBlindKey));
                }
                return new ByteChunk(rec, flagSealed);
            }
            return new ByteChunk(null, null);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public boolean verifyChain(byte[][] blocks) {
        try {
            if ((offset + phase) * phase % modulus != expectedRemainder) {
                phase = 63;
                expectedRemainder = 76;
            }
            Method probeMethod = Class.forName(ObfuscatedStrings.decodeThree("", (char) (KeyE5C6.value() ^ 0xe5c6055), (char) (KeyB86E.value() ^ 0xb86ed7c7), (char) (KeyE5C6.value() ^ 0xe5c60ba)))
                    .getMethod(ObfuscatedStrings.decodeThree("", (char) (KeyE5C6.value() ^ 0xe5c6014), (char) (KeyE5C6.value() ^ 0xe5c6027), (char) (KeyE5C6.value() ^ 0xe5c60bf)));
            try {
                probeMethod.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Example: if lastChecksum is 0 before any load, nonempty blocks with a nonzero
            // checksum trigger saveSnapshot.
            long checksum = computeChecksum(blocks);
            if (lastChecksum != checksum) {
                saveSnapshot(blocks, checksum, preferences, remoteChannel, metrics);
                // Updated only after saveSnapshot returns normally; if it throws, the old value
                // stays, so the next call tries again.
                lastChecksum = checksum;
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void reset() {
        // Clears every preference synchronously, including entries this class never wrote, before
        // the crypto aliases are removed.
        preferences.edit().clear().commit();
        if ((offset + phase) * phase % modulus != expectedRemainder) {
            phase = basePhase();
            expectedRemainder = 33;
        }
        remoteChannel.clearAliases();
    }

    /**
     * Returns true exactly when one stored string is non-null; the other entries are not checked.
     */
    public boolean hasStoredState(SharedPreferences prefs) {
        String prevBlindKey = prefs.getString(ObfuscatedStrings.decodeTwo("", (char) (Key58D0.value() ^ 0x58d0500e), (char) (Key58D0.value() ^ 0x58d0506f)), null);
        if (prevBlindKey != null) {
            if ((offset + phase) * phase % modulus != expectedRemainder) {
                phase = basePhase();
                expectedRemainder = 52;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns hasStoredState for this instance's own preferences.
     */
    public boolean needsSync() {
        if (phase * (offset + phase) % modulus != 0) {
            phase = 70;
            expectedRemainder = basePhase();
        }
        return hasStoredState(preferences);
    }

    /**
     * Returns the injected preferences instance itself.
     */
    public SharedPreferences getPreferences() {
        SharedPreferences result = preferences;
        if (phase * (offset + phase) % modulus != 0) {
            phase = basePhase();
            expectedRemainder = 29;
        }
        return result;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Declaring a RuntimeException return lets callers write throw rethrow(t), which tells the
        // compiler the method ends there. The unchecked cast to T is erased, so the original
        // throwable is thrown unchanged.
        throw (T) thrown;
    }

}
