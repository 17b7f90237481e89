/*
 * Holds a credential's version, serial and third integer, decoded from DER bytes by parse. Only
 * version 1 is accepted, and EMPTY is a shared placeholder that isValid recognises by identity.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public class CredentialData {
	public static final SeosTag TAG = new SeosTag(0xFF01);
	public static final CredentialData EMPTY = new CredentialData(1, null, -1);

	private final int version;
	private final String serial;
	private final int counter;

	public CredentialData(int version, String serial, int counter) {
		this.version = version;
		this.serial = serial;
		this.counter = counter;
	}

	public static CredentialData parse(byte[] value) throws ApiException {
		// Only IOException is wrapped. Input that is not a sequence, has fewer than three elements
		// or has non-integer elements fails with the runtime exception from the cast or from
		// nextElement.
		try (ASN1InputStream asn1InputStream = new ASN1InputStream(value)) {
			final Enumeration objects = ((ASN1Sequence)asn1InputStream.readObject()).getObjects();
			final int version = ((ASN1Integer)objects.nextElement()).getValue().intValue();

			if (version != 1)
				throw new ApiException(InternalErrorCode.INTERNAL_ERROR, StringDecoder.decode("", (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45afb), (char) (ScrambleSource.nextInt() ^ 0xe5c60be)) + version);

			final ASN1Integer serial = (ASN1Integer)objects.nextElement();
			final ASN1Integer counter = (ASN1Integer)objects.nextElement();
			// getPositiveValue reads the content bytes as unsigned, so a serial encoded as 0xFF
			// becomes "255". intValue keeps only the low 32 bits of the counter.
			return new CredentialData(version, String.valueOf(serial.getPositiveValue()), counter.getPositiveValue().intValue());
		} catch (IOException e) {
			throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e, StringDecoder.decodeExtended("", (char) (RandomSource.nextInt() ^ 0xb86ed7bc), (char) (RandomSource.nextInt() ^ 0xb86ed70f), (char) (MixSource.nextInt() ^ 0x58d0506c)));
		}
	}

	public boolean isValid() {
		// Reference comparison, so a separately built CredentialData(1, null, -1) still counts as
		// valid.
		return (this != EMPTY);
	}

	public String getSerial() {
		return serial;
	}

	public int getVersion() {
		return version;
	}

	/** The third field: the code of the environment the credential was issued in (EndpointResolver). */
	public int getEnvironmentCode() {
		// Returns the same third-sequence field as getCounter.
		return counter;
	}

	public int getCounter() {
		return counter;
	}
}
