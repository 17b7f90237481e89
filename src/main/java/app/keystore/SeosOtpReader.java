/*
 * Reads one-time-password data from a secure element for a given mobile key. Each read opens its
 * own session, which selects the key's application by OID with the privacy keyset disabled on key
 * 0. The read then runs one get-object command, checks the result and casts the response data to
 * the expected type. A finally block closes the session whether the read succeeds or throws.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public class SeosOtpReader {

	private final SecureElementService sessionOpener;
	private final MobileKey mobileKey;

	public SeosOtpReader(final SecureElementService sessionOpener, final MobileKey mobileKey) {
		this.sessionOpener = sessionOpener;
		this.mobileKey = mobileKey;
	}

	public String readOtpValue() throws SessionException {
		// Declared outside the try so the finally block can reach it; it is still null there if
		// opening the session throws.
		Session session = null;
		try {
			SessionParameters.Builder builder = new SessionParameters.Builder()
					.setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
					.setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));
			session = sessionOpener.openSession(builder.build());

			CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));
			// ResultChecker.check sees the result first. The payload test below then rejects a
			// result with no response data, and the thrown message ends with the mobile key's
			// string form.
			ResultChecker.check(result, StringDecoder.decodeFirst("", (char) (RandomSource.nextInt() ^ 0xb86ed705), (char) (SplitMix64.nextInt() ^ 0x58d0506a)));
			if (!result.hasResponseData()) {
				throw new SecureElementException(StringDecoder.decodeFirst("", (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45ad9), (char) (SplitMix64.nextInt() ^ 0x58d0506d)) + mobileKey);
			}

			// The cast assumes this command yields an OtpValue; any other type throws
			// ClassCastException.
			OtpValue otpValue = (OtpValue) result.responseData();
			return otpValue.formatted();
		} finally {
			SessionCloser.close(session);
		}
	}

	public long readOtpCounter() throws SessionException {
		Session session = null;
		try {
			final SessionParameters.Builder builder = new SessionParameters.Builder()
					.setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
					.setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));
			session = sessionOpener.openSession(builder.build());

			// Same steps as readOtpValue, requesting the counter object instead, so a caller
			// needing both values opens two sessions.
			final CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));
			ResultChecker.check(result, StringDecoder.decodeSecond("", (char) (SplitMix64.nextInt() ^ 0x58d0503a), (char) (SplitMix64.nextInt() ^ 0x58d05058), (char) (RandomSource.nextInt() ^ 0xb86ed7ae)));
			if (!result.hasResponseData()) {
				throw new SecureElementException(StringDecoder.decodeFirst("", (char) (RandomSource.nextInt() ^ 0xb86ed7d6), (char) (XorShift128Plus.nextInt() ^ 0xe5c60bc)) + mobileKey);
			}

			final OtpCounter otpCounter = (OtpCounter) result.responseData();
			return otpCounter.counter();
		} finally {
			SessionCloser.close(session);
		}
	}
}
