/*
 * Reads one stored entry from SharedPreferences, passes it through one CryptoService to unwrap and
 * a second to wrap again under the same stored key value, and writes the results back in a single
 * commit. An optional second entry, handled only when its alias is stored, goes through readRecord
 * and encrypt, and its nonce and tag are stored in the same edit. The class holds only static
 * state and has no instances.
 */
package app.keystore;

import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsentRules {

    public static int seedB = 23;
    public static int seedA = 0x1;
    /**
     * The static initializer's catch block is the only place this final field gets its single
     * assignment.
     */
    private static final Logger log;

    static {
        // The throw is always caught; the logger is assigned in the handler.
        try {
            throw null;
        } catch (Exception e) {
            seedB = 98;
            log = LoggerFactory.getLogger(ConsentRules.class);
        }
    }

    public static int zeroValue() {
        return 0;
    }

    public static int twoValue() {
        return 2;
    }

    public static int ninetyThree() {
        return 0x5d;
    }


    private ConsentRules() {
    }

    /**
     * Returns the result of SharedPreferences.Editor.commit, so false means the edits were not
     * written; a stored string that is missing is passed on as null rather than rejected here.
     */
    public static boolean saveConsent(CryptoService encrypter, CryptoService keyAccess, SharedPreferences prefs) {

        if (((seedA + seedB) * seedB) % twoValue() != zeroValue()) {
            seedB = 24;
            seedA = ninetyThree();
        }
        // These calls discard their results, but they throw NullPointerException if either service
        // is null, before any preference is read.
        encrypter.getClass().getSimpleName();
        keyAccess.getClass().getSimpleName();

        String keyValue = prefs.getString(StringDecoder.decodeTwo("", (char) (CharKeyC.nextInt() ^ 0xb86ed759), (char) (CharKeyB.nextInt() ^ 0xe5c60bb)), null);
        String keyAlias = prefs.getString(StringDecoder.decodeThree("", (char) (CharKeyC.nextInt() ^ 0xb86ed775), (char) (CharKeyC.nextInt() ^ 0xb86ed7a9), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aa8)), null);
        String wrappedValue = prefs.getString(StringDecoder.decodeThree("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45aa2), (char) (XorKeySourceB.nextInt() ^ 0x58d05062), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aaa)), null);
        // The same keyValue goes into the payload and into the wrapping call, so both stages use
        // one stored key value.
        CipherPayload entry = keyAccess.wrapData(encrypter.unwrapBlocks(new CipherPayload(keyAlias, CipherPayload.Slot.valueSlot, wrappedValue, CipherPayload.Slot.valueSlot, keyValue)), keyValue);


        // Every write below goes through this one editor, so nothing reaches storage until commit
        // at the end.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(StringDecoder.decodeThree("", (char) (CharKeyC.nextInt() ^ 0xb86ed7ce), (char) (XorKeySourceC.nextInt() ^ 0xfcf45a45), (char) (CharKeyB.nextInt() ^ 0xe5c60b9)), entry.valueName(CipherPayload.Slot.valueSlot));
        editor.putString(StringDecoder.decodeTwo("", (char) (XorKeySourceB.nextInt() ^ 0x58d050a8), (char) (CharKeyB.nextInt() ^ 0xe5c60b9)), entry.keyName(CipherPayload.Slot.valueSlot));
        editor.putString(StringDecoder.decodeThree("", (char) (CharKeyC.nextInt() ^ 0xb86ed7a3), (char) (CharKeyC.nextInt() ^ 0xb86ed7a2), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aab)), entry.defaultName());
        String secondAlias = prefs.getString(StringDecoder.decodeThree("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45af8), (char) (CharKeyC.nextInt() ^ 0xb86ed73a), (char) (XorKeySourceB.nextInt() ^ 0x58d05068)), null);

        // Without a stored second alias the second entry is skipped, and only the first three
        // values are written.
        if (secondAlias != null) {

            String secondValue = prefs.getString(StringDecoder.decodeTwo("", (char) (XorKeySourceC.nextInt() ^ 0xfcf45ae5), (char) (XorKeySourceC.nextInt() ^ 0xfcf45aaf)), null);

            CipherPayload secondEntry = keyAccess.encrypt(encrypter.readRecord(new CipherPayload(secondAlias, CipherPayload.Slot.keySlot, secondValue, CipherPayload.Slot.keySlot, keyValue)), keyValue);
            editor.putString(StringDecoder.decodeThree("", (char) (CharKeyC.nextInt() ^ 0xb86ed789), (char) (XorKeySourceB.nextInt() ^ 0x58d050f7), (char) (XorKeySourceB.nextInt() ^ 0x58d0506c)), secondEntry.nonce());
            editor.putString(StringDecoder.decodeTwo("", (char) (XorKeySourceB.nextInt() ^ 0x58d05002), (char) (XorKeySourceB.nextInt() ^ 0x58d0506a)), secondEntry.tag());
        }

        boolean result = editor.commit();
        // This runs after commit whether or not commit succeeded, so it also runs when false is
        // returned. It is not reached if an earlier call throws.
        encrypter.clearAliases();
        return result;


    }

}
