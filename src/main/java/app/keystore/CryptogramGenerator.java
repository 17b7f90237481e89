/*
 * Builds the reply data for an authentication step from an algorithm, an OID, a diversifier and a
 * session keyset. The constructor fixes a header made of the state-aware OID and diversifier
 * encodings, padded with random bytes to 48 bytes when the keyset flags enable privacy.
 * applySecurity puts a 0xCD algorithm TLV in front of that header. With privacy enabled it
 * encrypts the header under a fresh CMAC-derived IV and appends a 0x8E CMAC; otherwise it sends
 * the header in clear. Only the IV changes between calls, because the header and its padding are
 * built once per instance.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.domain.AlgorithmInfo;
import com.assaabloy.seos.access.domain.Diversifier;
import com.assaabloy.seos.access.domain.Oid;

public class CryptogramGenerator
      implements AkeResult {

   /**
    * Target header size; for example, 20 bytes of OID and diversifier get 28 random bytes of
    * padding.
    */
   private static final int MAX_LENGTH = 48;
   private final AlgorithmInfo algorithmInfo;
   private final boolean privacyEnabled;
   private final byte[] headerData;
   private final PrivacyKeyset sessionKey;

   public CryptogramGenerator(final AlgorithmInfo algorithmInfo,
                              final Oid oid, final Diversifier diversifier, PrivacyKeyset sessionKey) {
      this.algorithmInfo = algorithmInfo;
      // The privacy flag is read once here, so later changes to the keyset flags do not alter this
      // instance's replies.
      this.privacyEnabled = sessionKey.getKeyFlags().isPrivacyEnabled();

      this.headerData = buildHeader(oid, diversifier, privacyEnabled);
      this.sessionKey = sessionKey;
   }

   private static byte[] buildHeader(final Oid oid, final Diversifier diversifier, boolean privacyEnabled) {
      final TlvBuilder2 headerBuilder = TlvBuilder2.create()
            .raw(Oid.stateAwareOid(oid).tlvEncode())
            .raw(diversifier.tlvEncode());

      if (privacyEnabled) {
         // pad the header with random bytes up to the fixed length
         int randomBytesLength;
         randomBytesLength = MAX_LENGTH - headerBuilder.size();
         headerBuilder.raw(ChallengeGenerator.randomBytes(randomBytesLength));
      }

      return headerBuilder.toByteArray();
   }

   /**
    * Builds the reply data. If <code>privacyEnabled</code> is set, the header is encrypted with an
    * IV derived from random bytes and the result is followed by its CMAC.
    */
   @Override
   public ApduReply applySecurity(CommandContext context, boolean isFirstCryptogram) {
      // A 0xCD TLV whose value is two bytes: the encryption algorithm id, then 0x11.
      final TlvBuilder2 tlvObject80 =
            TlvBuilder2.create().tlv(0xCD,
                  TlvBuilder2.create()
                        .writeByte(algorithmInfo.encryptionAlgorithm().algorithmId())
                        .writeByte((byte) 0x11));

      TlvBuilder2 tlvEncodedData;

      if (privacyEnabled) {
         // The AES-128 block size sets the random input at 16 bytes.
         final int ivLength = EncryptionAlgorithm.AES_128.blockSize();
         final byte[] iv = ChallengeGenerator.randomBytes(ivLength);
         // The CMAC of the random bytes is used as the IV for encryption. It is also sent in clear
         // at the front of the 0x85 value, so the receiver can decrypt.
         final byte[] aesJc = sessionKey.macKey().cmac(iv);
         final byte[] encryptedHeader = sessionKey.encryptionKey().encrypt(headerData, aesJc, false);

         // Builds the 0xCD TLV followed by a 0x85 TLV holding the IV and then the encrypted
         // header.
         final byte[] objectBytes = TlvBuilder2.create()
               .append(tlvObject80)
               .tlv(0x85, TlvBuilder2.create()
                     .raw(aesJc)
                     .raw(encryptedHeader)
               ).toByteArray();

         // The appended 0x8E CMAC covers both the 0xCD and the 0x85 TLVs.
         tlvEncodedData = TlvBuilder2.create()
               .raw(objectBytes)
               .tlv(0x8E, sessionKey.macKey().cmac(objectBytes));
      } else {
         // Without privacy there is no encryption and no MAC; the header bytes follow the 0xCD TLV
         // directly.
         tlvEncodedData = TlvBuilder2.create()
               .append(tlvObject80)
               .raw(headerData);
      }

      return new ApduReply(StatusWord.NO_ERROR, tlvEncodedData.toByteArray());

   }

}
