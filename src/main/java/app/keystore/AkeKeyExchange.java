package app.keystore;

import com.assaabloy.seos.access.crypto.EccKeyPair;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.AkeKeysetObject;
import com.assaabloy.seos.access.domain.KeyNumber;

import java.util.Map;

/**
 * Authenticated Key Exchange (AKE) protocol. A TAG_A block starts the exchange by generating an
 * ephemeral key pair; a TAG_B block completes it. Uses EccKeyProvider to keep the ephemeral key
 * pair between the two steps.
 */
public final class AkeKeyExchange implements AkeProtocol {
  private final KeyNumber keyNumber;
  private final boolean withUpdateCounter;
  private final KeyBlock keyBlock;
  private final boolean hasOid;

  /** Creates a new AKE key exchange protocol instance. */
  public AkeKeyExchange(
      KeyNumber keyNumber, boolean hasOid, KeyBlock keyBlock, boolean withUpdateCounter) {
    this.keyNumber = keyNumber;
    this.withUpdateCounter = withUpdateCounter;
    this.keyBlock = keyBlock;
    this.hasOid = hasOid;
  }

  /**
   * Performs the AKE key agreement (TAG_B) using the ephemeral key pair held by the
   * EccKeyProvider.
   */
  private AkeResult performAke(CommandContext context) {
    EccKeyProvider keyProvider = context.getKeyProvider();

    SafeOptional<EccKeyPair> keyPairOption = keyProvider.findPair();
    SafeOptional<byte[]> publicKeyOption = keyProvider.getBytesOption();

    if (!keyPairOption.isPresent() || !publicKeyOption.isPresent()) {
      throw ErrorFactory.conditionsNotSatisfied(
          StringCipher.decodeWithTwoKeys(
              "",
              (char) (TertiarySeed.value() ^ 0xb86ed741),
              (char) (TertiarySeed.value() ^ 0xb86ed7ad)));
    }

    EccKeyPair keyPair = keyPairOption.get();
    byte[] uncompressedPublicKey = publicKeyOption.get();

    AkeKeysetObject newKeysetObject = AkeKeysetFactory.create(context.getSession(), keyNumber);

    AkeKeysetGateway.KeySelector keySelector =
        AkeKeysetGateway.selectKey(
            context, keyNumber, withUpdateCounter, StoredKeys::akeKey, newKeysetObject);

    AkeKeysetObject keysetObj = (AkeKeysetObject) keySelector.keysetObject;
    byte[] encryptedCmac = keyBlock.get(AkeCrypto.TAG_B);
    byte[] cryptogram = AkeCrypto.extractCryptogram(uncompressedPublicKey);
    byte[] embeddedPublicKey = AkeCrypto.encodePoint(keyPair.getPublicKey());

    byte[] seInfo = ByteUtils.concat(AkeCrypto.AKE_LABEL, cryptogram, embeddedPublicKey);
    Map<Byte, SymmetricKey> derivedKeys =
        keyPair.deriveKeys(uncompressedPublicKey, seInfo, (byte) 0x00);

    SymmetricKey sessionKeyCard = derivedKeys.get((byte) 0);
    byte[] hostCmac = sessionKeyCard.decrypt(encryptedCmac, ByteUtils.newBlockBuffer(), true);

    AkeKeysetBuilder keysetBuilder =
        AkeKeysetBuilder.buildKeysetBuilder(hasOid, keySelector.keyRef, keysetObj, hostCmac);

    try {
      keysetBuilder.verify();
    } catch (Exception e) {
      throw ErrorFactory.wrongData(
          StringCipher.decodeWithThreeKeys(
              "",
              (char) (SecondarySeed.value() ^ 0xfcf45a8d),
              (char) (PrimarySeed.value() ^ 0x58d050ac),
              (char) (TertiarySeed.value() ^ 0xb86ed7ae)));
    }

    return AkeCrypto.buildAkeResponse(
        context,
        keySelector.keyRef,
        keysetObj,
        newKeysetObject,
        keyPair,
        withUpdateCounter,
        uncompressedPublicKey,
        keysetBuilder,
        false);
  }

  /**
   * Generates an ephemeral key pair, stores it with the key provider and returns its public key
   * as TAG_A (uncompressed point format).
   */
  private AkeResult generateAkeResponse(CommandContext context) {
    EccKeyPair keyPair = context.getSession().generatePair();

    byte[] enc = keyBlock.get(AkeCrypto.TAG_A);
    context.getKeyProvider().storePair(keyNumber, withUpdateCounter, keyPair, enc);

    KeyBlock responseBlock =
        new KeyBlock(AkeCrypto.TAG_A, keyPair.getPublicKey().uncompressedPoint());
    return new AkeResponse(responseBlock.toBytes());
  }

  /**
   * Process AKE key exchange. Routes to generateAkeResponse for TAG_A (key generation) or
   * performAke for TAG_B (key agreement).
   */
  @Override
  public AkeResult process(CommandContext context) {
    if (keyBlock.has(AkeCrypto.TAG_A)) {
      return generateAkeResponse(context);
    }

    if (!keyBlock.has(AkeCrypto.TAG_B)) {
      throw ErrorFactory.wrongData(
          StringCipher.decodeWithThreeKeys(
              "",
              (char) (PrimarySeed.value() ^ 0x58d050be),
              (char) (PrimarySeed.value() ^ 0x58d05052),
              (char) (SecondarySeed.value() ^ 0xfcf45aac)));
    }

    return performAke(context);
  }
}
