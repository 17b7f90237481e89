/*
 * Runs one command of an authenticated ECDH key exchange for a key slot. It parses a certificate
 * and a peer ephemeral public key from the payload and checks them. It then derives first-stage
 * and session AES keys by CMAC and stores the session keys in the context's key provider. A failed
 * certificate validation throws. The other peer checks only clear a shared flag, so the exchange
 * still completes with masked secrets and no stored permission. Factory selects matching APDUs and
 * builds the session from the header key reference and data.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccKeyPair;
import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EcdsaSignature;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.AkeKeysetObject;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.KeyPermission;
import com.assaabloy.seos.core.util.BiFunction;
import com.assaabloy.seos.core.util.Function;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AkeSession implements AkeProtocol {

  private static final byte MODE_1 = 1;
  private static final byte MODE_2 = 2;
  private static final byte MODE_4 = 4;
  private static final byte MODE_5 = 5;
  private static final byte MODE_6 = 6;
  private static final byte MODE_7 = 7;
  private static final byte[] LABEL_A = new byte[]{17, 9};
  private static final byte[] LABEL_B = new byte[]{0, (byte) 0x80};
  /**
   * Length of the truncated x-coordinate and of the zero counter used to derive the IV S6.
   */
  private static final int BLOCK_LENGTH = 16;
  /**
   * Mask length; applyMask copies data.length mask bytes, so masked secrets must not exceed 32
   * bytes.
   */
  private static final int SECRET_LENGTH = 32;
  private static final int DATA_TAG = AkeOids.AUTHENTICATION_TEMPLATE.tag();
  private static final int CERT_TAG = 0xA0;
  private static final int PUBLIC_KEY_TAG = 0x81;
  private static final EncryptionAlgorithm ALGORITHM = EncryptionAlgorithm.AES_128;
  private static final int TAG_128 = 0x80;
  private static final int NONCE_12 = 12;
  private final KeyNumber keyNumber;
  private final boolean isGlobal;
  private final byte[] payload;

  public AkeSession(KeyNumber keyNumber, boolean isGlobal, byte[] payload) {
    this.keyNumber = keyNumber;
    this.isGlobal = isGlobal;
    this.payload = payload;
  }

  @Override
  public AkeResult process(CommandContext context) {
    Keyset keyset = context.getKeyset();
    // An entry of another type is mapped to null before orThrow, which builds its error from the
    // slot's key reference.
    AkeKeysetObject privAkeObj = keyset.getDataForTag(keyNumber.seosTag())
        .map(v -> (v instanceof AkeKeysetObject) ? (AkeKeysetObject) v : null)
        .orThrow(() -> ErrorFactory.create(keyNumber.keyReference(isGlobal)));

    // The payload must hold exactly a certificate element and a public key element
    List<SeosCollections.TlvElement> parsed = SeosCollections.filter(payload, 0, payload.length, DATA_TAG)
        .filter(elements -> elements.size() == 2
            && elements.get(0).tag == CERT_TAG
            && elements.get(1).tag == PUBLIC_KEY_TAG)
        .orThrow(() -> ErrorFactory.error(StringCodec.format("", (char) (CharKeyTable.key() ^ 0xB86ED72E), (char) (CharSeedTable.seed() ^ 0xE5C60BF))));

    // Each value is sliced out of payload using the element's offsets.
    byte[] serverCert = parsed.get(0).getValue(payload);
    byte[] serverETEPK = parsed.get(1).getValue(payload);

    AkeKeysetBuilder builder = AkeKeysetBuilder.create(privAkeObj.isX509(), keyset, privAkeObj, serverCert);

    // Set to false when any of the peer checks below fails
    AtomicReference<Boolean> checksOk = new AtomicReference<>(true);

    // A fresh random mask per call, used to overwrite secrets once they are consumed.
    byte[] mask = RandomSource.randomBytes(SECRET_LENGTH);

    EccKeyAgreement crypto = context.getEccFactory();
    byte[] pkIFDEC = crypto.getKeyPair().getPublicKey().uncompressedPoint();
    byte[] pkSAMEC;
    // If the peer ephemeral point does not import, the flag is cleared and our own point stands
    // in, so the remaining steps run unchanged.
    try {
      pkSAMEC = crypto.importPoint(serverETEPK).uncompressedPoint();
    } catch (Exception ex) {
      checksOk.set(false);
      pkSAMEC = pkIFDEC;
    }
    // This hash feeds every later deriveKey call as the salt field.
    byte[] oidFS = AkeConstants.hash(pkSAMEC);

    // Unlike the checks around it, a validation failure aborts the command with an error.
    try {
      builder.validate();
    } catch (Exception ex) {
      throw ErrorFactory.error(StringCodec.format("", (char) (CharSeedTable.seed() ^ 0xE5C6075), (char) (CharKeyTable.key() ^ 0xB86ED778), (char) (CharMaskTable.mask() ^ 0x58D0506D)), ex);
    }
    // IDc keeps our own point unless check, nextBytes and importPoint all succeed; then it becomes
    // the peer point taken from the certificate data.
    byte[] IDc = pkIFDEC;
    try {
      builder.check();
      byte[] peerPoint = builder.nextBytes();
      crypto.importPoint(peerPoint);
      IDc = peerPoint;
    } catch (Exception ex) {
      checksOk.set(false);
    }

    byte[] oidGen1 = AkeConstants.hash(IDc);

    // This new ephemeral key pair supplies the ECDH secrets, the x-coordinate for S6 and the
    // public key returned in the response.
    EccKeyPair keyPair = context.getKeyPairProvider().generate();
    byte[] blockPKIFDExpanded = AkeConstants.encode(keyPair.getPublicKey());

    Function<byte[], byte[]> maskFn = (value) -> applyMask(value, mask);
    // Returns the real shared secret only while all checks passed, otherwise a masked copy
    BiFunction<EccPrivateKey, byte[], byte[]> sharedSecretFn = (private_, data) -> {
      byte[] sharedSecret = sharedSecret(private_, data);
      byte[] in = maskFn.apply(sharedSecret.clone());
      // The secret is cloned before masking so the unmasked value survives whenever the checks
      // passed.
      return !checksOk.get() ? in : sharedSecret;
    };

    EccPrivateKey privateKey = PrivateKeyResolver.resolve(crypto, context.getKeyStore().getPrivate(), privAkeObj.privateKey());
    // The signed message is the byte 2, then the peer ephemeral point, then our new ephemeral
    // point.
    EcdsaSignature signature = privateKey.sign(ByteUtils2.concat(new byte[]{2}, pkSAMEC, keyPair.getPublicKey().uncompressedPoint()));
    byte[] privateNonce = builder.randomNonce();
    byte[] privileged = sharedSecretFn.apply(keyPair.getPrivateKey(), pkSAMEC);
    byte[] privateClientOut = sharedSecretFn.apply(keyPair.getPrivateKey(), IDc);

    EncryptionAlgorithm algo = ALGORITHM;
    // KAC serves only as the CMAC key that condenses concatenated secrets into EENC and later
    // KAC_prime.
    SymmetricKey KAC = crypto.deriveKey(algo, new byte[algo.keySize()]);
    SymmetricKey EENC = crypto.deriveKey(algo, KAC.cmac(ByteUtils2.concat(privileged, privateClientOut)));
    // Wipes the secret in place; the returned array is the same one, so it is ignored.
    maskFn.apply(privateClientOut);

    byte[] slotNo = new byte[]{keyNumber.keyReference(isGlobal)};
    byte[] issuerNo = keyset.diversifier().seosData();

    // First-stage keys omit oidGen2, because the builder nonce has not yet been read.
    SymmetricKey KSENC1 = crypto.deriveKey(algo, deriveKey(EENC, MODE_1, LABEL_B, issuerNo, slotNo, oidGen1, SafeOptional.empty(), oidFS, blockPKIFDExpanded));
    SymmetricKey KSMAC1 = crypto.deriveKey(algo, deriveKey(EENC, MODE_2, LABEL_B, issuerNo, slotNo, oidGen1, SafeOptional.empty(), oidFS, blockPKIFDExpanded));
    // The first 16 bytes of our x-coordinate are encrypted under KSMAC1 with a zero counter, and
    // the result S6 is the IV for cPart.
    byte[] xIFD = Arrays.copyOfRange(keyPair.getPublicKey().getX(), 0, BLOCK_LENGTH);
    byte[] counter = new byte[BLOCK_LENGTH];
    byte[] S6 = KSMAC1.encrypt(xIFD, counter, false);

    byte[] nw = context.getKeyPairProvider().nextBytes();

    // The plaintext is the raw signature, then the builder's random nonce, then nw; C10 then MACs
    // the ciphertext.
    byte[] cPart = KSENC1.encrypt(ByteUtils2.concat(signature.encodeRaw(), privateNonce, nw), S6, true);
    byte[] C10 = KSMAC1.cmac(cPart);

    // The builder nonce is hashed into oidGen2, which is fed into all session-key derivations.
    byte[] sPart = builder.nonce();
    byte[] oidGen2 = AkeConstants.hash(sPart);

    // The long-term slot key is used against IDc, so KAC_prime depends on both ephemeral and
    // static secrets.
    byte[] privateClientIn = sharedSecretFn.apply(privateKey, IDc);
    SymmetricKey KAC_prime = crypto.deriveKey(algo, KAC.cmac(ByteUtils2.concat(privileged, privateClientIn)));
    maskFn.apply(privileged);
    maskFn.apply(privateClientIn);
    SymmetricKey KSENC2 = crypto.deriveKey(algo, deriveKey(KAC_prime, MODE_4, LABEL_B, issuerNo, slotNo, oidGen1, SafeOptional.of(oidGen2), oidFS, blockPKIFDExpanded));
    SymmetricKey KSMAC2 = crypto.deriveKey(algo, deriveKey(KAC_prime, MODE_6, LABEL_B, issuerNo, slotNo, oidGen1, SafeOptional.of(oidGen2), oidFS, blockPKIFDExpanded));
    SafeOptional<SymmetricKey> ksenc3;
    SafeOptional<SymmetricKey> ksmac3;
    // The extra key pair (modes 5 and 7) exists only when the slot's flags require a dynamic KEK.
    if (privAkeObj.getKeyFlags().isDynamicKekRequired()) {
      ksenc3 = SafeOptional.of(crypto.deriveKey(algo, deriveKey(KAC_prime, MODE_5, LABEL_B, issuerNo, slotNo, oidGen1, SafeOptional.of(oidGen2), oidFS, blockPKIFDExpanded)));
      ksmac3 = SafeOptional.of(crypto.deriveKey(algo, deriveKey(KAC_prime, MODE_7, LABEL_B, issuerNo, slotNo, oidGen1, SafeOptional.of(oidGen2), oidFS, blockPKIFDExpanded)));
    } else {
      ksenc3 = SafeOptional.empty();
      ksmac3 = SafeOptional.empty();
    }

    KeyPermission permission = new KeyPermission(keyNumber, isGlobal, (privAkeObj.getKeyFlags().isOptional()));
    KeyFlagsAdapter flags = new KeyFlagsAdapter(permission, privAkeObj.getKeyFlags());
    EccKeyProvider sessionStore = context.getEccKeyProvider();
    // After a failed check, the keys are still stored, but with no flags, so no permission is
    // granted.
    SafeOptional<KeyFlagsAdapter> flagsOpt = checksOk.get() ? SafeOptional.of(flags) : SafeOptional.empty();
    sessionStore.store(flagsOpt, KSENC2, KSMAC2, ksenc3, ksmac3, nw);

    sessionStore.check(SafeOptional.of(new AuthData(sPart, IDc)));

    CommandState state = context.getState();
    // The state is read, updated with the check result and written back.
    AuthInfoWriter.writeAuthInfo(context, state, keyset, privAkeObj, isGlobal, checksOk.get());
    context.setState(state);

    // The response wraps tag 0x80 (cPart followed by C10) and tag 0x81 (our ephemeral point)
    // inside DATA_TAG.
    byte[] data = TlvBuilder.create()
        .add(DATA_TAG, TlvBuilder.create()
            .add(TAG_128, ByteUtils2.concat(cPart, C10))
            .add(PUBLIC_KEY_TAG, keyPair.getPublicKey().uncompressedPoint()))
        .build();

    return new AkeResponse(data);
  }

  private static byte[] sharedSecret(EccPrivateKey privateKey, byte[] publicPoint) {
    // It uses the key's own derivation when it implements SharedSecretDeriver, and otherwise wraps
    // the raw key bytes.
    return privateKey instanceof SharedSecretDeriver
        ? ((SharedSecretDeriver) privateKey).computeSharedSecret(publicPoint)
        : new PrivateKeyAdapter(privateKey.getBytes()).computeSharedSecret(publicPoint);
  }

  // Overwrites data with the mask; only the first byte still depends on the original value
  private static byte[] applyMask(byte[] data, byte[] mask) {
    // mask[0] | 0x42 always sets bits 0x40 and 0x02; for example, data[0]=0x10 and mask[0]=0x01
    // give 0x10^0x43=0x53. A data array longer than the mask makes arraycopy throw.
    byte first = (byte) (data[0] ^ (mask[0] | (byte) 0x42));
    System.arraycopy(mask, 0, data, 0, data.length);
    data[0] = first;
    return data;
  }

  /**
   * For example, mode 4 yields eleven zero bytes followed by 0x04.
   */
  private static byte[] makeNonceBlock(byte mode12) {
    byte[] block = new byte[NONCE_12];
    block[NONCE_12 - 1] = mode12;
    return block;
  }

  /**
   * The key material is a CMAC over fixed-order fields. An empty oidAdam contributes no bytes, so
   * first-stage and session keys differ by both mode and oidGen2.
   */
  private static byte[] deriveKey(SymmetricKey tempKey, byte mode, byte[] label, byte[] issuerNo, byte[] slotNo,
      byte[] oidGen, SafeOptional<byte[]> oidAdam, byte[] oidSalt, byte[] blockPKIFDExpanded) {

    byte[] zeroPadding = new byte[1];

    byte[] key = ByteUtils2.concat(
        makeNonceBlock(mode),
        zeroPadding,
        label,
        new byte[]{1},
        issuerNo,
        LABEL_A,
        slotNo,
        oidGen,
        oidAdam.orElse(new byte[0]),
        oidSalt,
        blockPKIFDExpanded);

    return tempKey.cmac(key);
  }

  public static class Factory implements CommandFactory<AkeSession> {

    @Override
    public AkeSession create(ApduHeader header, byte[] data) {
      KeyNumber keyNumber = KeyNumber.fromKeyRef(header.getKeyRef());
      // A key ref counts as global if it is the genesis AKE key or if the key reference itself is
      // global.
      boolean isGlobal = keyNumber == KeyNumber.KEY_GENESIS_AKE
          || KeyNumber.isGlobalKeyRef(header.getKeyRef());
      return new AkeSession(keyNumber, isGlobal, data);
    }

    @Override
    public boolean matches(ApduHeader header) {
      // -121 is the signed byte value of P1 0x87.
      return header.isValid()
          && header.getP1() == -121
          && header.getP2() == 0;
    }
  }

}
