package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.domain.AlgorithmInfo;
import com.assaabloy.seos.access.domain.Diversifier;
import com.assaabloy.seos.access.domain.Oid;

public class CryptogramGenerator
      implements CryptogramStrategy {

   private static final int MAX_LENGTH = 48;
   private final AlgorithmInfo algorithmInfo;
   private final boolean privacyEnabled;
   private final byte[] headerData;
   private final SessionKey sessionKey;

   public CryptogramGenerator(final AlgorithmInfo algorithmInfo,
                              final Oid oid, final Diversifier diversifier, SessionKey sessionKey) {
      this.algorithmInfo = algorithmInfo;
      this.privacyEnabled = sessionKey.getKeyFlags().isPrivacyEnabled();

      this.headerData = buildHeader(oid, diversifier, privacyEnabled);
      this.sessionKey = sessionKey;
   }

   private static byte[] buildHeader(final Oid oid, final Diversifier diversifier, boolean privacyEnabled) {
      final TlvBuilder2 headerBuilder = TlvBuilder2.start()
            .add(Oid.stateAwareOid(oid).tlvEncode())
            .add(diversifier.tlvEncode());

      if (privacyEnabled) {
         // pad the header with random bytes up to the fixed length
         int randomBytesLength;
         randomBytesLength = MAX_LENGTH - headerBuilder.size();
         headerBuilder.add(KeyGenerator2.randomBytes(randomBytesLength));
      }

      return headerBuilder.toBytes();
   }

   /**
    * Builds the reply data. If <code>privacyEnabled</code> is set, the header is encrypted with an
    * IV derived from random bytes and the result is followed by its CMAC.
    */
   @Override
   public ApduReply generate(CommandContext context, boolean isFirstCryptogram) {
      final TlvBuilder2 tlvObject80 =
            TlvBuilder2.start().addTag(0xCD,
                  TlvBuilder2.start()
                        .addByte(algorithmInfo.encryptionAlgorithm().algorithmId())
                        .addByte((byte) 0x11));

      TlvBuilder2 tlvEncodedData;

      if (privacyEnabled) {
         final int ivLength = EncryptionAlgorithm.AES_128.blockSize();
         final byte[] iv = KeyGenerator2.randomBytes(ivLength);
         final byte[] aesJc = sessionKey.macKey().cmac(iv);
         final byte[] encryptedHeader = sessionKey.cipher().encrypt(headerData, aesJc, false);

         final byte[] objectBytes = TlvBuilder2.start()
               .addBuilder(tlvObject80)
               .addTag(0x85, TlvBuilder2.start()
                     .add(aesJc)
                     .add(encryptedHeader)
               ).toBytes();

         tlvEncodedData = TlvBuilder2.start()
               .add(objectBytes)
               .addTagValue(0x8E, sessionKey.macKey().cmac(objectBytes));
      } else {
         tlvEncodedData = TlvBuilder2.start()
               .addBuilder(tlvObject80)
               .add(headerData);
      }

      return new ApduReply(StatusWord.NO_ERROR, tlvEncodedData.toBytes());

   }

}
