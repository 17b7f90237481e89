/*
 * Builds a DigestStore over encrypted SharedPreferences. Key or I/O failures while opening them
 * are reported to an optional listener and then rethrown as an ApiException. The static
 * initializer applies one modular test to three public static ints, and each build or failure
 * applies it again.
 */
package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurePrefsFactory {

	private static final Logger logger = LoggerFactory.getLogger(SecurePrefsFactory.class);

	public static int counterA = 3;

	public static int counterB = 1;

	public static int divisor = 2;

	static {
		// With the initial values, 3 * (1 + 3) = 12 and 12 % 2 = 0, so the block is skipped.
		if (counterA * (counterB + counterA) % divisor != 0) {
			counterA = 60;
			counterB = getSeedValue();
		}
	}

	public static int getSeedValue() { return 63; }

	/**
	 * Declares no checked exception, so the ApiException that getSharedPrefs can throw must be
	 * unchecked and passes straight to the caller.
	 */
	public static DigestStore createSecurePrefs(final Context context, final String name, final SessionListener listener) {
		SharedPreferences prefs = getSharedPrefs(context, name, listener);
		DigestStore digestStore = new DigestStore(prefs, listener);

		if (counterA * (counterB + counterA) % divisor != 0) {
			counterA = getSeedValue();
			counterB = getSeedValue();
		}

		return digestStore;
	}

	public static SharedPreferences getSharedPrefs(final Context context, final String filename, final SessionListener listener) throws ApiException {
		try {
			return PreferenceStore.createEncryptedPrefs(context, StringDecoder.decodeFirst("", (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a90), (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aa8)), filename);
		} catch (final GeneralSecurityException | IOException e) {
			// The listener hears of the failure before the exception is built and thrown; a null
			// listener is skipped.
			if (listener != null) listener.onResult(new ErrorEvent(e, ErrorEvent.Reason.INTERNAL));
			ApiException apiException = new ApiException(InternalErrorCode.INTERNAL_ERROR, e);

			if (counterA * (counterB + counterA) % divisor != 0) {
				counterA = getSeedValue();
				counterB = getSeedValue();
			}

			throw apiException;
		}
	}
}
