/*
 * Keeps device and key state for the DeviceInfo interface in two Android SharedPreferences stores:
 * a plain private file, and an EncryptedSharedPreferences file whose master key sits under a fixed
 * alias. When the encrypted file cannot be opened, the plain file stands in for it. Construction
 * records a reflective baseline timestamp, moves values out of two legacy preference files while
 * the static initialized flag is false, and sets the class-level HCE readiness flag when NFC is
 * supported. After that, reads and writes go straight to the store that holds each value, and
 * every write is committed synchronously. The other methods report device facts from Build,
 * TelephonyManager, NfcManager, PackageManager and the SDK helper classes, with file names and
 * keys produced by StringDecoder calls.
 */
package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceStore implements DeviceInfo {

    /**
     * These public constants are built by StringDecoder once, when the class initialises, so each
     * one is a fixed string for the life of the process.
     */
    public static final String constant01 = StringDecoder.decodeString("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a1b), (char) (CharKeyB.nextInt() ^ 0xe5c60bb));
    public static final String constant02 = StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed74d), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aa8));
    public static final String constant13 = StringDecoder.decodeChars("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45aca), (char) (CharKeyB.nextInt() ^ 0xe5c600e), (char) (XorKeySourceB.nextInt() ^ 0x58d05069));
    public static final String constant12 = StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed723), (char) (XorKeySourceB.nextInt() ^ 0x58d05064));
    public static final String constant08 = StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed78f), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aab));
    public static final String constant10 = StringDecoder.decodeChars("", (char) (CharKeyB.nextInt() ^ 0xe5c6063), (char) (CharKeyB.nextInt() ^ 0xe5c6027), (char) (XorKeySourceB.nextInt() ^ 0x58d0506c));
    public static final String constant17 = StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed764), (char) (CharKeyB.nextInt() ^ 0xe5c60bd), (char) (0xfcf45aab ^ XorKeySourceC.nextInt()));
    public static final String constant03 = StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed731), (char) (CharKeyB.nextInt() ^ 0xe5c6087), (char) (CharKeyC.nextInt() ^ 0xb86ed7a8));
    public static final String constant14 = StringDecoder.decodeChars("", (char) (CharKeyB.nextInt() ^ 0xe5c60d6), (char) (CharKeyC.nextInt() ^ 0xb86ed7f0), (char) (CharKeyC.nextInt() ^ 0xb86ed7a9));
    public static final String constant07 = StringDecoder.decodeChars("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45af5), (char) (XorKeySourceB.nextInt() ^ 0x58d050e7), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aa8));
    public static final String constant09 = StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed7b3), (char) (CharKeyB.nextInt() ^ 0xe5c6048), (char) (CharKeyB.nextInt() ^ 0xe5c60bd));
    public static final String constant16 = StringDecoder.decodeChars("", (char) (XorKeySourceB.nextInt() ^ 0x58d05057), (char) (XorKeySourceC.nextInt() ^ 0xfcf45a48), (char) (XorKeySourceB.nextInt() ^ 0x58d0506a));
    public static final String constant18 = StringDecoder.decodeChars("", (char) (CharKeyB.nextInt() ^ 0xe5c60e9), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aa8), (char) (XorKeySourceB.nextInt() ^ 0x58d0506e));
    private static final String constant15 = StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed73e), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aad));

    private static final Logger logger = LoggerFactory.getLogger(PreferenceStore.class);
    /**
     * Static, so it is shared by every instance; the constructor runs the legacy migration only
     * while it is false.
     */
    private static boolean initialized = false;
    private final Context context;
    /**
     * Holds the baseline timestamp from the constructor; getClockOffset subtracts it from a fresh
     * reading.
     */
    private long storedOffset;
    /**
     * The encrypted store, or the plain fallback, opened lazily by getEncryptedPrefs and then
     * reused by this instance.
     */
    private SharedPreferences cachedPrefs;

    public PreferenceStore(Context context) {
        // The whole body sits in one try so that any Throwable, including the unwrapped cause of a
        // reflective call, passes out through rethrow without a checked-exception declaration.
        try {
            // baseline timestamp obtained reflectively; getClockOffset() measures from it
            Class<?> timeClass = Class.forName(StringDecoder.decodeChars("", (char) (XorKeySourceB.nextInt() ^ 0x58d05028), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aed), (char) (CharKeyB.nextInt() ^ 0xe5c60b8)));
            Method getTimestamp = timeClass.getMethod(StringDecoder.decodeChars("", (char) (XorKeySourceB.nextInt() ^ 0x58d0504f), (char) (CharKeyB.nextInt() ^ 0xe5c6079), (char) (XorKeySourceB.nextInt() ^ 0x58d0506d)));
            Object timestamp;
            try {
                // The target method is static, so the receiver is null; wrapping exceptions are
                // peeled off so callers see the real failure.
                timestamp = getTimestamp.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            storedOffset = (Long) timestamp;
            // context is assigned before migrateLegacyPrefs and ensureHceRegistered run, because
            // both read it.
            this.context = context;
            if (!initialized) {
                migrateLegacyPrefs();
            }
            // Runs on every construction, but ensureHceRegistered skips its check once the shared
            // ready flag is set.
            ensureHceRegistered();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * A static entry point that opens a named private preference file without needing an instance.
     */
    public static SharedPreferences openPreferences(final Context context) {
        return context.getSharedPreferences(StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed7ee), (char) (CharKeyB.nextInt() ^ 0xe5c602a), (char) (CharKeyB.nextInt() ^ 0xe5c60b8)), Context.MODE_PRIVATE);
    }

    public static void deleteStoreFile(final Context context, final String filename, final Logger logger) {
        // The target directory is a sibling of the app's files directory: the parent of
        // getFilesDir plus a decoded folder name.
        final String dir = context.getFilesDir().getParent() + File.separator +
                StringDecoder.decodeChars("", (char) (CharKeyB.nextInt() ^ 0xe5c6073), (char) (CharKeyB.nextInt() ^ 0xe5c6042), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aac));
        final File file = new File(dir, filename +
                StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed7c6), (char) (XorKeySourceB.nextInt() ^ 0x58d05060), (char) (CharKeyB.nextInt() ^ 0xe5c60bd)));
        // A missing file is left alone, and a failed delete does not throw, so callers carry on
        // either way.
        if (file.exists() && (!file.delete())) {
            file.getAbsolutePath();
        }
    }

    /**
     * MasterKey.Builder creates or loads an AES256_GCM key in the Android Keystore under keyAlias.
     * Preference keys use deterministic AES256_SIV, so the same key name always encrypts the same
     * way and lookups work; values use AES256_GCM. A keystore or file problem surfaces as
     * GeneralSecurityException or IOException.
     */
    public static SharedPreferences createEncryptedPrefs(final Context context,
                                                         final String keyAlias,
                                                         final String prefsName) throws GeneralSecurityException, IOException {
        return EncryptedSharedPreferences.create(
                context,
                prefsName,
                new MasterKey.Builder(context, keyAlias)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Builds the stored name for a caller-supplied long by appending two decoded suffixes to base,
     * so putStoredLong and getStoredLongForKey derive the same name from the same argument.
     */
    private String buildPrefKey(final String base) {
        return base + StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed798), (char) (XorKeySourceB.nextInt() ^ 0x58d0506c))
                + StringDecoder.decodeChars("", (char) (XorKeySourceB.nextInt() ^ 0x58d050f4), (char) (CharKeyB.nextInt() ^ 0xe5c6040), (char) (XorKeySourceB.nextInt() ^ 0x58d05068));
    }

    // -----------------------------------------------------------------------
    // DeviceInfo implementation
    // -----------------------------------------------------------------------

    @Override
    public String generateDeviceId() {
        // A fresh random UUID on every call, so calling this again replaces any id stored earlier.
        final String id = UUID.randomUUID().toString();
        // Written to the encrypted store, or to its plain fallback if getEncryptedPrefs had to
        // fall back.
        getEncryptedPrefs().edit()
                .putString(StringDecoder.decodeString("", (char) (XorKeySourceB.nextInt() ^ 0x58d05021), (char) (CharKeyB.nextInt() ^ 0xe5c60b8)), id)
                .commit();
        return id;
    }

    @Override
    public String getStoredDeviceId() {
        final SharedPreferences prefs = getEncryptedPrefs();
        // Returns null until an id has been written under this key.
        return prefs.getString(StringDecoder.decodeString("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45af4), (char) (XorKeySourceB.nextInt() ^ 0x58d0506b)), null);
    }

    @Override
    public String getOsVersionInfo() {
        // A decoded prefix followed by the OS release string from Build.VERSION.RELEASE.
        return new StringBuilder(StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed785), (char) (CharKeyB.nextInt() ^ 0xe5c60be)))
                .append(Build.VERSION.RELEASE)
                .toString();
    }

    @Override
    public boolean isBleSupported() {
        return BleSupportHelper.supportsBle(context);
    }

    @Override
    public long getStoredTimestamp() {
        // -1 signals that no timestamp has been stored.
        return getPlainPrefs().getLong(StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed72a), (char) (CharKeyC.nextInt() ^ 0xb86ed7a8)), -1L);
    }

    @Override
    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public void setStoredFlag(final boolean flag) {
        // commit writes synchronously, so a getStoredFlag call that follows sees the new value.
        getPlainPrefs().edit()
                .putBoolean(StringDecoder.decodeString("", (char) (CharKeyB.nextInt() ^ 0xe5c601b), (char) (XorKeySourceB.nextInt() ^ 0x58d05064)), flag)
                .commit();
    }

    @Override
    public String getAppVersionName() {
        // The PackageManager is fetched reflectively from context and then used directly.
        try {
            Class<?> ctxClass = Class.forName(StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed797), (char) (CharKeyC.nextInt() ^ 0xb86ed7aa)));
            Method getPackageManager = ctxClass.getMethod(StringDecoder.decodeChars("", (char) (CharKeyB.nextInt() ^ 0xe5c6074), (char) (CharKeyB.nextInt() ^ 0xe5c606b), (char) (XorKeySourceB.nextInt() ^ 0x58d0506e)));
            PackageManager pm;
            try {
                pm = (PackageManager) getPackageManager.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Flags of 0 request the basic PackageInfo, which is enough to read versionName.
            return pm.getPackageInfo(StringDecoder.decodeChars("", (char) (XorKeySourceB.nextInt() ^ 0x58d0508f), (char) (XorKeySourceB.nextInt() ^ 0x58d05047), (char) (CharKeyC.nextInt() ^ 0xb86ed7ad)), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed70f), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aaf));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public long getClockOffset() {
        try {
            Class<?> timeClass = Class.forName(StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed75a), (char) (XorKeySourceC.nextInt() ^ 0xfcf45a43), (char) (CharKeyC.nextInt() ^ 0xb86ed7ac)));
            Method getTimestamp = timeClass.getMethod(StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed78a), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aad)));
            long timestamp;
            try {
                timestamp = (long) getTimestamp.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Elapsed time measured from the constructor's baseline. For example, a baseline of
            // 1000 and a current reading of 1500 return 500. Both readings come from reflective
            // lookups and are subtracted as they are.
            return timestamp - storedOffset;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void putStoredString(final String value) {
        getPlainPrefs().edit()
                .putString(StringDecoder.decodeString("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a37), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aa8)), value)
                .commit();
    }

    @Override
    public boolean getStoredFlag() {
        // false when the flag has never been written.
        return getPlainPrefs().getBoolean(StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed7eb), (char) (CharKeyB.nextInt() ^ 0xe5c6005), (char) (CharKeyB.nextInt() ^ 0xe5c60bd)), false);
    }

    /**
     * Listeners attach only to the plain store, so they do not hear changes to the encrypted
     * store. SharedPreferences keeps listeners by weak reference, so the caller must hold a strong
     * reference to its listener.
     */
    public void registerPrefsListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPlainPrefs().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void setStoredSecret(final String secret) {
        (secret == null
                ? getEncryptedPrefs().edit()
                .remove(StringDecoder.decodeString("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45ad8), (char) (XorKeySourceB.nextInt() ^ 0x58d05068)))
                : getEncryptedPrefs().edit()
                .putString(StringDecoder.decodeChars("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a51), (char) (XorKeySourceB.nextInt() ^ 0x58d05089), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aab)),
                        secret))
                .commit();
    }

    @Override
    public String getSimOperatorName() {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decodeChars("", (char) (CharKeyB.nextInt() ^ 0xe5c60bf), (char) (XorKeySourceB.nextInt() ^ 0x58d050e3), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aac)));
        // With no TelephonyManager, or an empty operator name (for example, no SIM), a decoded
        // fallback string is returned instead.
        if ((tm == null) || tm.getSimOperatorName().isEmpty()) {
            return StringDecoder.decodeChars("", (char) (CharKeyB.nextInt() ^ 0xe5c6044), (char) (CharKeyB.nextInt() ^ 0xe5c6086), (char) (CharKeyC.nextInt() ^ 0xb86ed7ac));
        }
        return tm.getSimOperatorName();
    }

    @Override
    public void putStoredLong(final String key, final long value) {
        // The key goes through buildPrefKey, so read it back with getStoredLongForKey using the
        // same argument, not with the raw key.
        getPlainPrefs().edit()
                .putLong(buildPrefKey(key), value)
                .commit();
    }

    @Override
    public boolean isNfcEnabled() {
        // Each missing piece leaves the result false: no NfcManager, or no default adapter on
        // devices without NFC hardware.
        final NfcManager nfcManager = (NfcManager) context.getSystemService(StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed7ed), (char) (XorKeySourceC.nextInt() ^ 0xfcf45a0d), (char) (XorKeySourceB.nextInt() ^ 0x58d0506f)));
        boolean nfcEnabled = false;
        if (nfcManager != null) {
            final NfcAdapter adapter = nfcManager.getDefaultAdapter();
            if (adapter != null) {
                nfcEnabled = adapter.isEnabled();
            }
        }
        return nfcEnabled;
    }

    @Override
    public boolean isHceAvailable() {
        // Reports the class-level flag that ensureHceRegistered sets; it stays false on devices
        // where NFC support was not detected.
        return ReadyFlag.ready;
    }

    @Override
    public boolean isHceServiceEnabled() {
        // Checks whether the SDK's HceService component is enabled in this app's manifest state.
        return AndroidComponentUtil.isComponentEnabled(context, HceService.class);
    }

    @Override
    public boolean hasHardwareFeature() {
        try {
            Class<?> ctxClass = Class.forName(StringDecoder.decodeString("", (char) (XorKeySourceB.nextInt() ^ 0x58d050f3), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aad)));
            Method getPackageManager = ctxClass.getMethod(StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed796), (char) (XorKeySourceB.nextInt() ^ 0x58d05069)));
            PackageManager pm;
            try {
                pm = (PackageManager) getPackageManager.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Asks the system whether a decoded feature name is present; unwrapped reflective
            // failures propagate through rethrow.
            return pm.hasSystemFeature(StringDecoder.decodeChars("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a07), (char) (CharKeyC.nextInt() ^ 0xb86ed732), (char) (CharKeyC.nextInt() ^ 0xb86ed7aa)));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void putStoredValue(final String value) {
        // Stored in the encrypted store, or in the plain fallback when that is what
        // getEncryptedPrefs returned.
        getEncryptedPrefs().edit()
                .putString(StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed7df), (char) (CharKeyB.nextInt() ^ 0xe5c607c), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aac)), value)
                .commit();
    }

    @Override
    public String getPlatformName() {
        return StringDecoder.decodeChars("", (char) (CharKeyB.nextInt() ^ 0xe5c6081), (char) (XorKeySourceB.nextInt() ^ 0x58d050e6), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aa9));
    }

    public void unregisterPrefsListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPlainPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }

    public SessionListener getKeyInfo() {
        // The cast assumes the SDK's MobileKeys instance is a KeyServiceHandle; any other type
        // throws ClassCastException here and in getEncryptedPrefs' failure path.
        return ((KeyServiceHandle) MobileKeysApi.getInstance().getMobileKeys()).getSessionListener();
    }

    @Override
    public long getStoredLongForKey(final String key) {
        // Returns -1 for a key never written. For example, after putStoredLong("k", 5),
        // getStoredLongForKey("k") returns 5, while getStoredLongForKey("x") returns -1.
        return getPlainPrefs().getLong(buildPrefKey(key), -1L);
    }

    @Override
    public String getPrefsName() {
        return StringDecoder.decodeChars("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a46), (char) (XorKeySourceC.nextInt() ^ 0xfcf45ac1), (char) (CharKeyC.nextInt() ^ 0xb86ed7af));
    }

    public SharedPreferences getEncryptedPrefs() {
        // Opening is attempted only while nothing is cached. Once the plain fallback has been
        // cached, this instance never retries the encrypted store.
        if (cachedPrefs == null) {
            try {
                cachedPrefs = openEncryptedPrefs();
            } catch (GeneralSecurityException | IOException e) {
                final SessionListener keyInfo = getKeyInfo();
                final String message = StringDecoder.decodeChars("", (char) (CharKeyB.nextInt() ^ 0xe5c60a7), (char) (CharKeyC.nextInt() ^ 0xb86ed7eb), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aac)) + e;
                // The session listener hears about the failure only when one is registered; either
                // way, execution continues to the fallback.
                if (keyInfo != null) {
                    keyInfo.onResult(new ErrorEvent(e, ErrorEvent.Reason.ENCRYPTED_PREFS_UNAVAILABLE));
                }
                // fall back to the unencrypted store
                cachedPrefs = getPlainPrefs();
            }
        }
        return cachedPrefs;
    }

    @Override
    public String getStoredAlias() {
        return getEncryptedPrefs().getString(StringDecoder.decodeChars("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a62), (char) (CharKeyB.nextInt() ^ 0xe5c6079), (char) (CharKeyC.nextInt() ^ 0xb86ed7ab)), null);
    }

    private SharedPreferences getPlainPrefs() {
        // A fresh lookup on each call; Android itself caches SharedPreferences instances by name,
        // so this is cheap.
        return context.getSharedPreferences(StringDecoder.decodeString("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a8b), (char) (XorKeySourceB.nextInt() ^ 0x58d05069)), Context.MODE_PRIVATE);
    }

    @Override
    public String getStoredKeyId() {
        return getPlainPrefs().getString(StringDecoder.decodeString("", (char) (XorKeySourceB.nextInt() ^ 0x58d050ed), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aa9)), null);
    }

    @Override
    public void ensureHceRegistered() {
        // The NFC check is skipped once any instance has marked the shared flag ready, and the
        // flag is only ever set, never cleared, here.
        if (!ReadyFlag.ready) {
            if (NfcSupportHelper.supportsNfc(context)) {
                ReadyFlag.markReady();
            }
        }
    }

    // moves values from older preference files into the current store, then clears and deletes the old files
    private void migrateLegacyPrefs() {
        // Each legacy block runs only when its legacy file still holds the marker key, so once a
        // file has been cleared, later constructions skip that block.
        if (context.getSharedPreferences(StringDecoder.decodeString("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45af5), (char) (XorKeySourceB.nextInt() ^ 0x58d0506a)), Context.MODE_PRIVATE)
                .contains(StringDecoder.decodeChars("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a2e), (char) (XorKeySourceC.nextInt() ^ 0xfcf45a0d), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aae)))) {
            // The copied value is committed to the plain store before the legacy file is cleared,
            // so an interruption between the steps cannot lose it.
            final SharedPreferences.Editor newSetup = getPlainPrefs().edit();
            // A boolean read with a default of false, so a missing value migrates as false.
            final boolean setup = context.getSharedPreferences(StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed795), (char) (CharKeyC.nextInt() ^ 0xb86ed7ac)), Context.MODE_PRIVATE)
                    .getBoolean(StringDecoder.decodeChars("", (char) (XorKeySourceB.nextInt() ^ 0x58d0503c), (char) (XorKeySourceB.nextInt() ^ 0x58d0503b), (char) (XorKeySourceB.nextInt() ^ 0x58d0506c)), false);
            newSetup.putBoolean(StringDecoder.decodeChars("", (char) (XorKeySourceB.nextInt() ^ 0x58d05099), (char) (XorKeySourceB.nextInt() ^ 0x58d0500a), (char) (CharKeyC.nextInt() ^ 0xb86ed7ad)), setup)
                    .commit();
            // Clearing through the editor empties the in-memory copy, and deleteStoreFile then
            // removes the backing file from disk.
            context.getSharedPreferences(StringDecoder.decodeChars("", (char) (CharKeyB.nextInt() ^ 0xe5c60a1), (char) (CharKeyB.nextInt() ^ 0xe5c600f), (char) (CharKeyC.nextInt() ^ 0xb86ed7ad)), Context.MODE_PRIVATE)
                    .edit().clear().commit();
            deleteStoreFile(context, StringDecoder.decodeString("", (char) (XorKeySourceB.nextInt() ^ 0x58d0504b), (char) (CharKeyC.nextInt() ^ 0xb86ed7a9)), logger);
        }

        if (context.getSharedPreferences(StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed7b4), (char) (CharKeyB.nextInt() ^ 0xe5c6016), (char) (CharKeyC.nextInt() ^ 0xb86ed7ae)), Context.MODE_PRIVATE)
                .contains(StringDecoder.decodeString("", (char) (CharKeyB.nextInt() ^ 0xe5c60e1), (char) (XorKeySourceB.nextInt() ^ 0x58d0506f)))) {
            final SharedPreferences.Editor newSetup = getPlainPrefs().edit();
            // A long read with a default of -1, matching the "not set" value used by
            // getStoredTimestamp and getStoredLongForKey.
            final long setup = context.getSharedPreferences(StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed7d3), (char) (CharKeyC.nextInt() ^ 0xb86ed758), (char) (XorKeySourceB.nextInt() ^ 0x58d0506d)), Context.MODE_PRIVATE)
                    .getLong(StringDecoder.decodeString("", (char) (CharKeyC.nextInt() ^ 0xb86ed7e6), (char) (CharKeyB.nextInt() ^ 0xe5c60bc)), -1L);
            newSetup.putLong(StringDecoder.decodeChars("", (char) (XorKeySourceB.nextInt() ^ 0x58d050f4), (char) (XorKeySourceB.nextInt() ^ 0x58d05071), (char) (XorKeySourceB.nextInt() ^ 0x58d0506b)), setup)
                    .commit();
            context.getSharedPreferences(StringDecoder.decodeString("", (char) (XorKeySourceB.nextInt() ^ 0x58d050f9), (char) (XorKeySourceB.nextInt() ^ 0x58d0506f)), Context.MODE_PRIVATE)
                    .edit().clear().commit();
            deleteStoreFile(context, StringDecoder.decodeChars("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a29), (char) (XorKeySourceB.nextInt() ^ 0x58d05009), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aaf)), logger);
        }
    }

    /**
     * Opens the encrypted store with a fixed decoded key alias and file name. Each call builds a
     * new instance, so getEncryptedPrefs caches the result.
     */
    public SharedPreferences openEncryptedPrefs() throws GeneralSecurityException, IOException {
        return createEncryptedPrefs(
                context,
                StringDecoder.decodeChars("", (char) (XorKeySourceB.nextInt() ^ 0x58d050f5), (char) (XorKeySourceC.nextInt() ^ 0xfcf45a63), (char) (CharKeyC.nextInt() ^ 0xb86ed7ab)),
                StringDecoder.decodeChars("", (char) (CharKeyC.nextInt() ^ 0xb86ed74a), (char) (CharKeyC.nextInt() ^ 0xb86ed722), (char) (CharKeyB.nextInt() ^ 0xe5c60bd))
        );
    }

    @Override
    public String getStoredToken() {
        // null when no token has been stored.
        return getEncryptedPrefs().getString(StringDecoder.decodeChars("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45a9f), (char) (XorKeySourceB.nextInt() ^ 0x58d05066), (char) (CharKeyC.nextInt() ^ 0xb86ed7ad)), null);
    }

    /**
     * Throws any Throwable without declaring it: at each call site T is inferred as
     * RuntimeException, so checked exceptions pass the compiler unchecked. The RuntimeException
     * return type only lets callers write "throw rethrow(t)" so the compiler sees the path end;
     * the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /** The stored key id is the Seos id this phone goes by, once there is one; else the vault's. */
    @Override
    public String resolveSeosId(final String seosId) {
        // For example, a stored key id "A" and argument "B" give "A"; with nothing stored, the
        // result is "B".
        final String stored = getStoredKeyId();
        return stored != null ? stored : seosId;
    }

    @Override
    public String getDeviceModel() {
        // The model string is reported exactly as Build provides it.
        return Build.MODEL;
    }
}
